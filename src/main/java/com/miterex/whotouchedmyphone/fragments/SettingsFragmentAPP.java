/*
 * Builds the app's settings screen and keeps its controls in step with values stored through
 * MonitoringUtils and PasswordUtils. Switches and labels are filled from stored values before
 * their listeners are attached, so restoring them fires no handlers; later user changes write back
 * at once or go through a dialog that may revert the switch. The host activity, cast to IMain in
 * onAttach, toggles the monitoring service, hides up-navigation and opens the gallery. onStart can
 * show a first-launch guide and a camera-failure dialog, and each monitoring toggle loads an
 * interstitial ad that shows itself once loaded.
 */
package com.miterex.whotouchedmyphone.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.miterex.whotouchedmyphone.IMain;
import com.miterex.whotouchedmyphone.MainActivity;
import com.miterex.whotouchedmyphone.R;
import com.miterex.whotouchedmyphone.ui.NumberPickerDialogbox;
import com.miterex.whotouchedmyphone.utils.LogUtils;
import com.miterex.whotouchedmyphone.utils.MonitoringUtils;
import com.miterex.whotouchedmyphone.utils.PasswordUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SettingsFragmentAPP extends Fragment {
    private final String TAG = "SettingsFragment";
    private TextView tvCaptureDelay;
    private TextView tvVersion, btnGallery;
    private ConstraintLayout vCameraApi;
    /**
     * Created on the first delay-row click and reused afterwards, so its values and listener are
     * set only once.
     */
    private NumberPickerDialogbox npCaptureDelay;
    private Switch vCameraApiSwitch;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private IMain delegate;
    /**
     * The picker lists a no-delay entry at position 0 ahead of these, so picker position n maps to
     * DELAYS[n-1]; for example, position 3 gives "750".
     */
    private final String[] DELAYS = new String[]{ "250", "500", "750", "1000", "1250", "1500", "1750", "2000" };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_settings, container, false);
        RelativeLayout adViewContainer = layout.findViewById(R.id.adViewContainer);
        // A new banner is created, attached and loaded each time the view is inflated.
        adView = new AdView(getActivity(), getString(R.string.fb_banner),
                AdSize.BANNER_320_50);
        adViewContainer.addView(adView);
        adView.loadAd();


        Switch appSwitch = layout.findViewById(R.id.app_switch);
        Switch passwordSwitch = layout.findViewById(R.id.password_switch);
        Switch bootRestartSwitch = layout.findViewById(R.id.boot_restart_switch);
        ConstraintLayout delayView = layout.findViewById(R.id.delay_picker);
        tvCaptureDelay = layout.findViewById(R.id.delay_picker_value);
        vCameraApi = layout.findViewById(R.id.camera_api_picker);
        vCameraApiSwitch = layout.findViewById(R.id.camera_api_switch);
        tvVersion = layout.findViewById(R.id.version);
        btnGallery = layout.findViewById(R.id.gallery_button);

        // These setChecked calls run before any listener is attached, so restoring stored state
        // does not toggle the service, open dialogs or load ads.
        appSwitch.setChecked(MonitoringUtils.isScreenMonitoringEnabled());
        passwordSwitch.setChecked(PasswordUtils.isPasswordSet());
        bootRestartSwitch.setChecked(MonitoringUtils.isBootRestartEnabled());
        restoreImageDelayState();
        // A checked camera switch means the old camera API; unchecked means the new one.
        vCameraApiSwitch.setChecked(MonitoringUtils.getChosenCameraApi() == MonitoringUtils.CameraApi.OLD_CAMERA);
        setVersionData();

        appSwitch.setOnCheckedChangeListener(new ScreenMonitoringListener());
        passwordSwitch.setOnCheckedChangeListener(new PasswordSwitchListener());
        delayView.setOnClickListener(new DelayClickListener());
        btnGallery.setOnClickListener(new GalleryClickListener());
        bootRestartSwitch.setOnCheckedChangeListener(new BootRestartListener());
        vCameraApi.setOnClickListener(new CameraApiClickListener());
        vCameraApiSwitch.setOnCheckedChangeListener(new CameraApiSwitchListener());

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the help item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.app_name);
        // delegate is assigned in onAttach, which the fragment lifecycle runs before onStart.
        delegate.hideUpNavigation();
        if (MonitoringUtils.isFirstLaunch()) {
            showGetStartedDialog();
        }
        if (MonitoringUtils.isCameraFailed()) {
            // The switch is passed in so the dialog's enable button can check it and store the
            // old-camera choice.
            showCameraAdviceDialog(vCameraApiSwitch);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume so the gallery icon reflects data that arrived while the screen
        // was hidden.
        setDataIndicator(MonitoringUtils.isNewDataAvailable());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.settings_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The help item shows the same guide as the first launch; the super result is returned
            // for every item.
            case R.id.help: showGetStartedDialog(); break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a MainActivity throws ClassCastException here.
        delegate = (MainActivity) context;
    }

    class ScreenMonitoringListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean enable) {
            // Every change, on or off, starts loading a fresh interstitial before the service is
            // toggled.
            loadInterstitialAd();
            toggleService(compoundButton, enable);
        }
    }

    class PasswordSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean enable) {
            if (enable) {
                showPasswordDialog(compoundButton);
            } else {
                // Unchecking removes the password immediately, with no confirmation.
                PasswordUtils.removePassword();
            }
        }
    }

    class DelayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showImageDelayPicker();
        }
    }

    class GalleryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            delegate.onGalleryButtonClick();
        }
    }

    class BootRestartListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
            LogUtils.debug(TAG, "set restart on boot: " + enabled);
            if (enabled) {
                MonitoringUtils.toggleServiceRestartOnBoot(true);
            } else {
                // Turning the option off is stored only if the user picks the disable button in
                // this dialog.
                showRestartOnBootExplainDialog(compoundButton);
            }
        }
    }

    class CameraApiClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Tapping the row flips the switch, which in turn fires CameraApiSwitchListener to
            // store the choice.
            vCameraApiSwitch.setChecked(!vCameraApiSwitch.isChecked());
        }
    }

    class CameraApiSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
            if (enabled) {
                MonitoringUtils.setChosenCameraApi(MonitoringUtils.CameraApi.OLD_CAMERA);
            } else {
                MonitoringUtils.setChosenCameraApi(MonitoringUtils.CameraApi.NEW_CAMERA);
            }
        }
    }

    private void toggleService(CompoundButton compoundButton, boolean enable) {
        // On failure the switch is reverted; that setChecked fires ScreenMonitoringListener again
        // with the opposite value, so another ad load and another toggle attempt follow.
        if (!delegate.toggleScreenMonitoringService(enable)) {
            LogUtils.debug(TAG, "failed changing service status");
            compoundButton.setChecked(!enable);
        }
    }

    private void restoreImageDelayState() {
        int delay = MonitoringUtils.getPhotoCaptureDelay();
        String delayText;
        // A stored 0 shows the no-delay label; any other value is shown as the bare number.
        if (delay == 0) {
            delayText = getString(R.string.photo_delay_no_delay);
        } else {
            delayText = String.valueOf(delay);
        }
        tvCaptureDelay.setText(delayText);
    }

    private void showImageDelayPicker() {

        if (npCaptureDelay == null) {
            ArrayList<String> delaysList = new ArrayList<>();
            // Position 0 holds the no-delay label, followed by the eight DELAYS entries, giving
            // nine values.
            delaysList.add(getString(R.string.photo_delay_no_delay));
            delaysList.addAll(Arrays.asList(DELAYS));
            String[] delays = delaysList.toArray(new String[delaysList.size()]);

            npCaptureDelay = new NumberPickerDialogbox();
            npCaptureDelay.setTitle(getString(R.string.photo_delay_dialog_title));
            npCaptureDelay.setValues(delays);
            npCaptureDelay.setValueChangeListener(new DelayValueChangeListener());
        }

        // Prevents a second show while the picker is already on screen.
        if (!npCaptureDelay.isVisible()) {
            npCaptureDelay.show(getFragmentManager());
        }
    }

    class DelayValueChangeListener implements NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
            String delayText;
            int delay;
            // Position 0 stores 0. Otherwise, for example, newVal 4 reads DELAYS[3] = "1000",
            // stores 1000 and formats it with the seconds string.
            if (newVal == 0) {
                delayText = getString(R.string.photo_delay_no_delay);
                delay = 0;
            } else {
                delay = Integer.valueOf(DELAYS[newVal-1]);
                // Locale.ENGLISH keeps the digits in the label the same whatever the device
                // locale.
                delayText = String.format(Locale.ENGLISH, getString(R.string.photo_delay_seconds), delay);
            }

            MonitoringUtils.setPhotoCaptureDelay(delay);
            tvCaptureDelay.setText(delayText);
        }
    }

    @SuppressLint("InflateParams")
    private void showPasswordDialog(CompoundButton compoundButton) {
      final LayoutInflater inflater = getActivity().getLayoutInflater();
      // Inflated with no parent because AlertDialog supplies its own container, hence the
      // InflateParams suppression.
      final View view = inflater.inflate(R.layout.dialog_password, null, false);
      final TextInputEditText passwordView = view.findViewById(R.id.password_input);
      // Not cancelable, so the back key cannot close it; the switch state is settled only by OK,
      // Cancel or the keyboard action.
      final AlertDialog dialog = new AlertDialog.Builder(getActivity())
	      .setView(view)
	      .setCancelable(false)
	      .setPositiveButton(android.R.string.ok, null)
	      .setNegativeButton(android.R.string.cancel, null)
	      .create();

      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
          // getButton returns buttons only once the dialog is shown, which is why the listeners
          // are attached in onShow.
          dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PasswordOkListener());
          dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new PasswordCancelListener());
        }
        class PasswordOkListener implements View.OnClickListener {
          @SuppressLint("WrongConstant")
          @Override
          public void onClick(View view) {
            String password = passwordView.getText().toString();
            // An empty password shows a toast and leaves the dialog open for another try.
            if (password.isEmpty()) {
              Toast.makeText(getActivity(), R.string.password_empty, Toast.LENGTH_SHORT).show();
            } else {
              LogUtils.debug(TAG, "set a password");
              PasswordUtils.setPassword(password);
              dialog.dismiss();
            }
          }
        }

        class PasswordCancelListener implements View.OnClickListener {

          @Override
          public void onClick(View view) {
            LogUtils.debug(TAG, "give up setting a password");
            // Unchecking fires PasswordSwitchListener with false, which calls
            // PasswordUtils.removePassword before the dialog closes.
            compoundButton.setChecked(false);
            dialog.dismiss();
          }
        }
      });

      if (dialog.getWindow() != null) {
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      }
      // The keyboard's action key runs the same check and save as the OK button.
      passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @SuppressLint("WrongConstant")
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
          String password = passwordView.getText().toString();
          if (password.isEmpty()) {
            Toast.makeText(getActivity(), R.string.password_empty, Toast.LENGTH_SHORT).show();
          } else {
            LogUtils.debug(TAG, "set a password");
            PasswordUtils.setPassword(password);
            dialog.dismiss();
          }
          // Returning false lets the editor's default action handling still run.
          return false;
        }
      });
      dialog.show();
      // Attached after show; it hides the keyboard whichever path dismisses the dialog.
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          hideSoftKeyboard();
        }
      });
    }

    private void setDataIndicator(boolean newDataAvailable) {
        int iconResource;
        if (newDataAvailable) {
            iconResource = R.drawable.ic_new_data;
        } else {
            iconResource = R.drawable.ic_no_new_data;
        }
        // Places the icon at the right-hand end of the gallery button and clears the other three
        // sides.
        btnGallery.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResource, 0);
    }

    @SuppressLint("WrongConstant")
    private void hideSoftKeyboard() {
        // If nothing in the activity has focus, the keyboard is left as it is.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showGetStartedDialog() {

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.getting_started)
                .setMessage(R.string.guide_message)
                .setCancelable(false)
                .setPositiveButton(R.string.getting_started_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The first-launch flag is cleared only through this button; since the
                        // dialog cannot be cancelled, the guide returns on each onStart until it
                        // is pressed.
                        MonitoringUtils.firstLaunchHappened();
                    }
                })
                .create();
        dialog.show();
    }

    private void showRestartOnBootExplainDialog(final CompoundButton compoundButton) {

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.toggle_restart_on_boot)
                .setMessage(R.string.restart_on_boot_message)
                .setCancelable(false)
                .setPositiveButton(R.string.restart_on_boot_leave_active, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Rechecking fires BootRestartListener with true, which stores
                        // restart-on-boot as enabled again.
                        compoundButton.setChecked(true);
                    }
                })
                .setNegativeButton(R.string.restart_on_boot_disable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MonitoringUtils.toggleServiceRestartOnBoot(false);
                    }
                })
                .create();
        dialog.show();
    }

    private void showCameraAdviceDialog(final CompoundButton compoundButton) {

        // The failure flag is cleared before the dialog appears, so each recorded failure produces
        // the advice only once.
        MonitoringUtils.toggleCameraFailStatus(false);
        
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.camera_fail_title)
                .setMessage(R.string.camera_fail_message)
                .setCancelable(false)
                .setPositiveButton(R.string.old_camera_ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {}
                })
                .setNegativeButton(R.string.old_camera_enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Checking fires CameraApiSwitchListener, storing OLD_CAMERA; if the
                        // switch is already checked, no change event fires and nothing is stored.
                        compoundButton.setChecked(true);
                    }
                })
                .create();
        dialog.show();
    }

    private void setVersionData() {
        try {
            // If the package lookup fails, the stack trace is printed and the version label keeps
            // its layout text.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(String.format(getString(R.string.version), version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadInterstitialAd() {
        // Each call replaces the field with a new ad, so the listener below shows whichever ad was
        // created last.
        interstitialAd =  new InterstitialAd(getContext(), getString(R.string.fb_interstitial));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Load failures are only logged; nothing is shown to the user.
                Log.e("errror",":"+adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown as soon as it finishes loading, so it appears some time after
                // the switch was toggled.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }
}
