/*
 * Tests BackActivity against a generated JSON file whose path reaches FirebaseDatabase through a
 * system property, set before each test and cleared after. Each test builds the activity and
 * drains the main looper so the data callbacks run. It then forces a layout on a list so view
 * holders exist before rows are read or clicked. Assertions cover list contents, the intents and
 * toasts from clicks, the rating dialog, the result returned to MainActivity, and the offline and
 * early-destroy cases.
 */
package com.miterex.whotouchedmyphone;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.miterex.whotouchedmyphone.utils.MonitoringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The exit screen: lists from the database file, taps, rating, "Yes", "No". */
@RunWith(RobolectricTestRunner.class)
public class BackActivityTest {

    /**
     * Index n - 1 holds the list for database node n, so this order must match the node loop in
     * database().
     */
    private static final int[] LISTS = {R.id.recyclerView1, R.id.recyclerView2, R.id.recyclerView3};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void database() throws Exception {
        // Node n (1..3) has n + 1 children named "L<n>-<i>" with app URL "https://app/<n>/<i>".
        StringBuilder json = new StringBuilder("{");
        for (int n = 1; n <= 3; n++) {
            // Node 1 has no suffix and nodes 2 and 3 get _2 and _3; every node after the first is
            // preceded by a comma to keep the JSON valid.
            json.append(n > 1 ? ",\"All_Image_Uploads_Database_" + n : "\"All_Image_Uploads_Database").append("\":{");
            for (int i = 0; i <= n; i++) {
                json.append(i > 0 ? "," : "").append(String.format(
                        "\"k%d\":{\"imageName\":\"L%d-%d\",\"imageURL\":\"file:///none.png\",\"appURL\":\"%s\"}",
                        i, n, i, url(n, i)));
            }
            json.append('}');
        }
        File file = tmp.newFile("db.json");
        Files.write(file.toPath(), json.append('}').toString().getBytes("UTF-8"));
        // Set before any activity is built, so that its database reads use this file.
        System.setProperty(FirebaseDatabase.DATABASE_FILE_PROPERTY, file.getPath());
    }

    @After
    public void clear() {
        // Clearing keeps the path from carrying over into later tests run in the same JVM.
        System.clearProperty(FirebaseDatabase.DATABASE_FILE_PROPERTY);
    }

    private static String url(int n, int i) {
        return "https://app/" + n + "/" + i;
    }

    private static BackActivity start(Intent intent) {
        // setup() runs create through resume, and idling then delivers queued main-thread work
        // such as data callbacks before any assertion.
        BackActivity activity = Robolectric.buildActivity(BackActivity.class, intent).setup().get();
        Phone.idle();
        return activity;
    }

    private static BackActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), BackActivity.class));
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Without an explicit measure and layout the RecyclerView binds no view holders, so item()
        // finds only rows that fit inside this 1000x1000 area.
        list.measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(1000, EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private static int count(RecyclerView list) {
        // A list whose adapter was never set counts as empty, which is how the offline and
        // early-destroy tests detect an unfilled list.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View item(RecyclerView list, int position) {
        // Throws NullPointerException if no holder is bound at that position, for example when the
        // list was not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertOpens(Activity activity, String uri) {
        // Takes the next unread started intent, so successive calls check successive starts in
        // order.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getDataString());
    }

    @Test
    public void listsShowTheirNodes() {
        BackActivity activity = start();
        for (int n = 1; n <= 3; n++) {
            RecyclerView list = laidOut(activity, LISTS[n - 1]);
            // Node n holds n + 1 children, so the three lists show 2, 3 and 4 rows.
            assertEquals(n + 1, count(list));
            for (int i = 0; i <= n; i++) {
                TextView name = item(list, i).findViewById(R.id.item_name);
                assertEquals("L" + n + "-" + i, name.getText().toString());
            }
        }
    }

    @Test
    public void tapOpensAppUrlAndToastsWhenNoApp() {
        BackActivity activity = start();
        for (int n = 1; n <= 3; n++) {
            item(laidOut(activity, LISTS[n - 1]), 1).performClick();
            assertOpens(activity, url(n, 1));
        }
        // With checkActivities(true), startActivity throws ActivityNotFoundException for
        // unresolvable intents; the assertions below expect the activity to start nothing and show
        // a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int id : LISTS) {
            // Reset for each list so that a toast from an earlier click cannot satisfy the check.
            ShadowToast.reset();
            item(laidOut(activity, id), 1).performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertNotNull(ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void leavingBeforeTheDataArrivesFillsNoList() {
        // Calls create() then destroy() with no resume and no idling, so callbacks queued during
        // create are delivered only after the activity is gone.
        BackActivity activity = Robolectric.buildActivity(BackActivity.class).create().destroy().get();
        Phone.idle();
        for (int id : LISTS) {
            // The lists are not laid out here; only the adapter state is checked.
            assertEquals(0, count(activity.findViewById(id)));
        }
    }

    @Test
    public void noReturnsOkAndMainActivityFinishes() {
        // Marks first launch as done so MainActivity starts without the first-launch flow.
        MonitoringUtils.firstLaunchHappened();
        MainActivity main = Phone.startMain().get();
        main.onBackPressed();
        // The back press must start BackActivity for a result, and that same intent is used to
        // start the exit screen.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BackActivity.class.getName(), request.intent.getComponent().getClassName());

        BackActivity back = start(request.intent);
        back.findViewById(R.id.btnNo).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());

        // Handing BackActivity's result code and data back to MainActivity plays the result
        // delivery, after which MainActivity must be finishing.
        shadowOf(main).receiveResult(request.intent, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertTrue(main.isFinishing());
    }

    @Test
    public void fromNotificationHidesExitConfirmation() {
        // Without extras the confirm-exit row is visible; the fromNotification extra hides it.
        assertEquals(View.VISIBLE, start().findViewById(R.id.llConfirmExit).getVisibility());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackActivity.class)
                .putExtra("fromNotification", true);
        assertEquals(View.GONE, start(intent).findViewById(R.id.llConfirmExit).getVisibility());
    }

    @Test
    public void yesOpensDeveloperPage() {
        BackActivity activity = start();
        activity.findViewById(R.id.btnYes).performClick();
        assertOpens(activity, "https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en");
    }

    @Test
    public void rateOpensStoreFromFourStarsElseThanks() {
        BackActivity activity = start();
        rate(activity, 4);
        // Four stars open the store page for this package and show no toast.
        assertOpens(activity, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        assertNull(ShadowToast.getTextOfLatestToast());

        rate(activity, 3);
        // Three stars start nothing new, since assertOpens already consumed the store intent
        // above.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Thanks for submitting your review!!..", ShadowToast.getTextOfLatestToast());
    }

    private static void rate(Activity activity, int stars) {
        activity.findViewById(R.id.btnRate).performClick();
        // Relies on the rating dialog being the latest showing AlertDialog; otherwise latestDialog
        // returns null and the next line throws.
        AlertDialog dialog = Phone.latestDialog();
        Phone.find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(stars);
        // The positive button applies the chosen rating, and idling runs any work it posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    @Test
    public void offlineFillsNoList() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device appear offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BackActivity activity = start();
        for (int id : LISTS) {
            assertEquals(0, count(laidOut(activity, id)));
        }
    }
}
