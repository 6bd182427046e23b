/*
 * Runs MonitorService under Robolectric and observes it only through side effects. These are the
 * files in DirUtils' external directory, the MonitoringUtils flags, and the services recorded as
 * started or stopped on the application shadow. Broadcasts go through the application, and the
 * main looper is idled so the receivers run. The old camera API test registers fake camera info
 * with ShadowCamera, while the default API is exercised with no camera at all.
 */
package com.miterex.whotouchedmyphone.service;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.Switch;

import com.miterex.whotouchedmyphone.BackActivity;
import com.miterex.whotouchedmyphone.Phone;
import com.miterex.whotouchedmyphone.R;
import com.miterex.whotouchedmyphone.utils.DirUtils;
import com.miterex.whotouchedmyphone.utils.MonitoringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photo on unlock, camera failure, the settings switch, auto-restart, boot, notification.
 * Robolectric's camera2 never hands the ImageReader an image (capture is a no-op), so the photo is
 * taken through the old API here; camera2 is covered by its failure branch.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {

    /**
     * Compared with the component class names read back from recorded intents.
     */
    private static final String SERVICE = MonitorService.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();

    private ServiceController<MonitorService> create() {
        return Robolectric.buildService(MonitorService.class).create();
    }

    private void send(String action) {
        // Idling runs the receivers registered for this action, including any the created service
        // registered.
        app.sendBroadcast(new Intent(action));
        Phone.idle();
    }

    private String[] photos() {
        return new File(DirUtils.getInstance().getExtDir()).list();
    }

    private String started() {
        Intent i = shadowOf(app).getNextStartedService();
        // Takes the next recorded service start, or null once none remain.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void unlockTakesFrontPhotoAfterDelay() {
        MonitoringUtils.toggleScreenMonitoring(true);
        MonitoringUtils.setChosenCameraApi(MonitoringUtils.CameraApi.OLD_CAMERA);
        // With a 500 ms delay, no photo may exist at 499 ms and one must exist after one more
        // millisecond.
        MonitoringUtils.setPhotoCaptureDelay(500);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces front and camera 1 keeps the default facing, so opening id 0 shows the
        // front camera was chosen.
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        create();
        send(Intent.ACTION_USER_PRESENT);
        // idleFor advances the looper clock and runs every task that falls due by then.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(0, photos().length);
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(photos()[0].endsWith(".jpg"));
        // A saved photo sets the new-data flag.
        assertTrue(MonitoringUtils.isNewDataAvailable());
    }

    /** Default camera2, no camera registered. */
    @Test
    public void missingCameraRaisesFailFlag() {
        MonitoringUtils.toggleScreenMonitoring(true);
        create();
        send(Intent.ACTION_USER_PRESENT);
        // The failure sets the flag, writes no photo and leaves the new-data flag clear.
        assertTrue(MonitoringUtils.isCameraFailed());
        assertEquals(0, photos().length);
        assertFalse(MonitoringUtils.isNewDataAvailable());
    }

    @Test
    public void settingsSwitchStartsAndStopsService() {
        MonitoringUtils.firstLaunchHappened();
        ServiceController<MonitorService> service = create();
        // Binding to MonitorService returns the created service's binder, so the activity binds to
        // this very instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MonitorService.class), service.get().onBind(null));
        Switch appSwitch = Phone.startMain().get().findViewById(R.id.app_switch);

        appSwitch.performClick();
        Phone.idle();
        assertEquals(SERVICE, started()); // started,
        assertEquals(SERVICE, started()); // then bound (Robolectric lists it too)
        assertTrue(MonitoringUtils.isScreenMonitoringEnabled());

        appSwitch.performClick();
        assertFalse(MonitoringUtils.isScreenMonitoringEnabled());
        // Turning the switch off stops the service.
        assertEquals(SERVICE, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(started()); // auto-restart was disabled

        // Not running: stopping fails and the switch goes back on.
        appSwitch.performClick();
        Phone.idle();
        appSwitch.performClick();
        Phone.idle();
        assertTrue(appSwitch.isChecked());
    }

    @Test
    public void destroyRestartsService() {
        // With no settings changed, destroying the service starts it again.
        create().destroy();
        assertEquals(SERVICE, started());
    }

    @Test
    public void bootStartsServiceWithRestartAndMonitoringOn() {
        MonitoringUtils.toggleServiceRestartOnBoot(true);
        send(Intent.ACTION_BOOT_COMPLETED);
        // Restart on boot alone starts nothing; screen monitoring must also be on.
        assertNull(started());
        MonitoringUtils.toggleScreenMonitoring(true);
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(SERVICE, started());
    }

    @Test
    public void notificationTapOpensBackActivity() {
        // Creating the service puts it in the foreground with a notification, and this test checks
        // that notification's tap intent.
        PendingIntent tap = shadowOf(create().get()).getLastForegroundNotification().contentIntent;
        assertTrue(shadowOf(tap).isActivityIntent());
        Intent intent = shadowOf(tap).getSavedIntent();
        assertEquals(BackActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("fromNotification", false));
    }
}
