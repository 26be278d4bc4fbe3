/*
 * Stand-in for EasyPermissions' AppSettingsDialog (pub.devrel:easypermissions), which no registry
 * serves here: a dialog that sends the user to the app's settings, started for a result. Members
 * are named as the callers call them: Builder.b(requestCode), Builder.a() (build), a() (show).
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import com.dalsaza.lite.R;

public class AppSettingsDialog {

    /** The request code the settings screen is started with unless another is set. */
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Object host;
    private final Activity activity;
    private final int requestCode;

    private AppSettingsDialog(Object host, Activity activity, int requestCode) {
        this.host = host;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** Shows the dialog; its positive button opens the app's details in the system settings. */
    public void a() {
        // The dialog shows straight over the host, unlike the library, which opens a holder
        // activity that reports a result to the host even on cancel; here cancelling starts
        // nothing, so the host gets no onActivityResult for it.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.easy_permissions_title_settings_dialog)
                .setMessage(R.string.easy_permissions_rationale_ask_again)
                .setPositiveButton(R.string.easy_permissions_open_settings, (d, w) -> openSettings())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        if (host instanceof android.support.v4.app.Fragment) {
            ((android.support.v4.app.Fragment) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static class Builder {
        private final Object host;
        private final Activity activity;
        private int requestCode = DEFAULT_SETTINGS_REQ_CODE;

        public Builder(Activity activity) {
            this.host = activity;
            this.activity = activity;
        }

        public Builder(android.app.Fragment fragment) {
            this.host = fragment;
            this.activity = fragment.getActivity();
        }

        public Builder(android.support.v4.app.Fragment fragment) {
            this.host = fragment;
            this.activity = fragment.getActivity();
        }

        /** The request code the settings screen is started with. */
        public Builder b(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** Builds the dialog. */
        public AppSettingsDialog a() {
            return new AppSettingsDialog(host, activity, requestCode);
        }
    }
}
