/*
 * Displays a text resource in one TextView, with the intent's data string as the action bar title.
 * When that string equals the license agreement item label, the raw resource is looked up by the
 * name stored in the license_text string; otherwise a fixed software license file is shown.
 * readStream reads the chosen resource into text, and the home button closes the screen.
 */
package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.util.AppUtils;

import app.dialog.TypefaceCache;
import app.settings.CloudReporter;
import app.util.LocaleHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

public class LicenseActivity extends app.dialog.VersionErrorActivity{
    public TextView textView;
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //画面を縦固定 (Tablet はLandscape固定）
        if( MyApplication.isTablet ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        /* View のセット */
        setContentView(R.layout.activity_license);
        this.textView = (TextView) findViewById(R.id.textView);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        // The same data string picks both the title and which file is shown.
        String title = getIntent().getDataString();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHomeButtonEnabled(true);

        LayoutInflater inflator = LayoutInflater.from(this);

        View customActionBarView =
                inflator.inflate(R.layout.actionbar, null);

        TextView view = ((TextView) customActionBarView.findViewById(R.id.actionbar_title));
        view.setTypeface(TypefaceCache.InstanceHolder.INSTANCE.getTypeface(this, "APN_RodinLatin-M.ttf"));
        view.setText(title);
        actionBar.setCustomView(customActionBarView);

        // Objects.equals below tolerates a missing data string, which falls through to the
        // software license.
        String str = null;
        // 「利用条件」項目からの場合
        if(Objects.equals(getIntent().getDataString(), getString(R.string.item_license_agreement))){
            // <現在登録されている使用許諾書の国・言語に関するリソース名を取得
            String licenseTextName = AppUtils.getString(this, R.string.license_text);
            // 使用許諾書のリソースからraw IDを取得する
           int id = getResources().getIdentifier(licenseTextName, "raw", getPackageName());
            // IDを利用して使用許諾書のファイルを開く
           InputStream is = MyApplication.instance.getApplicationContext().getResources().openRawResource(id);
           // ファイルからバイトコードを読み込みStringに格納する
            str = readStream(is);
        }else{
            // 該当していない場合はソフトウェアライセンスファイルを表示する
            // ライセンスリソースからraw IDを取得する
            int id = R.raw.soft_license_android;
            // IDを利用してライセンスファイルを開く
            InputStream is = MyApplication.instance.getApplicationContext().getResources().openRawResource(id);
            // ファイルからバイトコードを読み込みStringに格納する
            str = readStream(is);
        }
        this.textView.setText(str);
    }
    /*
     * ストリームから読み込んでStringに変換するメソッド
     * 引数　InputStream is
     * 返り値  Stringデータ
     */
    public final String readStream(InputStream is) {
        try {
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            BufferedReader bufReader = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            // A separator goes only between lines, so no trailing one is added; an empty stream
            // gives an empty string.
            String line = bufReader.readLine();
            while (line != null) {
                builder.append(line);
                line = bufReader.readLine();
                if (line != null) {
                    // Uses the platform line separator rather than the one in the file.
                    builder.append(System.getProperty("line.separator"));
                }
            }
            // The streams are closed in the order buffered reader, reader, raw stream.
            bufReader.close();
            reader.close();
            is.close();
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            CloudReporter.reportException(e);
            // On a read failure the error is logged and reported, and a fixed placeholder is shown
            // in place of the license.
            return "Empty text";
        }
    }
    /*
     * Actionbar内のタップ状態を取得
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button only closes the screen; nothing is reported back.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
