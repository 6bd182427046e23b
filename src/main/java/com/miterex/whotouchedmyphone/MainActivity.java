package com.miterex.whotouchedmyphone;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.miterex.whotouchedmyphone.fragments.PasswordFragmenttype;
import com.miterex.whotouchedmyphone.fragments.SettingsFragmentAPP;
import com.miterex.whotouchedmyphone.fragments.gallery.GalleryFragment;
import com.miterex.whotouchedmyphone.service.MonitorService;
import com.miterex.whotouchedmyphone.service.ServiceController;
import com.miterex.whotouchedmyphone.utils.LogUtils;
import com.miterex.whotouchedmyphone.utils.MonitoringUtils;
import com.miterex.whotouchedmyphone.utils.PasswordUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import junit.framework.Assert;

/**
 * Hosts the password, settings and gallery fragments. It also binds to the monitoring service and
 * gates its content on the camera permission.
 */
public class MainActivity extends AppCompatActivity implements IMain {

    private static final String TAG = "MainActivity";

    public static final String PASSWORD_FRAGMENT = "password_fragment";
    public static final String SETTINGS_FRAGMENT = "settings_fragment";
    public static final String GALLERY_FRAGMENT = "gallery_fragment";

    private ServiceController serviceController;

    private MonitorService monitorService;
    private ServiceConnection connection = new MonitorServiceConnection();

    /**
     * True from onCreate/onResume until onPause. While false, fragment commits and back presses
     * are skipped.
     */
    private boolean isInstanceAlive;
    private boolean isContentSet;
    private static final int REQUEST_CAMERA_PERMISSION = 700;
    private static final int REQUEST_EXIT = 701;

