package com.miterex.whotouchedmyphone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.miterex.whotouchedmyphone.Firebase.ImageUploadInfo;
import com.miterex.whotouchedmyphone.Firebase.RecyclerViewAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.stepstone.apprating.AppRatingDialog;
import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Exit screen with a confirm/cancel choice, a rating dialog and three Firebase-backed lists whose
 * items open their URL on tap. Taps on the first list arrive at this activity's onItemClick.
 */
public class BackActivity extends AppCompatActivity implements View.OnClickListener, RecyclerViewAdapter.RecyclerClick, RatingDialogListener {

    TextView btnYes,btnNo,btnRate;


    RecyclerView recyclerView1,recyclerView2,recyclerView3;

    RecyclerView. Adapter adapter1, adapter2,adapter3;

    List<ImageUploadInfo> list1 = new ArrayList<>();
    List<ImageUploadInfo> list2 = new ArrayList<>();
    List<ImageUploadInfo> list3 = new ArrayList<>();

    DatabaseReference databaseReference1, databaseReference2, databaseReference3;
    ValueEventListener listener1, listener2, listener3;

    // Creating StorageReference object.
    StorageReference storageReference;


    @Override
    public void onItemClick(int position) {

        try {
            // Only an empty list is guarded. The URL goes to whatever app handles ACTION_VIEW for
            // it.
            if (list1 != null && list1.size() != 0) {

                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(list1.get(position).getAppURL())));
            }
        } catch (ActivityNotFoundException anfe) {
            // When no app can open the URL, the exception message is shown instead of crashing.
            Toast.makeText(this,""+anfe.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    private PrefsHelper prefsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window flags are set before setContentView so the layout is drawn full screen from
        // the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_back);

        prefsHelper = PrefsHelper.getInstance(this);

        // Only the presence of the "fromNotification" extra is checked, not its value. It hides
        // the exit confirmation block.
        if (getIntent().hasExtra("fromNotification")) {
            findViewById(R.id.llConfirmExit).setVisibility(View.GONE);
        }

        btnYes = findViewById(R.id.btnYes);
        btnYes.setOnClickListener(this);

        btnNo = findViewById(R.id.btnNo);
        btnNo.setOnClickListener(this);

        btnRate = findViewById(R.id.btnRate);
        btnRate.setOnClickListener(this);

        recyclerView1 = findViewById(R.id.recyclerView1);
        recyclerView1.setNestedScrollingEnabled(false);
        // Tells the RecyclerView that changes to its contents never change its own size.
        recyclerView1.setHasFixedSize(true);

        recyclerView1.setLayoutManager(new LinearLayoutManager(BackActivity.this, LinearLayoutManager.HORIZONTAL, false));

        recyclerView2 = findViewById(R.id.recyclerView2);

        recyclerView2.setNestedScrollingEnabled(false);
        recyclerView2.setHasFixedSize(true);

        recyclerView2.setLayoutManager(new LinearLayoutManager(BackActivity.this, LinearLayoutManager.HORIZONTAL, false));


        recyclerView3 = findViewById(R.id.recyclerView3);

        recyclerView3.setNestedScrollingEnabled(false);
        recyclerView3.setHasFixedSize(true);

        // The third list is a grid of 3 columns rather than a horizontal row.
        recyclerView3.setLayoutManager(new GridLayoutManager(BackActivity.this,3));

        // Firebase is queried only when a network is connected at creation. Offline, no listener
        // is registered and all three lists stay empty.
        if (isOnline()) {

            // Assign FirebaseStorage instance to storageReference.
            storageReference = FirebaseStorage.getInstance().getReference();

            // Assign FirebaseDatabase instance with root database name.
            databaseReference1 = FirebaseDatabase.getInstance().getReference("All_Image_Uploads_Database");

            // Fires once with the current data and again on every change under this node.
            listener1 = databaseReference1.addValueEventListener(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Each snapshot holds the full data, so start from an empty list.
                    list1.clear();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                        ImageUploadInfo imageUploadInfo = postSnapshot.getValue(ImageUploadInfo.class);

                        list1.add(imageUploadInfo);
                    }

                    // A fresh adapter is set on every snapshot instead of notifying the old one.
                    // It wraps the same list1 instance.
                    adapter1 = new RecyclerViewAdapter(getApplicationContext(), list1, BackActivity.this);

                    recyclerView1.setAdapter(adapter1);
                }

                // Errors are ignored, so the list keeps whatever it last showed.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // Assign FirebaseDatabase instance with root database name.
            databaseReference2 = FirebaseDatabase.getInstance().getReference("All_Image_Uploads_Database_2");

            // Same pattern as the first list. Taps here go to an inline listener rather than this
            // activity, and that listener catches ActivityNotFoundException the same way.
            listener2 = databaseReference2.addValueEventListener(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    list2.clear();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                        ImageUploadInfo imageUploadInfo = postSnapshot.getValue(ImageUploadInfo.class);

                        list2.add(imageUploadInfo);
                    }

                    adapter2 = new RecyclerViewAdapter(getApplicationContext(), list2, new RecyclerViewAdapter.RecyclerClick() {
                        @Override
                        public void onItemClick(int position) {

                            try {
                                if (list2 != null && list2.size() != 0) {

                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(list2.get(position).getAppURL())));
                                }
                            } catch (ActivityNotFoundException anfe) {
                                Toast.makeText(BackActivity.this, "" + anfe.getMessage(), Toast.LENGTH_SHORT).show();
                            }


                        }
                    });

                    recyclerView2.setAdapter(adapter2);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            // Assign FirebaseDatabase instance with root database name.
            databaseReference3 = FirebaseDatabase.getInstance().getReference("All_Image_Uploads_Database_3");

            // Same pattern again, shown in the 3-column grid.
            listener3 = databaseReference3.addValueEventListener(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    list3.clear();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                        ImageUploadInfo imageUploadInfo = postSnapshot.getValue(ImageUploadInfo.class);

                        list3.add(imageUploadInfo);
                    }

                    adapter3 = new RecyclerViewAdapter(getApplicationContext(), list3, new RecyclerViewAdapter.RecyclerClick() {
                        @Override
                        public void onItemClick(int position) {
                            try {
                                if (list3 != null && list3.size() != 0) {

                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(list3.get(position).getAppURL())));
                                }
                            } catch (ActivityNotFoundException anfe) {
                                Toast.makeText(BackActivity.this, "" + anfe.getMessage(), Toast.LENGTH_SHORT).show();
                            }


                        }
                    });

                    recyclerView3.setAdapter(adapter3);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The listeners hold this activity, so they are removed with it.
        if (databaseReference1 != null) {
            databaseReference1.removeEventListener(listener1);
            databaseReference2.removeEventListener(listener2);
            databaseReference3.removeEventListener(listener3);
        }
        super.onDestroy();
    }

    /**
     * Requires a fully connected network. A network that is still connecting counts as offline
     * here, unlike MainActivity.isOnline.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnYes:
                // Opens the developer's store page in whichever app handles the https URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en")));
                break;
            case R.id.btnRate:
                // Built with create(this), so the button callbacks arrive at this activity through
                // RatingDialogListener.
                new AppRatingDialog.Builder()
                        .setPositiveButtonText("Submit")
                        .setNegativeButtonText("Cancel")
                        .setNeutralButtonText("Later")
                        .setNoteDescriptions(Arrays.asList("Very Bad", "Not good", "Quite ok", "Very Good", "Excellent !!!"))
                        .setDefaultRating(5)
                        .setTitle("Rate this application")
                        .setDescription("Please select some stars and give your feedback")
                        .setStarColor(R.color.colorBlue1)
                        .setNoteDescriptionTextColor(R.color.colorBlue3)
                        .setTitleTextColor(R.color.colorBlue600)
                        .create(this)
                        .show();
                break;
            // Returns RESULT_OK with an empty intent to the caller, then closes this screen.
            case R.id.btnNo:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }

    }

    @Override
    public void onPositiveButtonClicked(int i, @NotNull String s) {
        if (i >= 4) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "Thanks for submitting your review!!..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancel and Later need no action beyond the dialog closing.
     */
    @Override
    public void onNegativeButtonClicked() {

    }

    @Override
    public void onNeutralButtonClicked() {

    }
}
