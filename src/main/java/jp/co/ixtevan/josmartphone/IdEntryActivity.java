/*
 * Takes a password during registration, sends it through the shared IntercomClient on a worker
 * thread and acts on the replies. onCreate sets the locale, layout and action bar, then registers
 * this activity as the client's callback. The next button sets phase 3, shows a spinner and starts
 * PassSendTask. onNotify moves each reply onto mainHandler's thread: success starts
 * RegisterClientRunnable, errors hide the spinner and show an ErrorDialog, and a certificate
 * result is copied field by field into AppPrefs before registration starts or RegistTermActivity
 * opens. In onPositive and onPositiveClicked, the dialog tag decides whether the flow is dropped
 * back to RegistStartActivity.
 */
package jp.co.ixtevan.josmartphone;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.dialog.ChoiceDialogController;
import app.dialog.ErrorDialog;
import app.dialog.IdPassAuthErrorTask;
import app.dialog.MessageDialog;
import app.dialog.RegisterClientRunnable;
import app.dialog.SpinnerDialogFragment;
import app.dialog.TypefaceCache;
import app.util.LocaleHelper;
import app.net.IntercomClient;
import app.net.PassSendTask;
import app.prefs.AppPrefs;

import java.util.Locale;

import jp.co.ixtevan.aiacclibdef.AiaccLibPwCertPrm;

public class IdEntryActivity extends AppCompatActivity implements IntercomClient.NotifyListener, MessageDialog.ClickListener, ErrorDialog.ErrorDialogCallback {

    /** ログクラスタグ用変数。  */
    public static final String TAG = IdEntryActivity.class.getSimpleName();

    /** 認証サーバーとのやり取り用クラス。  */
    public IntercomClient intercomClient;

    /**
     * Built with no looper argument on the thread that creates the activity, so runnables posted
     * from onNotify run on that thread.
     */
    public final Handler mainHandler = new Handler();

    /**
     * Replaced in onCreate by the "sysver" intent extra, which is null when the extra is absent.
     */
    public String systemVersion = "";

    /**
     * 入力ID用のエラーコード。
     */
    public String authCode = "";

    /**
     * One spinner per activity; it is shown before each password send or registration and is
     * dismissed through hideLoading.
     */
    public SpinnerDialogFragment loadingDialog = new SpinnerDialogFragment();

