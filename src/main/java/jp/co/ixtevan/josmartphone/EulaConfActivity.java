/*
 * Shows the license agreement during setup. onCreate locks orientation by device type, puts a
 * custom title in the action bar, and reads the license text from a raw resource named by a
 * localized string. Next opens RegistStartActivity and finishes this screen. The back key instead
 * asks whether to quit, and confirming closes this activity along with those below it in the task.
 */
package jp.co.ixtevan.josmartphone;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import app.dialog.ChoiceDialogController;
import app.dialog.MessageDialog;
import app.dialog.TypefaceCache;
import app.settings.CloudReporter;
import app.util.LocaleHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EulaConfActivity extends AppCompatActivity implements MessageDialog.ClickListener {
	/***
	 * コンストラクタ
	 */
	public EulaConfActivity() {
		super();
	}

	/***
	 * 言語設定を反映したコンテキストを設定する
	 */
	@Override
	public void attachBaseContext(Context pBase) {
		// Wrapping here, before onCreate, makes every resource lookup on this screen use the saved
		// language, including the license file name.
		super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(pBase));
	}

	/**
	 * 機能          : アクティビティ作成時のイベント処理
	 * 機能説明      : アクティビティ作成時のイベント処理を実行する
	 * 当関数特記事項 : なし
	 * @param         : pSavedInstanceState 保存されているインスタンス
	 * @return        : none
	*/
	@Override
	public void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		// Tablets are held in landscape and phones in portrait, each allowing either direction of
		// that orientation.
		if (MyApplication.isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }

		// Viewを指定
		setContentView(R.layout.activity_eula_conf);

		final TextView tv = (TextView)findViewById(R.id.textView);
		//アクションバーの設定
		final ActionBar actBar = getSupportActionBar();

		// アクションバーのタイトル項目を設定
		String title = AppUtils.getString(this, R.string.item_eula);

		// アクションバーに項目を追加
		actBar.setDisplayHomeAsUpEnabled(true);// 戻る矢印のボタンを追加
		actBar.setDisplayShowHomeEnabled(false);// ICONを表示しない
		actBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);// タイトルなどを付けたカスタムバーを表示
		final View abCustomView = LayoutInflater.from(EulaConfActivity.this).inflate(R.layout.actionbar, null);
		final TextView actBarTitle = (TextView) abCustomView.findViewById(R.id.actionbar_title);
		Typeface rodinLatinMedium = TypefaceCache.InstanceHolder.INSTANCE.getTypeface(this, "APN_RodinLatin-M.ttf");
		actBarTitle.setTypeface(rodinLatinMedium);
		actBarTitle.setText(title);
		actBar.setCustomView(abCustomView);

		String eulaFile = AppUtils.getString(this, R.string.eula_text);
		// The file is found by name at run time, so eula_text must name an existing raw resource
		// in this package for every language.
		int resourceId = getResources().getIdentifier(eulaFile, "raw", getPackageName());
		String textString = "";
		InputStream is = MyApplication.instance.getApplicationContext().getResources().openRawResource(resourceId);
		try {
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			StringBuilder text = new StringBuilder();
			String line;
			// Lines are joined with the platform separator only between them, so text "A\nB\n"
			// becomes A, separator, B, with no trailing break.
			line = br.readLine();
			while (null != line){
				text.append(line);
				line = br.readLine();
				if(null != line){
					text.append(System.getProperty("line.separator"));
				}
			}
			br.close();
			isr.close();
			is.close();
			textString = text.toString();
		} catch (IOException ex) {
			ex.printStackTrace();
			CloudReporter.reportException(ex);
			// On a read failure the screen shows a fixed English heading in place of the license
			// text.
			textString = "End User License Agreement";
		}
		tv.setText(textString);
		final Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View pView){
				Context context = getApplicationContext();
				Intent intent = new Intent(context, RegistStartActivity.class);
				startActivity(intent);
				// Finishing here means back navigation from registration does not return to this
				// screen.
				finish();
			}
		});
	}

	/**
	 * バックキーのイベント処理.
	 * @param keyCode
	 * @param event
	 * @return true or false
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not leave the screen: super is skipped, a quit dialog is shown, and onPositive
		// decides whether the app closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MessageDialog.Params params = new MessageDialog.Params();
			params.title = AppUtils.getString(this, R.string.title_quit_app);
			params.message = AppUtils.getString(this, R.string.msg_quit_app);
			params.layoutMode = ChoiceDialogController.DialogType.NORMAL;
			params.okText = AppUtils.getString(this, R.string.btn_ok);
			// This activity receives the dialog result through onPositive and onNegative.
			params.callback = this;
			MessageDialog dialog = MessageDialog.newInstance(params);
			dialog.show(this.getSupportFragmentManager(), "INIT_LICENSE_DISAGREE");

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPositive(String note) {
		// finishAffinity closes this activity and every activity below it in the task that shares
		// its affinity.
		finishAffinity();
	}

	/**
	 * Declining the quit dialog needs no action, so the user stays on the license screen.
	 */
	@Override
	public void onNegative(String note) {

	}
}
