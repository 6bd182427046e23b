/*
 * Drives MainActivity through its fragments and dialogs, with c and a holding the current launch's
 * controller and activity. Preferences are set through MonitoringUtils and PasswordUtils before
 * the activity is built, because the assertions show MainActivity picking its first screen and
 * dialogs from them at startup. Every click goes through click(), which idles the main looper so
 * fragment transactions and dialog changes land first. Only then do assertions read the shown
 * fragment, the latest dialog or the stored settings.
 */
package com.miterex.whotouchedmyphone;

import android.Manifest;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.miterex.whotouchedmyphone.fragments.PasswordFragmenttype;
import com.miterex.whotouchedmyphone.fragments.SettingsFragmentAPP;
import com.miterex.whotouchedmyphone.utils.MonitoringUtils;
import com.miterex.whotouchedmyphone.utils.MonitoringUtils.CameraApi;
import com.miterex.whotouchedmyphone.utils.PasswordUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, camera gate, password screen and settings screen, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Reassigned on each launch; the tests that restart the activity drive its lifecycle through
     * this controller.
     */
    private ActivityController<MainActivity> c;
    private MainActivity a;

    private void start() {
        c = Phone.startMain();
        a = c.get();
    }

    /**
     * Returns null until a fragment has been committed to the container, as in the camera-gate
     * test before the grant.
     */
    private Fragment shown() {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The unchecked cast takes the caller's expected type, so a wrong id/type pairing fails with
     * ClassCastException at the assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        return (T) a.findViewById(id);
    }

    /**
     * Idling after each click lets posted fragment transactions and dialog updates run before
     * assertions read them.
     */
    private static void click(View view) {
        view.performClick();
        Phone.idle();
    }

    private static void press(AlertDialog d, int which) {
        click(d.getButton(which));
    }

    /**
     * Reads the dialog's standard message view, so it works only for dialogs built with a plain
     * message.
     */
    private String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstLaunchShowsSettingsAndGettingStarted() {
        start();
        assertTrue(shown() instanceof SettingsFragmentAPP);
        // On first launch the guide dialog opens over the settings fragment.
        AlertDialog d = Phone.latestDialog();
        assertEquals(a.getString(R.string.guide_message), message(d));
        assertTrue(MonitoringUtils.isFirstLaunch());
        // Dismissing the guide with the positive button clears the first-launch flag.
        press(d, BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        assertFalse(MonitoringUtils.isFirstLaunch());
        // R.string.version is formatted with "1.0" as its argument.
        assertEquals(a.getString(R.string.version, "1.0"), ((TextView) v(R.id.version)).getText().toString());
        // The help menu item reopens the same guide text.
        shadowOf(a).clickMenuItem(R.id.help);
        assertEquals(a.getString(R.string.guide_message), message(Phone.latestDialog()));
    }

    @Test
    public void passwordScreenComesFirstAndUnlocksOnlyWithTheRightPassword() {
        // With first launch done and a password stored, the password fragment must be the first
        // screen.
        MonitoringUtils.firstLaunchHappened();
        PasswordUtils.setPassword("secret");
        start();
        assertTrue(shown() instanceof PasswordFragmenttype);
        EditText field = v(R.id.password_field);
        // An empty field gives the empty-password toast, and the password screen stays.
        click(v(R.id.unlock_button));
        assertEquals(a.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof PasswordFragmenttype);
        field.setText("wrong");
        click(v(R.id.unlock_button));
        assertEquals(a.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof PasswordFragmenttype);
        field.setText("secret");
        click(v(R.id.unlock_button));
        // Only the matching password swaps in the settings fragment.
        assertTrue(shown() instanceof SettingsFragmentAPP);
    }

    @Test
    public void cameraPermissionIsAskedAndDenialCloses() {
        MonitoringUtils.firstLaunchHappened();
        for (boolean grant : new boolean[]{false, true}) {
            // Built without Phone.startMain so the camera is not granted beforehand; each pass
            // starts a fresh activity.
            c = Robolectric.buildActivity(MainActivity.class).setup();
            Phone.idle();
            a = c.get();
            PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.CAMERA}, r.requestedPermissions);
            // No fragment is shown while the camera request is pending.
            assertNull(shown());
            // Granting on the application before the callback mirrors the system recording the
            // user's choice.
            if (grant) Phone.grantCamera();
            // 0 equals PERMISSION_GRANTED; denial must finish the activity, while a grant keeps it
            // open.
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions,
                    new int[]{grant ? 0 : PERMISSION_DENIED});
            assertEquals(!grant, a.isFinishing());
            if (grant) {
                // After a grant, the settings fragment appears only once the activity resumes
                // again.
                c.pause().resume();
                Phone.idle();
                assertTrue(shown() instanceof SettingsFragmentAPP);
            }
        }
    }

    @Test
    public void rationaleSnackbarAsksAgainOnOk() {
        // When a rationale is due, MainActivity shows a Snackbar instead of requesting the
        // permission straight away.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(a).getLastRequestedPermission());
        Snackbar.SnackbarLayout bar = Phone.find(a.getWindow().getDecorView(), Snackbar.SnackbarLayout.class);
        // The Snackbar's action button is the first Button in its layout, and pressing it issues
        // the camera request.
        click(Phone.find(bar, Button.class));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void passwordSwitchAsksStoresCancelsAndRemoves() {
        MonitoringUtils.firstLaunchHappened();
        start();
        Switch s = v(R.id.password_switch);
        // Turning the switch on opens the password dialog.
        click(s);
        AlertDialog d = Phone.latestDialog();
        // Pressing OK with an empty input keeps the dialog open and stores nothing.
        press(d, BUTTON_POSITIVE);
        assertTrue(d.isShowing());
        assertFalse(PasswordUtils.isPasswordSet());
        ((EditText) d.findViewById(R.id.password_input)).setText("pw");
        press(d, BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        assertTrue(PasswordUtils.checkPassword("pw"));
        // Turning the switch off removes the stored password without a dialog.
        click(s);
        assertFalse(PasswordUtils.isPasswordSet());
        click(s);
        d = Phone.latestDialog();
        // Cancelling the dialog unchecks the switch and stores nothing.
        press(d, BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertFalse(s.isChecked());
        assertFalse(PasswordUtils.isPasswordSet());
    }

    @Test
    public void delayPickerStoresAndShowsTheChoice() {
        MonitoringUtils.firstLaunchHappened();
        start();
        TextView shownDelay = v(R.id.delay_picker_value);
        // Each pass pairs a picker value with its stored delay and label: value 3 gives 750 and
        // "750 ms", and value 0 gives 0 and the no-delay text.
        int[] picks = {3, 0};
        int[] stored = {750, 0};
        String[] texts = {"750 ms", a.getString(R.string.photo_delay_no_delay)};
        for (int i = 0; i < 2; i++) {
            click(v(R.id.delay_picker));
            AlertDialog d = Phone.latestDialog();
            // NumberPicker.setValue does not notify the change listener, so the value is taken up
            // when the positive button is pressed.
            Phone.find(d.getWindow().getDecorView(), NumberPicker.class).setValue(picks[i]);
            press(d, BUTTON_POSITIVE);
            assertEquals(stored[i], MonitoringUtils.getPhotoCaptureDelay());
            assertEquals(texts[i], shownDelay.getText().toString());
        }
    }

    @Test
    public void turningRestartOnBootOffAsksFirst() {
        MonitoringUtils.firstLaunchHappened();
        // Boot restart starts enabled, so the switch opens checked.
        MonitoringUtils.toggleServiceRestartOnBoot(true);
        start();
        Switch s = v(R.id.boot_restart_switch);
        assertTrue(s.isChecked());
        // Switching off asks first, and the setting stays on while the dialog is open.
        click(s);
        AlertDialog d = Phone.latestDialog();
        assertEquals(a.getString(R.string.restart_on_boot_message), message(d));
        assertTrue(MonitoringUtils.isBootRestartEnabled());
        // The positive button keeps restart enabled and the switch checked.
        press(d, BUTTON_POSITIVE);
        assertTrue(s.isChecked());
        assertTrue(MonitoringUtils.isBootRestartEnabled());
        click(s);
        // The negative button turns restart off.
        press(Phone.latestDialog(), BUTTON_NEGATIVE);
        assertFalse(s.isChecked());
        assertFalse(MonitoringUtils.isBootRestartEnabled());
    }

    @Test
    public void cameraApiRowAndSwitchChooseTheApi() {
        MonitoringUtils.firstLaunchHappened();
        start();
        click(v(R.id.camera_api_picker));
        // Clicking the row selects the old camera API, and the switch then selects the new one.
        assertEquals(CameraApi.OLD_CAMERA, MonitoringUtils.getChosenCameraApi());
        click(v(R.id.camera_api_switch));
        assertEquals(CameraApi.NEW_CAMERA, MonitoringUtils.getChosenCameraApi());
    }

    @Test
    public void cameraFailureAdviceShowsOnceAndEnablesOldCamera() {
        MonitoringUtils.firstLaunchHappened();
        // A recorded camera failure brings up the advice dialog at start, and showing it clears
        // the flag.
        MonitoringUtils.toggleCameraFailStatus(true);
        start();
        AlertDialog d = Phone.latestDialog();
        assertEquals(a.getString(R.string.camera_fail_message), message(d));
        assertFalse(MonitoringUtils.isCameraFailed());
        // The negative button switches to the old camera API.
        press(d, BUTTON_NEGATIVE);
        assertEquals(CameraApi.OLD_CAMERA, MonitoringUtils.getChosenCameraApi());
        // A full stop/start cycle shows no advice again, because the flag was already cleared.
        c.pause().stop().start().resume();
        Phone.idle();
        assertNull(Phone.latestDialog());
    }

    @Test
    public void galleryIconFollowsTheNewDataFlag() {
        MonitoringUtils.firstLaunchHappened();
        // The icon is refreshed on resume, so changing the flag needs a pause/resume before the
        // icon changes.
        MonitoringUtils.toggleNewDataIndicator(true);
        start();
        assertEquals(R.drawable.ic_new_data, galleryIcon());
        MonitoringUtils.toggleNewDataIndicator(false);
        c.pause().resume();
        Phone.idle();
        assertEquals(R.drawable.ic_no_new_data, galleryIcon());
    }

    private int galleryIcon() {
        // Index 2 of getCompoundDrawables is the right-hand drawable, and its source resource id
        // shows which icon was set.
        return shadowOf(((TextView) v(R.id.gallery_button)).getCompoundDrawables()[2]).getCreatedFromResId();
    }
}
