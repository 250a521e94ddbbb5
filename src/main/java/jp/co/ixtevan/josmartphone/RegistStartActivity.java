/*
 * First registration step: the user either searches the local network for the intercom or, with
 * the checkbox cleared, moves to manual IP address entry. A search disables the start button,
 * shows a spinner tied to a 25-second error task and starts answer-listener and broadcast-search
 * threads on the IntercomClient. The client answers through onNotify, which moves to the main
 * thread: NOTIFY_INIT_SUCCESS stores the system version and calls connect, NOTIFY_PASSDISP_SUCCESS
 * opens IdEntryActivity, and each error shows an ErrorDialog. The guidance image is scaled down to
 * the GL maximum texture size.
 */
package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.dialog.ChoiceDialogController;
import app.dialog.ErrorDialog;
import app.dialog.MessageDialog;
import app.dialog.PassDispErrorTask;
import app.dialog.SpinnerDialogFragment;
import app.dialog.TypefaceCache;
import app.util.LocaleHelper;
import app.net.BroadcastSearchTask;
import app.net.IntercomClient;
import app.net.ProtocolMessage;
import app.net.AnswerListenTask;
import app.prefs.AppPrefs;

import java.util.Calendar;
import java.util.Locale;

public class RegistStartActivity extends AppCompatActivity implements IntercomClient.NotifyListener, MessageDialog.ClickListener, ErrorDialog.ErrorDialogCallback {

    public final static String TAG = RegistStartActivity.class.getSimpleName();

    /**
     * Built during field initialization, so it is bound to the looper of the thread creating the
     * activity, the main thread; onNotify posts through it to reach the views.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Static, so the handler and the last pending re-enable runnable outlive any one instance;
     * onNotify removes pendingTimeout so a reply cancels the 25-second fallback.
     */
    public static Handler timeoutHandler = new Handler();
    public static Runnable pendingTimeout;

    public IntercomClient intercomClient;
    /**
     * One spinner per activity, shown for each search and shown again after NOTIFY_INIT_SUCCESS
     * for the connect step.
     */
    public SpinnerDialogFragment loadingDialog = new SpinnerDialogFragment();

    /**
     * Filled from SYSVER on NOTIFY_INIT_SUCCESS and passed on to IdEntryActivity on
     * NOTIFY_PASSDISP_SUCCESS.
     */
    public String systemVersion = "";
    public long startTime;