    /**
     * {@inheritDoc}
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(base));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        if(MyApplication.isTablet) {
            //タブレットの場合
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            //スマートフォンの場合
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }

        // Besides the locale wrapping in attachBaseContext, the "language" preference (default
        // "en") is applied to the process default Locale and to this activity's resource
        // configuration. This runs before setContentView, so the layout and the getString calls
        // below already use it.
        String lang = AppPrefs.instance.getPref("language", "en").toString();
        Configuration config = this.getResources().getConfiguration();
        Locale loc = new Locale(lang);
        Locale.setDefault(loc);
        config.setLocale(loc);
        this.getResources().updateConfiguration(config, null);



        setContentView(R.layout.activity_identry);

        // アクションバー設定
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        String title = null;
        title = getString(R.string.title_registration_2);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        //アクションバータイトルのカスタムテキストビューを生成
        View customView = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
        TextView actionTitle = (TextView) customView.findViewById(R.id.actionbar_title);
        Typeface tf = TypefaceCache.InstanceHolder.INSTANCE.getTypeface(this, "APN_RodinLatin-M.ttf");
        actionTitle.setTypeface(tf);
        actionTitle.setText(title);
        actionBar.setCustomView(customView);
        // This is the same instance that PassSendTask receives below and that onPositive resets
        // when leaving.
        this.intercomClient = IntercomClient.getInstance();
        // This screen registers itself as the client's callback, so replies for this flow arrive
        // in onNotify.
        intercomClient.setCallback(this);

        //エディットテキストを取得
        final EditText editText = (EditText) findViewById(R.id.editText);


        //バージョン取得
        systemVersion = getIntent().getStringExtra("sysver");

        // 次へボタン設定
        Button nextButton = (Button)findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty field shows an error dialog tagged INPUT_ID_NONE, which onPositive
                // treats as stay-here, and nothing is sent.
                if (editText.getText().length() <= 0) {
                    // 未入力の場合
                    MessageDialog.Params params = new MessageDialog.Params();
                    params.title = getString(R.string.title_password_none);
                    params.okText = getString(R.string.btn_ok);

                    params.layoutMode = ChoiceDialogController.DialogType.ERROR;
                    params.callback = IdEntryActivity.this;
                    MessageDialog.newInstance(params).show(getSupportFragmentManager(), "INPUT_ID_NONE");
                }else{
                    //auth操作
                    authCode = "11003";
                    // The spinner is shown before the worker starts; the IdPassAuthErrorTask is
                    // built with the same 20000 value that is passed as the spinner's limit.
                    loadingDialog.showSpinner(getSupportFragmentManager(), new IdPassAuthErrorTask(IdEntryActivity.this,20000), 20000);
                    String password = editText.getText().toString();
                    // Phase 3 makes the client take the password check's answer; it is set on the
                    // shared client before the worker thread starts so the thread reads it.
                    intercomClient.phase = 3;
                    // The password is read from the field on the main thread and handed to the
                    // task as a string before the thread starts.
                    new Thread(new PassSendTask(intercomClient, password)).start();
                }
            }
        });
        // キャンセルボタン設定
    	Button cancelButton = (Button)findViewById(R.id.cancelButton);
        // Cancel only asks for confirmation with a REGIST_CANCEL dialog; leaving happens in
        // onPositive when OK is pressed.
        cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		    	MessageDialog.Params params = new MessageDialog.Params();
		    	params.title = getString(R.string.title_registration_cancel);
		    	params.okText = getString(R.string.btn_ok);
		    	params.cancelText = getString(R.string.btn_cancel);

		    	params.layoutMode = ChoiceDialogController.DialogType.NORMAL;

		    	params.callback = IdEntryActivity.this;
		        MessageDialog.newInstance(params).show(getSupportFragmentManager(), "REGIST_CANCEL");
			}
        });
		// Asks for the soft keyboard to be shown whenever this window gets input focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back shows the same REGIST_CANCEL dialog as the cancel button and returns false without
    	// calling super, so the default back handling for this key is skipped.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	MessageDialog.Params params = new MessageDialog.Params();
	    	params.title = getString(R.string.title_registration_cancel);
	    	params.okText = getString(R.string.btn_ok);
	    	params.cancelText = getString(R.string.btn_cancel);

	    	params.callback = IdEntryActivity.this;
	    	params.layoutMode = ChoiceDialogController.DialogType.NORMAL;
	        MessageDialog.newInstance(params).show(getSupportFragmentManager(), "REGIST_CANCEL");
    		return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPositive(String tag) {

        // Only two tags keep the user here: the password error whose raw code was 2, and the
        // empty-input dialog. Any other OK, such as REGIST_CANCEL or NOTIFY_PASS_AUTH_ERROR
        // 0301-11003-1, resets the client and restarts at RegistStartActivity.
        if (! (tag.equals("NOTIFY_PASS_AUTH_ERROR 0301-11003-" + String.valueOf(2)))
                && ! (tag.equals("INPUT_ID_NONE"))
        ) {
            // 検証エラーの以外のときだけ、戻る
            intercomClient.reset();
            Context context = getApplicationContext();
            Intent intent = new Intent(context, RegistStartActivity.class);
            startActivity(intent);
            // finish removes this screen from the back stack, so pressing back on
            // RegistStartActivity does not return here.
            finish();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPositiveClicked(String tag) {

        // Same rule as onPositive, applied when an error dialog is closed by its FAQ button.
        if (! (tag.equals("NOTIFY_PASS_AUTH_ERROR 0301-11003-" + String.valueOf(2)))
                && ! (tag.equals("INPUT_ID_NONE"))
        ) {
            // 検証エラーの以外のときだけ、戻る
            intercomClient.reset();
            Context context = getApplicationContext();
            Intent intent = new Intent(context, RegistStartActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onNegative(String tag) {
    }

    /**
     * <pre>
     * サーバーとのやりとりを担当するIntercomClientからのリプライを担当
     * </pre>
     *
     * @param type タイプ
     * @param code コード
     * @param userinfo ユーザー情報
     */
    @Override
    public void onNotify(final IntercomClient.NotifyType type, final int code, final Object userinfo) {
        // Everything below, including dialogs and activity starts, is posted to mainHandler, so it
        // runs on that handler's thread whichever thread calls onNotify.
        mainHandler.post(new Runnable(){
            @Override
            public void run(){
                ErrorDialog.ErrorParams params = new ErrorDialog.ErrorParams();
                // On success the spinner stays up, authCode switches from 11003 to 71001, and
                // registration runs on a new thread.
                if (type == IntercomClient.NotifyType.NOTIFY_PASS_AUTH_SUCCESS) {
                    authCode = "71001";
                    new Thread(new RegisterClientRunnable(IdEntryActivity.this)).start();
                    return;
                }
                // 通知種別で処理を分岐
                if (type == IntercomClient.NotifyType.NOTIFY_PASS_AUTH_ERROR) {
                    // エラーコード11003のエラー表示
                    int errCode = code;
                    // Codes other than 1, 2 and 3 reach the dialog as 99, but the tag keeps the
                    // raw code. For example, code 5 gives dialog code 99 and the tag
                    // NOTIFY_PASS_AUTH_ERROR 0301-11003-5.
                    if (!(errCode == 1
                            || errCode == 2
                            || errCode == 3)) {
                        errCode = 99;
                    }
                    hideLoading(IdEntryActivity.this);
                    ErrorDialog errd = ErrorDialog.newInstance(params,
                            "0301",
                            "11003",
                            errCode,
                            IdEntryActivity.this);
                    String tag = "NOTIFY_PASS_AUTH_ERROR 0301-11003-" + String.valueOf(code);
                    errd.show(getSupportFragmentManager(), tag);
                } else if (type == IntercomClient.NotifyType.NOTIFY_CERT_PASS_AUTH) {
                    // 認証結果に含まれるサーバー情報を保存
                    AiaccLibPwCertPrm prm = (AiaccLibPwCertPrm) userinfo;
                    int resultCode = prm.getnRsltCd();
                    boolean needsRegister = false;
                    // A 404 is not shown as an error: the stored root_ca and api_fqdn are removed
                    // and registration is forced. Any result other than 200 shows an error built
                    // from the result code and stops here.
                    if (resultCode == 404) {
                        AppPrefs.instance.removePref("root_ca");
                        AppPrefs.instance.removePref("api_fqdn");
                        needsRegister = true;
                    } else if (resultCode != 200) {
                        hideLoading(IdEntryActivity.this);
                        ErrorDialog errd = ErrorDialog.newInstance(params,
                                "0301",
                                "71001",
                                resultCode,
                                IdEntryActivity.this);
                        errd.show(getSupportFragmentManager(),
                                "NOTIFY_PASS_AUTH_ERROR 0301-71001-" + String.valueOf(resultCode));
                        return;
                    }
                    // Each field is stored only when it is non-empty, so an empty value leaves the
                    // preference as it was (apart from the two removed on 404).
                    if (!prm.getkClientID().equals("")) {
                        AppPrefs.instance.setPref("client_id", prm.getkClientID());
                        // The client ID is also set as the Crashlytics user ID, so crash reports
                        // carry it.
                        FirebaseCrashlytics.getInstance().setUserId(prm.getkClientID());
                    }
                    if (!prm.getkSrvInfo().getkServerUrl().equals("")) {
                        AppPrefs.instance.setPref("server_url", prm.getkSrvInfo().getkServerUrl());
                    }
                    if (!prm.getkSrvURL().equals("")) {
                        AppPrefs.instance.setPref("api_fqdn", prm.getkSrvURL());
                    }
                    if (!prm.getkSrvRootCA().equals("")) {
                        AppPrefs.instance.setPref("root_ca", prm.getkSrvRootCA());
                        // A new root CA forces registration only when a non-empty server URL came
                        // with it.
                        if (!prm.getkSrvURL().equals("")) {
                            needsRegister = true;
                        }
                    }
                    if (!prm.getkSrvInfo().getkClientCert().equals("")) {
                        AppPrefs.instance.setPref("client_certificate", prm.getkSrvInfo().getkClientCert());
                    }
                    if (!prm.getkSrvInfo().getkPrivateKey().equals("")) {
                        AppPrefs.instance.setPref("secret_key", prm.getkSrvInfo().getkPrivateKey());
                    }
                    if (!prm.getkCTInfo().equals("")) {
                        AppPrefs.instance.setPref("recv_topic", prm.getkCTInfo());
                    }
                    if (!prm.getkMTInfo().equals("")) {
                        AppPrefs.instance.setPref("send_topic", prm.getkMTInfo());
                        // 送信トピックの最後の要素を送信先クライアントIDとする
                        int lastSlash = prm.getkMTInfo().lastIndexOf("/");
                        // Example: the topic x/y/abc gives abc; a topic with no slash gives -1 + 1
                        // = 0, so the whole topic is used.
                        String sendClientId = prm.getkMTInfo().substring(lastSlash + 1);
                        AppPrefs.instance.setPref("send_client_id", sendClientId);
                    }
                    if (!prm.getkSysVer().equals("")) {
                        AppPrefs.instance.setPref("system_version", prm.getkSysVer());
                    }
                    // When registration is needed, the spinner is shown with a fresh timeout task
                    // and RegisterClientRunnable runs on a new thread. Otherwise the spinner is
                    // hidden and RegistTermActivity opens.
                    if (needsRegister) {
                        loadingDialog.showSpinner(getSupportFragmentManager(), new IdPassAuthErrorTask(IdEntryActivity.this, 20000), 20000);
                        new Thread(new RegisterClientRunnable(IdEntryActivity.this)).start();
                        return;
                    }
                    hideLoading(IdEntryActivity.this);
                    Intent intent = new Intent(getApplicationContext(), RegistTermActivity.class);
                    // The launching intent's "time" extra is passed on, as 0 when it was absent.
                    intent.putExtra("time", getIntent().getLongExtra("time", 0L));
                    startActivity(intent);
                    finish();
                } else if (type == IntercomClient.NotifyType.NOTIFY_SOCKET_SEND_ERROR) {
                    // Send errors use 00000 in both the dialog and the tag, and the code is passed
                    // on unchanged.
                    hideLoading(IdEntryActivity.this);

                    ErrorDialog errd = ErrorDialog.newInstance(params,
                            "0301",
                            "00000",
                            code,
                            IdEntryActivity.this);
                    String tag = "NOTIFY_PASS_AUTH_ERROR 0301-00000-" + String.valueOf(code);
                    errd.show(getSupportFragmentManager(), tag);
                }

            }
        });
    }
    /**
     * Static and taking the activity, so any caller holding an IdEntryActivity can dismiss that
     * activity's spinner through its own fragment manager.
     */
    public static void hideLoading(IdEntryActivity context) {
        context.loadingDialog.dismissWhenReady(context.getSupportFragmentManager());
    }
}
