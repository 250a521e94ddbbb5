/*
 * Final registration step, where the user names this terminal. Pressing Done with an empty name
 * shows an error; otherwise a confirmation dialog appears, and confirming shows a 10-second
 * spinner, sets the client phase to 4 and sends the name on a background thread. onNotify, run on
 * the main thread, either completes registration by seeding first-run preferences, initializing
 * AiacclibModule and CallManager, saving the name and opening MenuActivity, or shows an
 * ErrorDialog whose tag decides in onPositive whether to return to RegistStartActivity. Cancel and
 * back both ask for confirmation before going back to the start screen.
 */
package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.dialog.ChoiceDialogController;
import app.dialog.ErrorDialog;
import app.dialog.MessageDialog;
import app.dialog.RegexInputFilter;
import app.dialog.RegistTermErrorRunnable;
import app.dialog.SpinnerDialogFragment;
import app.dialog.TypefaceCache;
import app.util.LocaleHelper;
import app.net.IntercomClient;
import app.net.TermNameSendTask;
import app.prefs.AppPrefs;
import app.settings.CloudReporter;

import jp.co.ixtevan.aiacclibjni.AiacclibModule;
import jp.co.ixtevan.aiacclibjni.CallManager;
import jp.co.ixtevan.aiacclibjni.InfoManager;

public class RegistTermActivity extends AppCompatActivity implements IntercomClient.NotifyListener, MessageDialog.ClickListener, ErrorDialog.ErrorDialogCallback {

    public final static String TAG = RegistTermActivity.class.getSimpleName();

    /**
     * Created with the activity on the main thread; onNotify posts to it so the UI work happens
     * there.
     */
    public final Handler mainHandler = new Handler();
    public IntercomClient intercomClient;
    public SpinnerDialogFragment loadingDialog = new SpinnerDialogFragment();

