/*
 * Tests the gallery grid in MainActivity and ImageViewerActivity against real JPEG files written
 * into DirUtils' external directory. The paths list keeps those files in creation order. AsyncTask
 * work is made synchronous at execute, so a scan finishes at once but its result still waits for
 * the main looper; idling after an action delivers it. openGallery creates main once per test and
 * reuses it on reopening, and it refreshes grid on each opening. Viewer tests build
 * ImageViewerActivity directly with the extras the grid passes.
 */
package com.miterex.whotouchedmyphone.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.miterex.whotouchedmyphone.MainActivity;
import com.miterex.whotouchedmyphone.Phone;
import com.miterex.whotouchedmyphone.R;
import com.miterex.whotouchedmyphone.fragments.gallery.GalleryCell;
import com.miterex.whotouchedmyphone.fragments.imageviewer.ImageViewerActivity;
import com.miterex.whotouchedmyphone.utils.DirUtils;
import com.miterex.whotouchedmyphone.utils.MonitoringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The gallery grid and the image viewer, on a pictures folder of real JPEGs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Index i holds IMG_i.jpg, and viewer() passes this list as the viewer's image list.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private MainActivity main;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        // AsyncTask background work runs at execute(); onPostExecute waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Marks first launch as done so no first-launch guide dialog opens over the screens under
        // test.
        MonitoringUtils.firstLaunchHappened();
    }

    private void photos(int n) throws Exception {
        // One 4x4 bitmap is compressed into every file, so the files differ only in name.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < n; i++) {
            // Names run from IMG_0.jpg upward; the share test expects IMG_0.jpg as the URI's last
            // segment.
            File f = new File(DirUtils.getInstance().getExtDir(), "IMG_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(f.getPath());
        }
    }

    private void openGallery() {
        // A second call reuses the running activity, so reopening after a back press goes through
        // the same MainActivity.
        if (main == null) main = Phone.startMain().get();
        main.findViewById(R.id.gallery_button).performClick();
        Phone.idle();
        grid = main.findViewById(R.id.images_grid);
    }

    private HashSet<String> gridPaths() {
        HashSet<String> set = new HashSet<>();
        // Collected into a set because the grid's order is not asserted.
        for (int i = 0; i < grid.getCount(); i++) set.add(((GalleryCell) grid.getItemAtPosition(i)).getFilePath());
        return set;
    }

    private int placeholder() {
        return main.findViewById(R.id.images_placeholder).getVisibility();
    }

    private void confirm() {
        AlertDialog dialog = Phone.latestDialog();
        // In these delete dialogs the negative button carries out the delete, as the assertions
        // after confirm() show.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.idle();
    }

    private Intent tap(int position) {
        // The grid must have a child view at that position; the id argument is simply the
        // position.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The gallery opens the viewer for a result, so its intent comes from the for-result
        // queue.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @Test
    public void listsEveryFileOrPlaceholderAndClearsNewData() throws Exception {
        MonitoringUtils.toggleNewDataIndicator(true);
        openGallery();
        // An empty folder shows no cells and the placeholder, and opening the gallery clears the
        // new-data flag.
        assertEquals(0, grid.getCount());
        assertEquals(View.VISIBLE, placeholder());
        assertFalse(MonitoringUtils.isNewDataAvailable());

        // Leaves the gallery; the next openGallery clicks the gallery button again on the same
        // activity.
        main.onBackPressed();
        Phone.idle();
        photos(3);
        openGallery();
        assertEquals(new HashSet<>(paths), gridPaths());
        assertEquals(View.GONE, placeholder());
    }

    @Test
    public void deleteAllAsksThenEmptiesFolderAndGrid() throws Exception {
        photos(3);
        openGallery();
        shadowOf(main).clickMenuItem(R.id.delete_all);
        // Nothing is deleted until the dialog is confirmed.
        assertEquals(3, new File(DirUtils.getInstance().getExtDir()).list().length);
        confirm();
        assertEquals(0, new File(DirUtils.getInstance().getExtDir()).list().length);
        assertEquals(0, grid.getCount());
        assertEquals(View.VISIBLE, placeholder());
    }

    @Test
    public void tapOpensViewerAndOkResultRescans() throws Exception {
        photos(3);
        openGallery();
        Intent intent = tap(1);
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the tapped file's path and the full list of paths.
        assertEquals(((GalleryCell) grid.getItemAtPosition(1)).getFilePath(), intent.getStringExtra("image_path"));
        assertEquals(new HashSet<>(paths), new HashSet<>(intent.getStringArrayListExtra("image_path_list")));

        new File(paths.get(0)).delete();
        // An OK result with image_deleted makes the gallery rescan a folder that now holds one
        // file fewer.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("image_deleted", true));
        // The scan's result reaches the grid on the UI thread, not from the background task.
        assertEquals(3, grid.getAdapter().getCount());
        Phone.idle();
        // After idling, the grid shows the two remaining files, and a later tap passes the shorter
        // list.
        assertEquals(2, grid.getCount());
        assertEquals(2, tap(0).getStringArrayListExtra("image_path_list").size());
    }

    private ImageViewerActivity viewer(int tapped) {
        // Opens the viewer on paths[tapped] with the whole list, as a tap in the grid would.
        Intent i = new Intent().putExtra("image_path", paths.get(tapped)).putStringArrayListExtra("image_path_list", paths);
        ImageViewerActivity a = Robolectric.buildActivity(ImageViewerActivity.class, i).setup().get();
        Phone.idle();
        return a;
    }

    private String shown(Activity a) {
        return ((TextView) a.findViewById(R.id.image_info_who)).getText() + " " + ((TextView) a.findViewById(R.id.image_info_date)).getText();
    }

    private String info(int i) {
        File f = new File(paths.get(i));
        // Builds the expected text from the file name and its last-modified time in dd.MM.yy,
        // HH:mm form, joined by a space as shown() joins them.
        return f.getName() + " " + new SimpleDateFormat("dd.MM.yy, HH:mm", Locale.getDefault()).format(new Date(f.lastModified()));
    }

    @Test
    public void viewerShowsCurrentPageAndDeletesAfterConfirm() throws Exception {
        photos(3);
        ImageViewerActivity a = viewer(1);
        ViewPager pager = a.findViewById(R.id.image_viewer_pager);
        // The pager starts at the tapped file's index.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(info(1), shown(a));

        a.findViewById(R.id.btn_delete).performClick();
        // Delete asks first, and the file stays until confirmed.
        assertTrue(new File(paths.get(1)).exists());
        confirm();
        assertFalse(new File(paths.get(1)).exists());
        // After index 1 is deleted the adapter holds two files, and the page now shows the former
        // index 2.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(info(2), shown(a));
        // The OK result with image_deleted is what makes the gallery rescan.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("image_deleted", false));

        a.findViewById(R.id.btn_delete).performClick();
        confirm();
        // With one file left the viewer stays open, and deleting that last file finishes it.
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btn_delete).performClick();
        confirm();
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareSendsContentUriAndBackFinishes() throws Exception {
        // Marks external storage as mounted before the files are written and shared.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        photos(2);
        ImageViewerActivity a = viewer(0);
        assertEquals(info(0), shown(a));
        a.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content URI under the app's provider authority, not as a file
        // path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.miterex.whotouchedmyphone.provider", uri.getAuthority());
        assertEquals("IMG_0.jpg", uri.getLastPathSegment());

        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }
}
