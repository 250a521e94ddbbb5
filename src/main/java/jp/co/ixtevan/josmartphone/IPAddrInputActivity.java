package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.dialog.ErrorDialog;
import app.dialog.PassDispErrorRunnable;
import app.dialog.SpinnerDialogFragment;
import app.dialog.TypefaceCache;
import app.util.LocaleHelper;
import app.net.IntercomClient;
import app.net.ProtocolMessage;
import app.net.AnswerListenTask;
import app.net.UnicastSendTask;
import app.prefs.AppPrefs;

/**
 * First registration step when the search checkbox is off: the user types the intercom's IP
 * address, which is checked and then searched for directly; the same steps as the automatic search
 * follow. Errors use category 0304. Network results arrive through onNotify on a worker thread.
 */
public class IPAddrInputActivity extends AppCompatActivity implements IntercomClient.NotifyListener, ErrorDialog.ErrorDialogCallback {

    public final static String TAG = IPAddrInputActivity.class.getSimpleName();

    /**
     * Handler() binds to the looper of the thread that builds the activity, which is the main
     * thread, so posted work runs on the UI thread.
     */
    public final Handler mainHandler = new Handler();

    public IntercomClient intercomClient;
    /**
     * One spinner instance is reused for both the search step and the connect step.
     */
    public SpinnerDialogFragment loadingDialog = new SpinnerDialogFragment();

    /** Filled from SYSVER on NOTIFY_INIT_SUCCESS and passed on to IdEntryActivity. */
    public String systemVersion = "";

