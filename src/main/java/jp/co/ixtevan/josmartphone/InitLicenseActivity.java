/*
 * Shows the license text on first start and records the user's choice. Agree stores the
 * "agreement" preference as true and moves to EulaConfActivity. Disagree or back opens a
 * confirmation dialog whose OK calls finishAffinity, closing this activity and those below it with
 * the same affinity. The text comes from a raw resource named by a string resource and is read
 * line by line, with a fixed English heading shown if reading fails.
 */
package jp.co.ixtevan.josmartphone;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import app.dialog.ChoiceDialogController;
import app.dialog.MessageDialog;
import app.dialog.TypefaceCache;
import app.util.LocaleHelper;
import app.prefs.AppPrefs;
import app.settings.CloudReporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InitLicenseActivity extends AppCompatActivity implements MessageDialog.ClickListener {

    public TextView licenseText;

    /**
     * {@inheritDoc}
     */
    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context with the saved locale, so this screen's strings and the
        // license_text resource name are resolved in it.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(base));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_initlicense);
        if(MyApplication.isTablet) {
            //タブレットの場合
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            //スマートフォンの場合
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }

        // アクションバー設定
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        String title = null;
        title = getString(R.string.title_license_agreement);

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
        // Looked up after setContentView; its text is filled in at the end of onCreate.
        this.licenseText = findViewById(R.id.textView);



    	Button agreeButton = (Button)findViewById(R.id.agreeButton);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The preference is written before the next screen starts, and finish keeps back
            	// on that screen from returning here.
            	AppPrefs.instance.setPref("agreement", Boolean.TRUE);
                Context context = getApplicationContext();
                Intent intent = new Intent(context, EulaConfActivity.class);
                startActivity(intent);
                finish();
            }
        });
    	// Disagree does not leave directly; it opens the dialog that onPositive handles.
    	Button disagreeButton = (Button)findViewById(R.id.disagreeButton);
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisagreeDialog();
            }
        });

        StringBuilder builder = null;
        String licensejp = AppUtils.getString(this, R.string.license_text);
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String text = null;

        // The resource name comes from license_text, so the string resource, which may differ per
        // locale, decides which file is read.
        int resourceid = getResources().getIdentifier(licensejp, "raw", getPackageName());
        is = MyApplication.instance.getApplicationContext().getResources().openRawResource(resourceid);
        try {
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            builder = new StringBuilder();
            String line = br.readLine();
            // The system separator is added only between lines, so there is no trailing separator
            // and an empty file gives an empty string.
            while (line != null) {
                builder.append(line);
                line = br.readLine();
                if (line != null) {
                    builder.append(System.getProperty("line.separator"));
                }
            }
            br.close();
            isr.close();
            is.close();
            text = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            CloudReporter.reportException(e);
            // On an IOException the failure is logged and reported, and this fixed heading is
            // shown instead.
            text = "License Agreement";
        }
        this.licenseText.setText(text);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves directly: it opens the disagree dialog and skips super.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            showDisagreeDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * OK on the disagree dialog closes the app.
     */
    @Override
    public void onPositive(String s) {
        // The tag is not checked, because INIT_LICENSE_DISAGREE is the only dialog this screen
        // shows.
        finishAffinity();
    }

    @Override
    public void onNegative(String s) {

    }
    /**
     * Title, message and label come through AppUtils.getString rather than getString.
     */
    public final void showDisagreeDialog() {
        MessageDialog.Params params = new MessageDialog.Params();
        params.title = AppUtils.getString(this, R.string.title_license_disagree);
        params.message = AppUtils.getString(this, R.string.msg_quit_app);
        params.layoutMode = ChoiceDialogController.DialogType.NORMAL;
        params.okText = AppUtils.getString(this, R.string.btn_ok);
        params.callback = InitLicenseActivity.this;
        MessageDialog.newInstance(params).show(getSupportFragmentManager(), "INIT_LICENSE_DISAGREE");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 clears the session whatever the grant results are; other codes do nothing
        // beyond the super call.
        switch (requestCode) {
            case 1:
                MyApplication.clearSession();
                break;
        }
    }
}
