/*
 * Launches the app in Robolectric the way a device would. It looks up the launcher activity from
 * the package manager, builds and sets it up, and answers its camera permission request with a
 * grant. It then runs a pause/resume cycle and drains the main looper so the granted path runs.
 * Finally it reports which fragment sits in the container and renders the decor view into a
 * fixed-size bitmap saved as a PNG.
 */
package com.miterex.whotouchedmyphone;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): Robolectric, as the phone, starts App and the launcher activity, the
 * user grants the camera at the prompt, and the shown screen is printed and drawn to target/.
 * Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent, so this keeps working if the
        // launcher changes; asSubclass throws at once if that class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        // The cast requires an AppCompat launcher, which getSupportFragmentManager below depends
        // on.
        AppCompatActivity activity = (AppCompatActivity) controller.get();

        // The permission prompt: the user taps "Allow".
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Granting on the application shadow changes the recorded permission state; the callback
        // below only reports the answer.
        shadowOf(app).grantPermissions(asked);
        // Reusing the recorded request code lets the activity's handler match this answer to its
        // own request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // A pause/resume cycle gives the activity a fresh resume after the grant, as returning
        // from the system prompt would.
        controller.pause().resume();
        // Drains queued main-thread work, such as fragment transactions, before the container is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // A null result here means no fragment was added to the container, and the next line would
        // then throw.
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("Screen shown: " + screen.getClass().getSimpleName() + " (" + activity.getTitle() + ")");

        View window = activity.getWindow().getDecorView();
        // EXACTLY specs force a 480x800 pixel layout whatever screen Robolectric is configured
        // with.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Real pixels come from the native graphics mode set on the class.
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist or opening
        // the stream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window drawn to " + png.getAbsolutePath());
    }
}