    /////////////////////////////////////////////////////////////////////
    // Android OS Base
    /////////////////////////////////////////////////////////////////////
    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context applies the saved app language before any resource is read.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set screen orientation
        if (MyApplication.isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        // Set main layout
        this.setContentView(R.layout.activity_ip_addr_input);
        // Construct custom actionbar
        final ActionBar actionBar = this.getSupportActionBar();
        final String titleText = this.getString(R.string.title_registration_1);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        // This sets the whole option mask, so only the custom view stays shown; the title comes
        // from the custom layout instead.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        final View actionBarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
        final TextView actionBarTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_title);
        final Typeface typeface = TypefaceCache.InstanceHolder.INSTANCE.getTypeface(this, "APN_RodinLatin-M.ttf");
        actionBarTitle.setTypeface(typeface);
        actionBarTitle.setText(titleText);
        actionBar.setCustomView(actionBarLayout);
        // Initialize network client
        this.intercomClient = IntercomClient.getInstance();
        // Registers this screen to receive the client's results through onNotify.
        this.intercomClient.setCallback(this);
        final EditText ipAddrText = (EditText) this.findViewById(R.id.ipAddrText);
        Button searchButton = (Button) this.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped before the address is checked.
                final String address = ipAddrText.getText().toString().trim();
                // Wi-Fi is checked first: without a connected Wi-Fi network no search is tried,
                // and the user sees 0304-00000-1.
                if (intercomClient.getActiveWifiState(IPAddrInputActivity.this) != NetworkInfo.State.CONNECTED) {
                    ErrorDialog.newInstance(new ErrorDialog.ErrorParams(), "0304", "00000", 1, IPAddrInputActivity.this).show(getSupportFragmentManager(), "NOTIFY_INIT_ERROR 0304-00000-1");
                } else if (!Patterns.IP_ADDRESS.matcher(address).matches()) {
                    // Only a dotted IPv4 address can be searched: anything else is a search that
                    // cannot be sent (0304-00000-3), and the user stays here to correct it.
                    ErrorDialog.newInstance(new ErrorDialog.ErrorParams(), "0304", "00000", 3, IPAddrInputActivity.this).show(getSupportFragmentManager(), "NOTIFY_SOCKET_SEND_ERROR 0304-00000-3");
                } else {
                    // Set again on every click, because closing an earlier error made the client
                    // let go of this screen.
                    intercomClient.setCallback(IPAddrInputActivity.this);
                    // Without an answer the spinner ends in 0304-00000-50.
                    loadingDialog.showSpinner(getSupportFragmentManager(), new PassDispErrorRunnable(IPAddrInputActivity.this, 25000, "00000"), 25000);
                    intercomClient.phase = 1;
                    // The search is sent once, so the answer port is opened first and the search
                    // follows a moment later; an answer that arrives before the port is open is lost.
                    new Thread(new AnswerListenTask(intercomClient)).start();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Sent on its own thread, because network I/O may not run on the main
                            // thread.
                            new Thread(new UnicastSendTask(intercomClient, address)).start();
                        }
                    }, 200);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back returns to the first registration screen, which finished itself on the way here.
            intercomClient.reset();
            startActivity(new Intent(getApplicationContext(), RegistStartActivity.class));
            finish();
            // Returning true consumes the key, so the default Back handling does not also run.
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /////////////////////////////////////////////////////////////////////
    // ErrorDialog.ErrorDialogCallback
    /////////////////////////////////////////////////////////////////////
    @Override
    public void onPositive(String action) {
        // Closing an error ends the attempt: the client lets go of the screen and closes its
        // sockets, so a search still waiting for an answer stops before the next try.
        if (action.startsWith("NOTIFY_")) {
            intercomClient.reset();
        }
    }
    @Override
    public void onNegative(String action) {
        // Every way of closing the dialog is handled the same way.
        onPositive(action);
    }
    @Override
    public void onPositiveClicked(String action) {
        onPositive(action);
    }

    /////////////////////////////////////////////////////////////////////
    // IntercomClient.NotifyListener
    /////////////////////////////////////////////////////////////////////
    @Override
    public void onNotify(final IntercomClient.NotifyType message, final int status, final Object data) {
        // Notifications may come from network threads, so all UI work is posted to the main
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Created for each notification; only the error cases use it.
                ErrorDialog.ErrorParams errorParams = new ErrorDialog.ErrorParams();
                // Notifications not listed here are ignored.
                switch (message) {
                case NOTIFY_INIT_ERROR:
                    // Each failure closes the spinner before its error dialog is shown.
                    loadingDialog.dismissWhenReady(getSupportFragmentManager());
                    // The tag carries the full code; for example, status 2 gives
                    // "NOTIFY_INIT_ERROR 0304-11001-2".
                    ErrorDialog.newInstance(errorParams, "0304", "11001", status, IPAddrInputActivity.this).show(getSupportFragmentManager(), "NOTIFY_INIT_ERROR 0304-11001-" + String.valueOf(status));
                    break;
                case NOTIFY_INIT_NOT_INHOME:
                case NOTIFY_SOCKET_SEND_ERROR:
                    loadingDialog.dismissWhenReady(getSupportFragmentManager());
                    // The tag starts with the enum name; for example, "NOTIFY_INIT_NOT_INHOME
                    // 0304-00000-4" for status 4.
                    ErrorDialog.newInstance(errorParams, "0304", "00000", status, IPAddrInputActivity.this).show(getSupportFragmentManager(), message.name() + " 0304-00000-" + String.valueOf(status));
                    break;
                case NOTIFY_PASSDISP_ERROR:
                    loadingDialog.dismissWhenReady(getSupportFragmentManager());
                    ErrorDialog.newInstance(errorParams, "0304", "11002", status, IPAddrInputActivity.this).show(getSupportFragmentManager(), "NOTIFY_PASSDISP_ERROR 0304-11002-" + String.valueOf(status));
                    break;
                case NOTIFY_INIT_SUCCESS:
                    // Here data is the search answer, and SYSVER is read from it.
                    ProtocolMessage protocolMessage = (ProtocolMessage) data;
                    systemVersion = (String) protocolMessage.getValue("SYSVER"); // System version
                    // An empty version keeps the one already saved.
                    if (!systemVersion.equals("")) {
                        AppPrefs.instance.setPref("system_version", systemVersion);
                    }
                    // A fresh spinner covers the connect step.
                    loadingDialog.showSpinner(getSupportFragmentManager(), new PassDispErrorRunnable(IPAddrInputActivity.this, 25000, "00000"), 25000);
                    // The spinner stays up until NOTIFY_PASSDISP_SUCCESS or an error closes it.
                    intercomClient.connect();
                    break;
                case NOTIFY_PASSDISP_SUCCESS:
                    loadingDialog.dismissWhenReady(getSupportFragmentManager());
                    Intent intent = new Intent(getApplicationContext(), IdEntryActivity.class);
                    // IdEntryActivity gets the version from this search, which may be empty.
                    intent.putExtra("sysver", systemVersion);
                    startActivity(intent);
                    // Finishing removes this screen, so Back on the next screen does not return
                    // here.
                    finish();
                    break;
                }
            }
        });
    }
}