    /**
     * Called from each onNotify branch except NOTIFY_INIT_SUCCESS, which keeps a spinner up for
     * the connect step.
     */
    public static void dismissLoadingDialog(RegistStartActivity activity) {
        activity.loadingDialog.dismissWhenReady(activity.getSupportFragmentManager());
    }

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
        // Besides the wrapped base context, the saved language (default "en") is applied to this
        // activity's resources and to the JVM default locale before any string is loaded, so the
        // title and dialogs use it.
        String language = AppPrefs.instance.getPref("language", "en").toString();
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, null);
        // Set scrren orientation
        if (MyApplication.isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        // Set main layout
        this.setContentView(R.layout.activity_registstart);
        // Construct custom actionbar
        final ActionBar actionBar = this.getSupportActionBar();
        final String titleText = this.getString(R.string.title_registration_1);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        final View actionBarLayout = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
        final TextView actionBarTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_title);
        final Typeface typeface = TypefaceCache.InstanceHolder.INSTANCE.getTypeface(this, "APN_RodinLatin-M.ttf");
        actionBarTitle.setTypeface(typeface);
        actionBarTitle.setText(titleText);
        actionBar.setCustomView(actionBarLayout);
        // Initialize network client
        this.intercomClient = IntercomClient.getInstance();
        this.intercomClient.setCallback(this);
        // Initialize dialog settings
        final ErrorDialog.ErrorParams errorParams = new ErrorDialog.ErrorParams();
        // Set start button handler
        final CheckBox checkBox = (CheckBox) this.findViewById(R.id.checkbox);
        Button startButton = (Button) this.findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) { // Search for the intercom
                    // Show error when the network is not connected
                    if (intercomClient.getActiveWifiState(RegistStartActivity.this) != NetworkInfo.State.CONNECTED) {
                        String errorCode = "0303";
                        String errorBranch = "00000";
                        int errorStatus = 1;
                        ErrorDialog.newInstance(errorParams, errorCode, errorBranch, errorStatus, RegistStartActivity.this).show(getSupportFragmentManager(), "NOTIFY_INIT_ERROR 0303-00000-1");
                    } else {
                        ((Button) findViewById(R.id.startButton)).setEnabled(false);    // Disable start button
                        // Fallback: if no notification arrives within 25000 ms, the start button
                        // is enabled again so the user can retry; onNotify cancels it.
                        pendingTimeout = new Runnable() {
                            @Override
                            public void run() {
                                ((Button) findViewById(R.id.startButton)).setEnabled(true);
                            }
                        };
                        timeoutHandler.postDelayed(pendingTimeout, 25000);
                        // Registers the listener again just before the search, so the
                        // notifications of this search reach this activity even if the client's
                        // callback was set elsewhere since onCreate.
                        intercomClient.setCallback(RegistStartActivity.this);
                        // The spinner uses the same 25000 ms as the button fallback and is handed
                        // PassDispErrorTask for its timeout.
                        loadingDialog.showSpinner(getSupportFragmentManager(), new PassDispErrorTask(RegistStartActivity.this, 25000), 25000);
                        // Phase 1 marks the search step for the client before the answer-listen and
                        // broadcast threads start.
                        intercomClient.phase = 1;
                        // The answer listener and the broadcast search run on separate threads with
                        // no ordering between them.
                        new Thread(new AnswerListenTask(intercomClient)).start();
                        new Thread(new BroadcastSearchTask(intercomClient)).start();
                    }
                } else {    // Manual input, move to IP address input screen
                    // Manual path: this screen is finished, so pressing back on the IP entry
                    // screen does not return here.
                    Intent intent = new Intent(getApplicationContext(), IPAddrInputActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Load instruction image, scaled down to the maximum texture size
        EGLDisplay eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGL14.eglInitialize(eglDisplay, new int[1], 0, new int[1], 0);
        EGLConfig[] eglConfig = new EGLConfig[1];
        int[] eglSetting = {
                EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                EGL14.EGL_LEVEL, 0,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        int[] numConfigs = new int[1];
        // Asks for at most one config; numConfigs[0] tells whether any matched.
        EGL14.eglChooseConfig(eglDisplay, eglSetting, 0, eglConfig, 0, 1, numConfigs, 0);
        int maxTextureSize = 0;
        // If no config matches, or the query yields nothing, maxTextureSize stays 0 and the image
        // is shown unscaled.
        if (numConfigs[0] != 0) {
            int[] config = {
                    EGL14.EGL_WIDTH, 64,
                    EGL14.EGL_HEIGHT, 64,
                    EGL14.EGL_NONE
            };
            EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig[0], config, 0);
            int[] eglContextAttribute = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            };
            EGLContext eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig[0], EGL14.EGL_NO_CONTEXT, eglContextAttribute, 0);
            // glGetIntegerv needs a current context, which is why the pbuffer and context are made
            // current here and unbound before being destroyed.
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
            int[] maxSize = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
            maxTextureSize = maxSize[0];
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
        }
        // Terminated on both paths, whether or not a config was found.
        EGL14.eglTerminate(eglDisplay);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_guidance);
        // Only the height is compared, because the ratio is taken from it. Example: height 8192
        // with a limit of 4096 gives scaleRatio 0.5, so a 1440-wide image becomes 720 x 4096; an
        // image within the limit, or a limit of 0, is used as decoded.
        if (maxTextureSize > 0 && bitmap.getHeight() > maxTextureSize) {
            float scaleRatio = (float)maxTextureSize / bitmap.getHeight();
            // Both sides use the same ratio, so the aspect ratio is kept up to integer truncation;
            // the last argument turns on bilinear filtering.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scaleRatio), (int)(bitmap.getHeight() * scaleRatio), true);
        }
        Drawable image = new BitmapDrawable(getResources(), bitmap);
        ((ImageView)this.findViewById(R.id.image)).setImageDrawable(image);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The back key does not reach the superclass; it opens a confirmation dialog tagged
        // REGIST_CANCEL with only an OK text set, and onPositive acts on that tag.
        case KeyEvent.KEYCODE_BACK:
            // Ask the user to confirm cancelling the registration
            MessageDialog.Params dialogParams = new MessageDialog.Params();
            dialogParams.title = this.getString(R.string.title_registration_cancel_android);
            dialogParams.okText = this.getString(R.string.btn_ok);
            dialogParams.layoutMode = ChoiceDialogController.DialogType.NORMAL;
            dialogParams.callback = this;
            MessageDialog dialog = MessageDialog.newInstance(dialogParams);
            dialog.show(this.getSupportFragmentManager(), "REGIST_CANCEL");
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
        // OK on the cancel dialog closes the app, as its title says.
        if (action.equals("REGIST_CANCEL")) {
            // finishAffinity also finishes the activities below this one in the task that share
            // its affinity.
            finishAffinity();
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
        // Posted to mainHandler because the dialogs, fragment manager and button must be used on
        // the main thread; every notification, success included, re-enables the button and cancels
        // the fallback before its case runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Enable start button
                ((Button) findViewById(R.id.startButton)).setEnabled(true);
                // Cancel the pending start button re-enable
                timeoutHandler.removeCallbacks(pendingTimeout);
                ErrorDialog.ErrorParams errorParams = new ErrorDialog.ErrorParams();
                final Context context = getApplicationContext();
                switch (message) {
                case NOTIFY_INIT_ERROR:
                    dismissLoadingDialog(RegistStartActivity.this);
                    // Error tags carry code, branch and status; for example, status 2 yields
                    // "NOTIFY_INIT_ERROR 0303-11001-2". onPositive in this activity does not act
                    // on any of these tags.
                    ErrorDialog.newInstance(errorParams, "0303", "11001", status, RegistStartActivity.this).show(getSupportFragmentManager(), "NOTIFY_INIT_ERROR 0303-11001-" + String.valueOf(status));
                    break;
                case NOTIFY_INIT_NOT_INHOME:
                    dismissLoadingDialog(RegistStartActivity.this);
                    ErrorDialog.newInstance(errorParams, "0303", "00000", status, RegistStartActivity.this).show(getSupportFragmentManager(), "NOTIFY_INIT_NOT_INHOME 0303-00000-" + String.valueOf(status));
                    break;
                case NOTIFY_SOCKET_SEND_ERROR:
                    dismissLoadingDialog(RegistStartActivity.this);
                    // Socket send and pass-display failures reset the client before showing the
                    // error; the two init errors leave it as is.
                    intercomClient.reset();
                    ErrorDialog.newInstance(errorParams, "0303", "00000", status, RegistStartActivity.this).show(getSupportFragmentManager(), "NOTIFY_PASSDISP_ERROR 0303-00000-" + String.valueOf(status));
                    break;
                case NOTIFY_PASSDISP_ERROR:
                    dismissLoadingDialog(RegistStartActivity.this);
                    intercomClient.reset();
                    ErrorDialog.newInstance(errorParams, "0303", "11002", status, RegistStartActivity.this).show(getSupportFragmentManager(), "NOTIFY_PASSDISP_ERROR 0303-11002-" + String.valueOf(status));
                    break;
                case NOTIFY_PASSDISP_SUCCESS:
                    // startTime records the moment of success in milliseconds since the epoch.
                    startTime = Calendar.getInstance().getTime().getTime();
                    dismissLoadingDialog(RegistStartActivity.this);
                    Intent intent = new Intent(context, IdEntryActivity.class);
                    // systemVersion was set by an earlier NOTIFY_INIT_SUCCESS; if none came, the
                    // field's initial empty string is passed.
                    intent.putExtra("sysver", systemVersion);
                    startActivity(intent);
                    finish();
                    break;
                case NOTIFY_INIT_SUCCESS:
                    ProtocolMessage protocolMessage = (ProtocolMessage) data;
                    systemVersion = (String) protocolMessage.getValue("SYSVER"); // System version
                    // An empty SYSVER is not stored, so a system_version saved earlier is kept.
                    if (!systemVersion.equals("")) {
                        AppPrefs.instance.setPref("system_version", systemVersion);
                    }
                    // A fresh 25000 ms spinner covers the connect call; this case does not dismiss
                    // the spinner, so it stays up until a later notification dismisses it.
                    loadingDialog.showSpinner(getSupportFragmentManager(), new PassDispErrorTask(RegistStartActivity.this, 25000), 25000);
                    intercomClient.connect();
                    break;
                }
            }
        });
    }
}
