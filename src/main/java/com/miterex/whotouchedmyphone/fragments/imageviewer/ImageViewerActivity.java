/*
 * Shows a swipeable full-screen gallery of image files whose paths arrive in the launching intent,
 * with the current image's name and modification date, share and delete buttons, and ad
 * placements. onCreate postpones the shared-element enter transition and starts PopulateListTask,
 * which builds ImageData on a background thread and finds the clicked image's index. Its
 * onPostExecute then builds ImageViewerAdapter and the ViewPager. The adapter calls back into
 * setImageFullScreen or setImagePreview for each page it creates, and the first full-screen load,
 * whether it succeeds or fails, releases the postponed transition. imageExtras is the same list
 * object the adapter holds, so a delete through the adapter shrinks it here too, and the result
 * intent tells the caller that an image was deleted.
 */
package com.miterex.whotouchedmyphone.fragments.imageviewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miterex.whotouchedmyphone.App;
import com.miterex.whotouchedmyphone.R;
import com.miterex.whotouchedmyphone.ui.TouchImageView;
import com.miterex.whotouchedmyphone.ui.ZoomOutPageTransformer;
import com.miterex.whotouchedmyphone.utils.DirUtils;
import com.miterex.whotouchedmyphone.utils.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ImageViewerActivity extends AppCompatActivity implements IImageViewer {
    /**
     * Upper bound in pixels for each side of a preview bitmap, used by setImagePreview for every
     * page except the clicked one.
     */
    private int IMG_PREVIEW_DIMEN = 400;
    private final String TAG = "ImageViewerActivity";

    /**
     * Index of the first entry in imagePathList equal to clickedImagePath. It stays -1 until
     * PopulateListTask finds a match, and the adapter loads this page at full size.
     */
    private int defaultPosition = -1;
    private String clickedImagePath;
    private PopulateListTask populateListTask;
    private Picasso picasso;

    private ArrayList<String> imagePathList;
    private SimpleDateFormat dateFormat;

    private String transitionName;
    /**
     * True until the first full-screen load completes or fails, so the transition name is set and
     * the postponed transition is started only once.
     */
    private boolean playTransitionAnimation = true;

    // views
    private TextView dateView, nameView;
    private ViewPager pager;
    private ImageViewerAdapter adapter;
    /**
     * Built by PopulateListTask and handed to the adapter by reference, so the adapter's
     * removeItem changes this list as well.
     */
    private ArrayList<ImageData> imageExtras;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd; //google full screen
    private AdView adView; //facebook banner
    private InterstitialAd interstitialAd; //facebook full screen

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //will hide the status bar
        setContentView(R.layout.activity_image_viewer);

        RelativeLayout adViewContainer = findViewById(R.id.adViewContainer);
        //banner facebook
        adView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_320_50);
        adViewContainer.addView(adView);
        adView.loadAd();

        nameView = findViewById(R.id.image_info_who);
        dateView = findViewById(R.id.image_info_date);
        pager = findViewById(R.id.image_viewer_pager);
        dateFormat = new SimpleDateFormat("dd.MM.yy, HH:mm", Locale.getDefault());
        // wait with the enter transition until the full screen image is loaded
        ActivityCompat.postponeEnterTransition(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Shared-element transitions exist only from API 21, so the name is read only there.
            // setImageFullScreen later applies it to the first full-screen ImageView.
            if (isLollipop()) {
                transitionName = intent.getStringExtra("image_transition_name");
            }

            // The full-screen ad is requested only while a network is connected or connecting.
            if (isOnline()) {
                //fb
                loadInterstitialAd();
            }
            imagePathList = intent.getStringArrayListExtra("image_path_list");
            clickedImagePath = intent.getStringExtra("image_path");
            // Starts the background list build; all pager setup waits for its onPostExecute.
            updateContent();
        } else {
            // nothing to show
            supportFinishAfterTransition();
        }
    }

    /**
     * Builds a full-screen ad request and shows the ad from its onAdLoaded callback through
     * showInterstitial, which shows it only if isLoaded reports it ready.
     */
    private void showFullAd() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });

    }

    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network means there is no connection, so both null and a disconnected
        // network give false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void loadInterstitialAd() {

        // Instantiate an InterstitialAd object.
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("errror", ":" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Show the ad, unless the viewer is already closing
                if (!isFinishing()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });

        interstitialAd.loadAd();
    }


    @Override
    protected void onDestroy() {
        // cancel(false) does not interrupt doInBackground, but a cancelled AsyncTask delivers
        // onCancelled instead of onPostExecute, so the pager is never set up on a destroyed
        // activity.
        if (populateListTask != null && populateListTask.getStatus() != AsyncTask.Status.FINISHED) {
            populateListTask.cancel(false);
        }
        adView.destroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    private void updateContent() {
        // Cancelling any earlier unfinished task keeps two onPostExecute calls from both building
        // adapters.
        if (populateListTask != null && populateListTask.getStatus() != AsyncTask.Status.FINISHED) {
            populateListTask.cancel(false);
        }
        populateListTask = new PopulateListTask();
        populateListTask.execute();
    }

    private class PopulateListTask extends AsyncTask<Void, Void, ArrayList<ImageData>> {
        @Override
        protected ArrayList<ImageData> doInBackground(Void... voids) {
            if (imagePathList == null || imagePathList.isEmpty()) {
                LogUtils.debug(TAG, "doInBackground(), imagePathList is empty/null");
                // Returning null makes onPostExecute finish the activity.
                return null;
            }
            ArrayList<ImageData> data = new ArrayList<>();
            int index = 0;
            for (String imagePath : imagePathList) {
                // A path whose file no longer exists still gets a page, with an empty name and the
                // time "--:--", so indices keep matching imagePathList.
                String name = "";
                String dateTime = "--:--";
                File imgFile = new File(imagePath);
                if (imgFile.exists()) {
                    name = imgFile.getName();
                    dateTime = dateFormat.format(new Date(imgFile.lastModified()));
                }
                data.add(new ImageData(imagePath, name, dateTime));
                // check if this image path is the one we clicked
                if (defaultPosition == -1 && imagePath.equals(clickedImagePath)) {
                    // Only the first match counts. For example, with paths [a, b, c] and b
                    // clicked, defaultPosition becomes 1.
                    defaultPosition = index;
                }
                index++;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<ImageData> extras) {
            imageExtras = extras;
            // ensure we have some data
            if (imageExtras == null || imageExtras.size() == 0) {
                supportFinishAfterTransition();
                return;
            }
            picasso = Picasso.with(ImageViewerActivity.this);
            // The adapter gets the same list object as imageExtras, plus defaultPosition to decide
            // which page loads at full size.
            adapter = new ImageViewerAdapter(ImageViewerActivity.this, imageExtras, defaultPosition);

            pager.setPageTransformer(true, new ZoomOutPageTransformer());
            // Up to 8 pages on each side stay instantiated. Each non-default page loads through
            // setImagePreview, bounded to IMG_PREVIEW_DIMEN.
            pager.setOffscreenPageLimit(8); // pre-caching 8 surrounding images
            pager.addOnPageChangeListener(new PageChangeListener());
            pager.setAdapter(adapter);
            // setCurrentItem on the fresh adapter moves away from index 0, so the listener's
            // onPageSelected updates the info and the image. For example, defaultPosition 3 goes
            // through the listener.
            if (defaultPosition != 0) {
                pager.setCurrentItem(defaultPosition);
            } else {
                // listener won't notify when page=0, thus call update manually
                updatePageContent(defaultPosition);
            }
            // Buttons are wired only after the data exists, because share and delete index into
            // imageExtras.
            registerListeners();
        }

        class PageChangeListener implements ViewPager.OnPageChangeListener {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePageContent(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        }
    }

    private void updatePageContent(int position) {
        // position must be a valid index into imageExtras; callers pass either the pager's current
        // item or defaultPosition.
        ImageData imageData = imageExtras.get(position);
        if (imageData != null) {
            updateImageView(imageData);
            updateImageInfo(imageData);
        } else {
            LogUtils.debug(TAG, "updatePageContent(), imageData is empty");
        }
    }

    private void updateImageView(ImageData data) {
        String imagePath = data.getFilePath();
        // Pages carry their Integer position as a tag set in ImageViewerAdapter.instantiateItem.
        // If the current page has not been created yet, the view is null and this load is skipped.
        View view = pager.findViewWithTag(pager.getCurrentItem());
        if (view != null) {
            TouchImageView imageView = view.findViewById(R.id.image_view);
            if (imageView != null) {
                setImageFullScreen(imagePath, imageView);
            }
        }
    }

    private void updateImageInfo(ImageData data) {
        nameView.setText(data.getName());
        dateView.setText(data.getDate());
    }

    @Override
    public void setImageFullScreen(String imagePath, ImageView imageView) {
        // Only the first full-screen image gets the transition name, so the shared element matches
        // the thumbnail that opened the viewer.
        if (playTransitionAnimation && isLollipop()) {
            imageView.setTransitionName(transitionName);
        }
        File imgFile = new File(imagePath);
        if (imgFile.exists()) {
            // Using the current drawable as the placeholder keeps the preview or black fill
            // visible until the full image arrives. fit() sizes the decode to the view's measured
            // size. A missing file loads nothing and triggers no callback.
            picasso.load(imgFile)
                    .fit()
                    .centerInside()
                    .placeholder(imageView.getDrawable())
                    .error(R.drawable.ic_no_data)
                    .into(imageView, new FullScreenLoadCallback());
        }
    }

    @Override
    public void setImagePreview(String imagePath, ImageView imageView) {
        File imgFile = new File(imagePath);
        if (imgFile.exists()) {
            // Scales to fit within IMG_PREVIEW_DIMEN on each side, never upward. A 4000x3000 photo
            // decodes as 400x300, while a 300x200 image stays 300x200.
            picasso.load(imgFile)
                    .resize(IMG_PREVIEW_DIMEN, IMG_PREVIEW_DIMEN)
                    .onlyScaleDown()
                    .centerInside()
                    .placeholder(imageView.getDrawable())
                    .into(imageView);
        }
    }

    class FullScreenLoadCallback implements Callback {
        @Override
        public void onSuccess() {
            // Starting the postponed transition once, after the image is in place, keeps the
            // shared element from animating into an empty view.
            if (playTransitionAnimation) {
                playTransitionAnimation = false;
                // schedule animation
                ActivityCompat.startPostponedEnterTransition(ImageViewerActivity.this);
            }
        }

        @Override
        public void onError() {
            LogUtils.debug(TAG, "error loading image");
            // image loading failed, still need to start transition
            if (playTransitionAnimation) {
                playTransitionAnimation = false;
                // schedule animation
                ActivityCompat.startPostponedEnterTransition(ImageViewerActivity.this);
            }
        }
    }

    private void registerListeners() {
        AppCompatImageButton shareBtn = findViewById(R.id.btn_share);
        AppCompatImageButton deleteBtn = findViewById(R.id.btn_delete);
        AppCompatImageButton backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new BackClickListener());
        shareBtn.setOnClickListener(new ShareClickListener());
        deleteBtn.setOnClickListener(new DeleteClickListener());
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            supportFinishAfterTransition();
        }
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                shareImage();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showDeleteDialog();
        }
    }

    private void shareImage() throws IOException {
        // Nothing is shared, and no message is shown, when external storage is not mounted.
        if (!DirUtils.getInstance().isSdCardMounted()) {
            return;
        }
        // The pager's current index selects the entry in imageExtras.
        File imgFile = new File(imageExtras.get(pager.getCurrentItem()).getFilePath());
        if (!imgFile.exists()) {
            Snackbar.make(pager, R.string.gallery_share_fail, Snackbar.LENGTH_SHORT)
                    .show();
            return;
        }
        Uri BmpUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            BmpUri = Uri.fromFile(imgFile);
        } else {
            BmpUri = FileProvider.getUriForFile(ImageViewerActivity.this, App.getInstance().getPackageName() + ".provider", imgFile);
        }
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Get free  " + getString(R.string.app_name) + " at here" + " : https://play.google.com/store/apps/details?id=" + getPackageName());
        shareIntent.putExtra(Intent.EXTRA_STREAM, BmpUri);
        // The grant flags let the receiving app open the content Uri without holding its own
        // storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType("text/plain");
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(
                R.string.gallery_share)));
    }

    private void deleteImage() {
        // Guards the index lookup against an empty list.
        if (imageExtras.size() == 0) {
            return;
        }
        int position = pager.getCurrentItem();
        File imgToDelete = new File(imageExtras.get(position).getFilePath());
        // Removal from the list continues even if the file is already gone or delete() returns
        // false.
        if (imgToDelete.exists()) {
            // remove image from disk
            imgToDelete.delete();
        }
        // The entry is removed only when the current page's view exists, found through its Integer
        // position tag. For example, deleting page 2 of 5 leaves 4 entries with the current index
        // still 2, which now shows what was page 3.
        if (pager.findViewWithTag(position) != null) {
            // remove data from list
            adapter.removeItem(position);

            // notify the caller
            Intent intent = new Intent();
            intent.putExtra("image_deleted", true);
            setResult(Activity.RESULT_OK, intent);

            // check the ViewPager
            if (imageExtras.size() == 0) {
                // pager is empty, nothing to show
                supportFinishAfterTransition();
            } else {
                // the page index may stay the same, so onPageSelected does not always fire
                updatePageContent(pager.getCurrentItem());
            }
        }
    }

    @SuppressLint("ResourceType")
    private void showDeleteDialog() {
        // The positive button is labelled cancel and only dismisses the dialog; deletion runs from
        // the negative button through DeleteConfirmListener.
        new AlertDialog.Builder(this)
                .setMessage(R.string.gallery_delete_message)
                .setPositiveButton(android.R.string.cancel, null)
                .setNegativeButton(R.string.gallery_delete, new DeleteConfirmListener())
                .create()
                .show();
    }

    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            deleteImage();
        }
    }

    /**
     * Gates the transition-name APIs, which need API 21.
     */
    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