    /////////////////////////////////////////////////////////////////////
    // Android OS Base
    /////////////////////////////////////////////////////////////////////
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set main layout
        this.setContentView(R.layout.activity_registterm);
        // Set scrren orientation
        if (MyApplication.isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        // Construct custom actionbar
        final ActionBar actionBar = this.getSupportActionBar();
        final String titleText = this.getString(R.string.title_registration_3);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        final View actionBarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
        final TextView actionBarTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_title);
        final Typeface typeface = TypefaceCache.InstanceHolder.INSTANCE.getTypeface(this, "APN_RodinLatin-M.ttf");
        actionBarTitle.setTypeface(typeface);
        actionBarTitle.setText(titleText);
        actionBar.setCustomView(actionBarLayout);
        // Initialize network client connector
        this.intercomClient = IntercomClient.getInstance();
        // Makes this activity the client's listener, so the term-name reply reaches onNotify here
        // rather than the previous registration screen.
        this.intercomClient.setCallback(this);
        // Set input filter for the term name
        final EditText editText = (EditText) this.findViewById(R.id.editText);
        // Replaces any filters on the field with one RegexInputFilter built from the value 12 and
        // a pattern that accepts only strings made of characters in \x01-\x7f and the listed
        // escaped letters.
        InputFilter[] alphaNumFilters = new InputFilter[1];
        alphaNumFilters[0] = new RegexInputFilter(12, "^[\\x01-\\x7f\u00c5\u00c6\u00d8\u00e6\u00f8\u00e5\u00c1\u00c0\u00c2\u00c4\u00c7\u00c9\u00c8\u00ca\u00cb\u00cd\u00cc\u00ce\u00cf\u00d3\u00d2\u00d4\u00d6\u00da\u00d9\u00db\u00dc\u00e1\u00e0\u00e2\u00e4\u00e7\u00e9\u00e8\u00ea\u00eb\u00ed\u00ec\u00ee\u00ef\u00f3\u00f2\u00f4\u00f6\u00df\u00fa\u00f9\u00fb\u00fc]*$");
        editText.setFilters(alphaNumFilters);
        // Set Done button handler
        Button doneButton = (Button) this.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable termNameEditable = editText.getText();
                int termNameEditableLength = termNameEditable.length();
                // Only emptiness is checked here; anything else is left to the input filter set
                // above.
                if (editText.getText().length() <= 0) { // Show error when term name length is zero
                    MessageDialog.Params dialogParams = new MessageDialog.Params();
                    dialogParams.title = RegistTermActivity.this.getString(R.string.title_name_none);
                    dialogParams.okText = RegistTermActivity.this.getString(R.string.btn_ok);
                    dialogParams.layoutMode = ChoiceDialogController.DialogType.ERROR;
                    dialogParams.callback = RegistTermActivity.this;
                    MessageDialog dialog = MessageDialog.newInstance(dialogParams);
                    // INPUT_NAME_NONE has no branch in onPositive, so OK triggers nothing and the
                    // user stays on this screen.
                    dialog.show(getSupportFragmentManager(), "INPUT_NAME_NONE");
                } else {    // Confirm term name if registered term name length is non-zero
                    MessageDialog.Params dialogParams = new MessageDialog.Params();
                    dialogParams.title = RegistTermActivity.this.getString(R.string.title_register);
                    dialogParams.message = RegistTermActivity.this.getString(R.string.msg_register);
                    dialogParams.okText = RegistTermActivity.this.getString(R.string.btn_ok);
                    dialogParams.cancelText = RegistTermActivity.this.getString(R.string.btn_cancel);
                    dialogParams.layoutMode = ChoiceDialogController.DialogType.NORMAL;
                    dialogParams.callback = RegistTermActivity.this;
                    MessageDialog dialog = MessageDialog.newInstance(dialogParams);
                    // Only confirming this dialog, tagged INPUT_NAME_CONFIRM, sends the name;
                    // onPositive handles it.
                    dialog.show(getSupportFragmentManager(), "INPUT_NAME_CONFIRM");
                }
            }
        });
        // Set cancel button handler
        Button cancelButton = (Button) this.findViewById(R.id.cancelButton);
        // Same REGIST_CANCEL confirmation as the back key, so both routes end in the same
        // onPositive branch.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.Params dialogParams = new MessageDialog.Params();
                dialogParams.title = RegistTermActivity.this.getString(R.string.title_registration_cancel);
                dialogParams.okText = RegistTermActivity.this.getString(R.string.btn_ok);
                dialogParams.cancelText = RegistTermActivity.this.getString(R.string.btn_cancel);
                dialogParams.layoutMode = ChoiceDialogController.DialogType.NORMAL;
                dialogParams.callback = RegistTermActivity.this;
                MessageDialog dialog = MessageDialog.newInstance(dialogParams);
                dialog.show(getSupportFragmentManager(), "REGIST_CANCEL");
            }
        });
        // Always show the soft keyboard
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The back key does not reach the superclass and shows the cancel confirmation instead.
        case KeyEvent.KEYCODE_BACK:
            // Confirm whether user cancels registration
            MessageDialog.Params dialogParams = new MessageDialog.Params();
            dialogParams.title = this.getString(R.string.title_registration_cancel);
            dialogParams.okText = this.getString(R.string.btn_ok);
            dialogParams.cancelText = this.getString(R.string.btn_cancel);
            dialogParams.layoutMode = ChoiceDialogController.DialogType.NORMAL;
            dialogParams.callback = this;
            MessageDialog dialog = MessageDialog.newInstance(dialogParams);
            dialog.show(getSupportFragmentManager(), "REGIST_CANCEL");
            return false;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /////////////////////////////////////////////////////////////////////
    // MessageDialog.ClickListener / ErrorDialog.ErrorDialogCallback
    /////////////////////////////////////////////////////////////////////
    @Override
    public void onPositive(String action) {
        // On cancel, InfoManager is asked to delete term info only when a client_id is stored;
        // then the client is reset and the start screen opens.
        if (action.equals("REGIST_CANCEL")) {
            if (!AppPrefs.instance.getPref("client_id", "").equals("")) {
                InfoManager.getInstance().delete_term_info_req();
            }
            this.intercomClient.reset();
            final Context context = this.getApplicationContext();
            Intent intent = new Intent(context, RegistStartActivity.class);
            this.startActivity(intent);
        }
        // Statuses 2 and 3 of 0302-11005 keep the user on this screen; every other tag containing
        // NOTIFY_TERMNAME_ERROR, including the one built for NOTIFY_SOCKET_SEND_ERROR, resets the
        // client and returns to the start screen.
        if (action.contains("NOTIFY_TERMNAME_ERROR")) {
            if (!action.equals("NOTIFY_TERMNAME_ERROR 0302-11005-2") &&
                !action.equals("NOTIFY_TERMNAME_ERROR 0302-11005-3")) {
                this.intercomClient.reset();
                final Context context = this.getApplicationContext();
                Intent intent = new Intent(context, RegistStartActivity.class);
                this.startActivity(intent);
            }
        }
        if (action.equals("INPUT_NAME_CONFIRM")) {
            // Confirm entered name, proceed from here when confirmed
            loadingDialog.showSpinner(getSupportFragmentManager(), new RegistTermErrorRunnable(RegistTermActivity.this, 10000), 10000);
            EditText editText = (EditText) this.findViewById(R.id.editText);
            // Phase 4 is set on the client before the send thread starts, so it is already in
            // place when the task runs.
            this.intercomClient.phase = 4;
            // The name is read from the field when the dialog is confirmed, not when Done was
            // pressed.
            new Thread(new TermNameSendTask(this.intercomClient, editText.getText().toString())).start();
        }
    }
    @Override
    public void onNegative(String action) {}
    @Override
    public void onPositiveClicked(String action) {}

    /////////////////////////////////////////////////////////////////////
    // IntercomClient.NotifyListener
    /////////////////////////////////////////////////////////////////////
    @Override
    public void onNotify(final IntercomClient.NotifyType message, final int status, final Object data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A new ErrorParams is made for each notification and is used only by the error
                // cases; the spinner is dismissed for every notification type before the switch.
                ErrorDialog.ErrorParams errorParams = new ErrorDialog.ErrorParams();
                loadingDialog.dismissWhenReady(getSupportFragmentManager());
                Context context = getApplicationContext();
                switch (message) {
                case NOTIFY_TERMNAME_SUCCESS:
                    // On success the client is reset before this screen leaves the registration
                    // flow.
                    intercomClient.reset();
                    Intent intentMenu = new Intent(context, MenuActivity.class);
                    intentMenu.putExtra("mic_perm", true);
                    intentMenu.putExtra("push_init", true);
                    intentMenu.putExtra("RequestRoomData", false);

                    AppPrefs prefs = AppPrefs.instance;
                    // Locked on the shared AppPrefs instance so that reading initialize and the
                    // writes that follow do not interleave with other code that synchronizes on
                    // the same object.
                    synchronized (prefs) {
                        // Before the first success, getPref returns the default false and the
                        // block runs; it sets initialize to true, so later registrations skip it.
                        boolean isInitialized = (boolean)prefs.getPref("initialize", false);
                        if (!isInitialized) {
                            // Initialize user preferences
                            prefs.putPref("intercom_sound", 0);
                            prefs.putPref("slider_option", true);
                            prefs.putPref("slider_unlock", true);
                            prefs.putPref("initialize", true);
                            // Upload user settings to cloud reporter
                            CloudReporter.uploadSettings();
                            // Initialize review function related user defaults
                            prefs.putPref("success_counter", 0);
                            prefs.putPref("display_review", true);
                        }
                    }
                    // AiacclibModule and CallManager's broadcast receiver are started only after a
                    // name is registered, before MenuActivity opens.
                    AiacclibModule.getInstance().init();
                    CallManager.getInstance().initBroadcastReceiver();
                    EditText editText = (EditText) findViewById(R.id.editText);
                    // The name saved here is what RegistInfoActivity shows later.
                    AppPrefs.instance.setPref("term_name", editText.getText().toString());
                    AppPrefs.instance.setPref("initial_language", true);
                    // finish removes this screen, so pressing back in the menu does not return to
                    // name entry.
                    startActivity(intentMenu);
                    finish();
                    break;
                case NOTIFY_TERMNAME_ERROR:
                    // The tag ends with the status; for example, status 3 gives
                    // "NOTIFY_TERMNAME_ERROR 0302-11005-3", which onPositive keeps on this screen.
                    ErrorDialog.newInstance(errorParams, "0302", "11005", status, RegistTermActivity.this).show(getSupportFragmentManager(), "NOTIFY_TERMNAME_ERROR 0302-11005-" + String.valueOf(status));
                    break;
                case NOTIFY_SOCKET_SEND_ERROR:
                    // Although it comes from SOCKET_SEND_ERROR, the tag starts with
                    // NOTIFY_TERMNAME_ERROR, so confirming it also goes back to the start screen.
                    ErrorDialog.newInstance(errorParams, "0302", "00000", status, RegistTermActivity.this).show(getSupportFragmentManager(), "NOTIFY_TERMNAME_ERROR 0302-00000-" + String.valueOf(status));
                    break;
                }
            }
        });
    }
}
