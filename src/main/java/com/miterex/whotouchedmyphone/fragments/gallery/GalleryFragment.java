/*
 * Shows the images in the app's external picture folder as a three-column grid, and sets up a
 * banner ad and an interstitial ad each time the view is created. onCreateView builds the grid and
 * starts PopulateListTask, which lists the folder on a background thread. On the UI thread the
 * task hands the cells to GalleryImageAdapter and the paths to imagePathList. A tap opens
 * ImageViewerActivity with the tapped path and the whole path list, and a RESULT_OK coming back
 * reloads the list. The options menu deletes every file after confirmation; onAttach must run
 * before onCreateView, since the view setup calls into iMain.
 */
package com.miterex.whotouchedmyphone.fragments.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miterex.whotouchedmyphone.IMain;
import com.miterex.whotouchedmyphone.MainActivity;
import com.miterex.whotouchedmyphone.R;
import com.miterex.whotouchedmyphone.fragments.imageviewer.ImageViewerActivity;
import com.miterex.whotouchedmyphone.ui.SquareView;
import com.miterex.whotouchedmyphone.utils.DirUtils;
import com.miterex.whotouchedmyphone.utils.LogUtils;
import com.miterex.whotouchedmyphone.utils.MonitoringUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GalleryFragment extends Fragment {
    /**
     * Used both as the grid's column count and as the divisor for the column width.
     */
    private final int COLUMNS_COUNT = 3;

    /**
     * Passed with every ImageViewerActivity launch; onActivityResult does not compare it, so any
     * RESULT_OK triggers a reload.
     */
    private final int IMAGE_REQUEST_CODE = 228;
    private final String TAG = GalleryFragment.class.getSimpleName();

    private IMain iMain;

    private GridView gridView;
    private GalleryImageAdapter adapter;
    private TextView placeholder;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Paths in the same order as the adapter's cells, sent whole to the viewer; each
     * PopulateListTask run replaces the list rather than appending to it.
     */
    private ArrayList<String> imagePathList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_gallery, container, false);


        RelativeLayout adViewContainer = v.findViewById(R.id.adViewContainer);
        //Create ad view and add to viewgroup
        adView = new com.facebook.ads.AdView(getActivity(), getString(R.string.fb_banner), com.facebook.ads.AdSize.BANNER_320_50);
        adViewContainer.addView(adView);

        adView.loadAd();

        // The interstitial shows itself as soon as it loads (see onAdLoaded), so it can appear
        // over the gallery right after it opens.
        loadInterstitialAd();

        // iMain is set in onAttach; if this ran before attachment it would throw a
        // NullPointerException.
        iMain.showUpNavigation();
        gridView = v.findViewById(R.id.images_grid);
        placeholder = v.findViewById(R.id.images_placeholder);

        gridView.setFastScrollEnabled(true);
        gridView.setNumColumns(COLUMNS_COUNT);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Each column gets an equal share of the screen width, e.g. a 1080 px wide screen gives
        // 1080 / 3 = 360 px; integer division drops any remainder.
        gridView.setColumnWidth(metrics.widthPixels / COLUMNS_COUNT);

        // Sets the adapter before the task starts, so PopulateListTask sees a non-null adapter and
        // reports true.
        initContent();

        MonitoringUtils.toggleNewDataIndicator(false);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Both ads are made with this view, so they are released with it.
        adView.destroy();
        interstitialAd.destroy();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.gallery_button_title);
        // Without this, onCreateOptionsMenu is never called and the delete-all item does not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gallery_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_all:
                showDeleteAllDialog();
                break;
        }
        // The dialog is only shown here; the choice is handled in DeleteAllClickListener, and the
        // item still falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK result refreshes the grid from
        // storage.
        if (resultCode == Activity.RESULT_OK) {
            LogUtils.debug(TAG, "image deleted \u2014 update list");
            // A new task is created each time because an AsyncTask instance can be executed only
            // once.
            new PopulateListTask().execute();
        }
    }

    private void initContent() {
        // The adapter starts empty; cells arrive later in PopulateListTask.onPostExecute.
        adapter = new GalleryImageAdapter(getActivity());
        gridView.setAdapter(adapter);
        new PopulateListTask().execute();

        gridView.setOnItemClickListener(new ItemClickListener());
        gridView.setOnItemLongClickListener(new ItemLongClickListener());
    }

    private void showImagePreview(View view, int position) {
        GalleryCell cell = adapter.getItem(position);
        if (cell != null && imagePathList != null) {
            Intent i = new Intent(getActivity(), ImageViewerActivity.class);
            // Sends the tapped path plus the full path list; both come from the same load, so
            // their order matches the grid.
            i.putExtra("image_path", cell.getFilePath());
            i.putStringArrayListExtra("image_path_list", imagePathList);
            // Shared-element transitions exist only from API 21, so older devices get a plain
            // launch.
            if (isLollipop()) {
                SquareView sqView = view.findViewById(R.id.image_view);
                // The name is unique per grid position, e.g. position 4 gives image_4, and the
                // same string goes into the intent so the receiving screen can match it.
                sqView.setTransitionName("image_" + position);
                i.putExtra("image_transition_name", sqView.getTransitionName());
                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(getActivity(),
                                sqView,
                                sqView.getTransitionName());
                // Started for a result so that onActivityResult can reload the list after the
                // viewer returns RESULT_OK.
                startActivityForResult(i, IMAGE_REQUEST_CODE, optionsCompat.toBundle());
            } else {
                startActivityForResult(i, IMAGE_REQUEST_CODE);
            }
        }
    }

    @SuppressLint("ResourceType")
    private void showDeleteAllDialog() {
        // The positive button is Cancel with no listener, which only dismisses the dialog;
        // deletion is on the negative button.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.gallery_delete_all_message)
                .setPositiveButton(android.R.string.cancel, null)
                .setNegativeButton(R.string.gallery_delete_all, new DeleteAllClickListener())
                .create().show();
    }

    /**
     * Gridview item click listener
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showImagePreview(view, position);
        }
    }

    /**
     * Gridview item long-click listener
     */
    class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true marks the long click as consumed, so it does nothing and no ordinary
            // click follows it.
            return true;
        }
    }

    /**
     * DeleteAll dialog click listener
     */
    class DeleteAllClickListener implements DialogInterface.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Files are removed first, then the adapter is emptied and notified, and the
            // empty-state placeholder is shown.
            DirUtils.getInstance().cleanExtDir();
            adapter.clearCells();
            placeholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Async task to load list from storage
     */
    private class PopulateListTask extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<GalleryCell> cells = new ArrayList<>();
        private final ArrayList<String> paths = new ArrayList<>();

        /**
         * Fills the task's own cell and path lists from the directory. They reach the adapter and
         * imagePathList in onPostExecute, on the UI thread.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            File picDir = new File(DirUtils.getInstance().getExtDir());
            // listFiles is null when the folder is missing or cannot be read.
            File[] files = picDir.listFiles();
            if (files != null) {
                // Arrays.asList is backed by the array, so the reverse below reorders it in place;
                // e.g. a listing order of a, b, c becomes c, b, a.
                List<File> filesList = Arrays.asList(files);
                Collections.reverse(filesList);
                for (File file : filesList) {
                    String path = file.getPath();
                    cells.add(new GalleryCell(path));
                    paths.add(path);
                }
            }
            // False only when there is no adapter to receive the cells.
            return adapter != null;
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // addCells swaps in this task's list instead of appending, so a reload leaves no
                // duplicates; it does not notify, hence the explicit call below.
                adapter.addCells(cells);
                imagePathList = paths;
                adapter.notifyDataSetChanged();
                // An empty or missing folder leaves the adapter empty, which shows the placeholder
                // text instead of the grid.
                placeholder.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    }

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        iMain = (MainActivity) context;
    }

    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(getContext(), getString(R.string.fb_interstitial));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("errror",":"+adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad, unless the screen is already closing
                if (!getActivity().isFinishing()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Load the interstitial ad
        interstitialAd.loadAd();
    }
}
