/*
 * Shows a version error dialog whenever a local broadcast with action ACTION_SHOW_VER_ERROR
 * arrives while the activity is resumed. onCreate builds the receiver, onResume registers it with
 * LocalBroadcastManager, and onPause or onStop unregisters it. receiverRegistered keeps the
 * register and unregister calls paired. The broadcast's DIFFERENCE extra picks the message that
 * showVersionError places in a MessageDialog.
 */
package app.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import app.util.VersionComparison;

import jp.co.ixtevan.josmartphone.R;

public class VersionErrorActivity extends androidx.appcompat.app.AppCompatActivity {
    public BroadcastReceiver versionReceiver;
    public boolean receiverRegistered;

    public void showVersionError(VersionComparison difference) {
        MessageDialog.Params params = new MessageDialog.Params();
        params.title = getString(R.string.title_version_error);
        // Only AppVersionNewer selects msg_app_version_new; any other value, including null,
        // selects msg_app_version_old.
        params.message = getString(difference == VersionComparison.AppVersionNewer ? R.string.msg_app_version_new : R.string.msg_app_version_old);
        params.okText = getString(R.string.btn_ok);
        params.layoutMode = ChoiceDialogController.DialogType.ERROR;
        params.callback = new MessageDialog.ClickListener() {
            // Both callbacks are empty, so no action follows a button press here.
            public void onPositive(String tag) {}
            public void onNegative(String tag) {}
        };
        MessageDialog df = MessageDialog.newInstance(params);
        df.showDialog(getSupportFragmentManager(), "VERS_ERROR", null, MessageDialog.Priority.HIGH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        versionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("ACTION_SHOW_VER_ERROR")) {
                    // getSerializableExtra returns null when DIFFERENCE is absent, which
                    // showVersionError turns into the older-version message.
                    VersionComparison difference = (VersionComparison) intent.getSerializableExtra("DIFFERENCE");
                    showVersionError(difference);
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause runs before onStop, so onPause does the unregister and the cleared flag makes
        // onStop skip it.
        if (versionReceiver != null)
            if (receiverRegistered) {
                receiverRegistered = false;
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(versionReceiver);
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (versionReceiver != null)
            if (!receiverRegistered) {
                IntentFilter f = new IntentFilter("ACTION_SHOW_VER_ERROR");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(versionReceiver, f);
                // The flag is set after registering, so a repeated onResume without a pause does
                // not register the receiver twice.
                receiverRegistered = true;
            }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (versionReceiver != null)
            if (receiverRegistered) {
                receiverRegistered = false;
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(versionReceiver);
            }
    }
}
