/*
 * Shows a license text read from a raw resource, under a title taken from the launching intent's
 * data string, and closes when the action bar's up button is pressed. onCreate fixes the
 * orientation by device type and builds a custom title view for the action bar. It then finds the
 * raw resource by a name held in a string resource, joins that resource's lines and puts the
 * result in eulaText. If reading fails, the error is reported and a fixed English heading is shown
 * instead.
 */
package jp.co.ixtevan.josmartphone;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.dialog.TypefaceCache;
import app.dialog.VersionErrorActivity;
import app.settings.CloudReporter;

import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EulaDispActivity extends VersionErrorActivity {
    /** 表示するTextView。 */
    public TextView eulaText;

    /**
     * {@inheritDoc}
     */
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

        setContentView(R.layout.activity_eula_disp);
        this.eulaText = (TextView)findViewById(R.id.textView);


        // アクションバー設定
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        String title = null;
        Intent intent = getIntent();
        // The title is the intent's data URI as a string, so an intent without data gives a null
        // title.
        title = intent.getDataString();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHomeButtonEnabled(true);
        //アクションバータイトルのカスタムテキストビューを生成
        View customView = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
        TextView actionTitle = (TextView) customView.findViewById(R.id.actionbar_title);
        Typeface tf = TypefaceCache.InstanceHolder.INSTANCE.getTypeface(this, "APN_RodinLatin-M.ttf");
        actionTitle.setTypeface(tf);
        actionTitle.setText(title);
        actionBar.setCustomView(customView);

        // EULA Textの読み込み
        StringBuilder builder = null;
        String Eulajp = AppUtils.getString(this, R.string.eula_text);
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String text = null;

        // The raw resource is looked up by name at run time, so the eula_text string resource
        // decides which file is shown.
        int resourceid = getResources().getIdentifier(Eulajp, "raw", getPackageName());
        is = MyApplication.instance.getApplicationContext().getResources().openRawResource(resourceid);
        try {
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            builder = new StringBuilder();
            String line = br.readLine();
            // A separator goes only between lines: lines a and b give a, separator, b, with
            // nothing after b, and an empty resource gives an empty string.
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
            // On an IOException the view still gets text, this fixed heading, and the exception
            // goes to CloudReporter as well as the log.
            text = "End User License Agreement";
        }
        this.eulaText.setText(text);


    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home: // 戻る
            // Up only finishes this screen; other items go to the superclass, and true is returned
            // only for the up item handled here.
            finish();
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
