/*
 * Builds the settings screen from the app_preferences XML and reacts to four switch preferences.
 * The push switch turns the OneSignal subscription on or off, and the view-type switch saves the
 * opposite value through SessionManager. The zoom switch only shows a relaunch notice. Turning
 * auto payment on starts a permission chain: it asks for READ_SMS, then RECEIVE_SMS, one request
 * at a time, and onRequestPermissionsResult re-enters the chain after each grant until both are
 * held. It then starts SMSProcessService, while a denial disables the auto-payment preference.
 * Every listener returns true, so each new value is kept.
 */
package zw.co.loop.onlineauctionzim.fragment.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.onesignal.OneSignal;

import zw.co.loop.onlineauctionzim.R;
import zw.co.loop.onlineauctionzim.auth.helper.SessionManager;
import zw.co.loop.onlineauctionzim.broadcaster.SMSProcessService;
import zw.co.loop.onlineauctionzim.util.custom.Toasts;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * One request code serves both SMS permission requests, and onRequestPermissionsResult only
     * reacts to this value.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Kept as a field, unlike the other preferences, because onRequestPermissionsResult must reach
     * it to disable it on denial.
     */
    Preference autoPayment;

    String readSmsPermission = Manifest.permission.READ_SMS;
    String receiveSmsPermission = Manifest.permission.RECEIVE_SMS;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.app_preferences);
        // Each key must exist in app_preferences, because findPreference returns null for an
        // unknown key and setting its listener below would then throw.
        Preference pushNotification = findPreference("reg_push_notification");
        Preference viewType = findPreference("pref_view_type");
        autoPayment = findPreference("pref_auto_payment");
        Preference clickZoom = findPreference("pref_click_zoom");

        pushNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The cast expects a two-state preference that hands over a Boolean value.
                boolean isOn = (Boolean) newValue;
                if (isOn) {
                    Toasts.longToast("Notifications Turned ON", getActivity());
                    OneSignal.setSubscription(true);
                } else {
                    Toasts.longToast("Notifications Turned OFF", getActivity());
                    OneSignal.setSubscription(false);
                }
                return true;
            }
        });

        viewType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isOn = (Boolean) newValue;
                // The stored view type is the inverse of the switch: on saves false and off saves
                // true.
                if (isOn) {
                    new SessionManager(getContext()).setViewType(false);
                } else {
                    new SessionManager(getContext()).setViewType(true);
                }
                Toasts.shortToast("Relaunch app for changes to take effect", getContext());
                return true;
            }
        });

        autoPayment.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isOn = (Boolean) newValue;
                // Only switching on does anything here; switching off neither stops the service
                // nor changes any permission.
                if (isOn) {
                    permissionAccess();
                }
                return true;
            }
        });
        clickZoom.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                Toasts.shortToast("Relaunch app for changes to take effect", getContext());
                return true;
            }
        });
    }

    /**
     * Handles one missing permission per call, READ_SMS first. Because a grant calls back here,
     * granting READ_SMS leads to a RECEIVE_SMS request, and a second grant reaches the branch that
     * starts the service.
     */
    private void permissionAccess() {
        if (!checkPermission(readSmsPermission)) {
            requestPermission(readSmsPermission);
        } else if (!checkPermission(receiveSmsPermission)) {
            requestPermission(receiveSmsPermission);
        } else {
            getActivity().startService(new Intent(getActivity(), SMSProcessService.class));
            Toasts.longToast("Auto Payment Detection Enabled", getContext());
        }
    }

    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(getContext(), permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(String permission) {
        // Checks the grant again so that nothing is requested when the permission is already held.
        if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is read, which matches the single permission each request
                // carries; an empty array, as after a cancelled request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionAccess();
                } else {
                    // Disables the preference for this screen, so auto payment cannot be switched
                    // on again from it.
                    autoPayment.setEnabled(false);
                    Toasts.longToast("Permission Denied", getContext());
                }
        }
    }
}