    private Toolbar toolbar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_main);

        // The interstitial is requested only when a network is connected or connecting.
        if (isOnline()) {
            loadInterstitialAd();

        }

        this.isInstanceAlive = true;

        this.isContentSet = false;

        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);

        this.serviceController = App.getServiceController();
    }

    private InterstitialAd interstitialAd;
    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("errror", ":" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shows the ad as soon as it finishes loading, whatever screen is up by then,
                // unless this activity is already finishing.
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


    /**
     * Counts a network that is still connecting as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    private void showFullAd() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
                                          @Override
                                          public void onAdLoaded() {
                                              // Shows the AdMob interstitial as soon as it reports
                                              // loaded. showInterstitial checks isLoaded again.
                                              showInterstitial();
                                          }
                                      }
        );
    }

    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        LogUtils.debug(TAG, "onResume");
        this.isInstanceAlive = true;

        // With monitoring enabled, the first fragment appears only after the bind completes,
        // because onServiceConnected calls setContent. Otherwise it is set directly.
        if (MonitoringUtils.isScreenMonitoringEnabled()) {
            if (!this.serviceController.isServiceStarted()) {
                this.serviceController.startService();
            }
            this.serviceController.bindService(this.connection);
        } else {
            setContent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtils.debug(TAG, "onPause");
        this.isInstanceAlive = false;

        // Unbinds only while the service runs, mirroring onResume, which binds only when
        // monitoring is enabled.
        if (this.serviceController.isServiceStarted()) {
            this.serviceController.unbindService(this.connection);
        }
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while paused. With 0 or 1 back-stack entries the exit screen opens
        // instead of popping to an empty container; its "No" finishes this activity.
        if (isInstanceAlive) {
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                startActivityForResult(new Intent(this, BackActivity.class), REQUEST_EXIT);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void showUpNavigation() {
        // Throws AssertionFailedError if no action bar exists. setSupportActionBar in onCreate
        // provides one.
        Assert.assertNotNull(getSupportActionBar());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void hideUpNavigation() {
        Assert.assertNotNull(getSupportActionBar());

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void setContent() {
        // The first fragment is chosen once per activity instance, so later resumes or reconnects
        // don't replace it. Without camera permission the flag stays false, and the next call
        // retries.
        if (!this.isContentSet) {
            // not refresh content
            if (hasCameraPermission()) {
                this.isContentSet = true;
                // already have permission
                if (PasswordUtils.isPasswordSet()) {
                    // Not added to the back stack, so back from the password screen finishes the
                    // activity.
                    showFragment(PASSWORD_FRAGMENT, false);
                } else {
                    showFragment(SETTINGS_FRAGMENT);
                }
            }
        }
    }

    private void showFragment(String fragmentTag) {
        showFragment(fragmentTag, true);
    }

    private void showFragment(String fragmentTag, boolean addToBackStack) {
        showFragment(fragmentTag, addToBackStack, null);
    }

    private void showFragment(String fragmentTag, boolean addToBackStack,
                              Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTrans = fragmentManager.beginTransaction();

        // An existing fragment with the same tag is reused instead of creating another.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            int type = -1;
            switch (fragmentTag) {
                case PASSWORD_FRAGMENT:
                    type = 0;
                    break;
                case SETTINGS_FRAGMENT:
                    type = 1;
                    break;
                case GALLERY_FRAGMENT:
                    type = 2;
                    break;
                default:
                    break;
            }

            switch (type) {
                case 0:
                    fragment = new PasswordFragmenttype();
                    break;
                case 1:
                    fragment = new SettingsFragmentAPP();
                    break;
                case 2:
                    fragment = new GalleryFragment();
                    break;
                default:
                    // An unknown tag does nothing.
                    return;
            }
        }


        // Order is enter, exit, popEnter, popExit.
        fragmentTrans.setCustomAnimations(R.anim.slide_in_from_left,
                R.anim.slide_out_to_left, R.anim.slide_in_from_left,
                R.anim.slide_out_to_left);

        // Committing after onSaveInstanceState throws IllegalStateException. isInstanceAlive,
        // cleared in onPause, is used to avoid that.
        if (this.isInstanceAlive) {
            if (args != null) {
                fragment.setArguments(args);
            }
            fragmentTrans.replace(R.id.container, fragment, fragmentTag);

            if (addToBackStack) {
                fragmentTrans.addToBackStack(null);
            }

            fragmentTrans.commit();
        } else {
            LogUtils.debug(TAG, "can not commit fragment after onSaveInstanceState");
        }
    }

    @Override
    public void onUnlock() {
        showFragment(SETTINGS_FRAGMENT);
    }

    @Override
    public void onGalleryButtonClick() {
        showFragment(GALLERY_FRAGMENT);
    }

    @Override
    public boolean toggleScreenMonitoringService(boolean enable) {
        // The setting is flipped first, so onResume follows the new value even when stopping
        // returns false.
        MonitoringUtils.toggleScreenMonitoring(enable);

        if (enable) {
            serviceController.startService();
            serviceController.bindService(connection);

            Snackbar.make(toolbar, R.string.screen_monitoring_start, Snackbar.LENGTH_SHORT).show();
        } else {
            if (!serviceController.isServiceStarted()) {
                return false;
            }

            if (this.monitorService != null) {
                // Auto-restart can be turned off only while bound. It is done before unbinding and
                // stopping.
                monitorService.disableServiceAutoRestart();
            }
            serviceController.unbindService(connection);
            serviceController.stopService();

            Snackbar.make(toolbar, R.string.screen_monitoring_stop, Snackbar.LENGTH_SHORT).show();
        }

        return true;
    }

    class MonitorServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            LogUtils.debug(TAG, "service connected");
            // The cast holds only for a binder returned by MonitorService in this process.
            monitorService = ((MonitorService.LocalBinder) service).getService();
            setContent();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called when the connection is lost unexpectedly, not on unbindService.
            monitorService = null;
        }
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @SuppressLint("ResourceType")
    private boolean hasCameraPermission() {
        // Below Android M, the camera permission is granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                    // The rationale stays up until the user taps OK, which makes the request
                    // again.
                    Snackbar.make(toolbar, R.string.permission_camera_rationale, Snackbar.LENGTH_INDEFINITE)
                            .setAction(android.R.string.ok, new CameraRationaleClickListener())
                            .show();
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }

                // Returns false until the permission is granted. setContent then retries on the
                // next resume.
                return false;
            }
        }

        return true;
    }

    class CameraRationaleClickListener implements View.OnClickListener {
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onClick(View v) {
            requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @SuppressLint("WrongConstant")
    private void requestBatteryWhiteList() {
        // Asks the user to exempt this package from battery optimizations. If it is already
        // exempt, no screen is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName))
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Denying the single camera request closes the activity. A grant relies on the onResume
        // that follows the permission dialog to show content.
        if (requestCode == REQUEST_CAMERA_PERMISSION
                && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            finish();
        }
    }
}
