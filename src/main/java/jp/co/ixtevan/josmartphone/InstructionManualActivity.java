/*
 * Offers three links (the manual, the home page and the FAQ), each opening a URL from a string
 * resource through an ACTION_VIEW intent. The back key and the action bar's up button follow one
 * rule. When the intent carries flagFAQ set to true, MenuActivity is started with CLEAR_TOP and
 * SINGLE_TOP; otherwise this screen finishes.
 */
package jp.co.ixtevan.josmartphone;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.TypefaceCache;
import app.util.LocaleHelper;

public class InstructionManualActivity extends AppCompatActivity {


    /**
     * {@inheritDoc}
     */
    @Override
    public void attachBaseContext(Context base) {
        // Wraps the base context with the saved locale, so the title and the link URLs read from
        // string resources follow that locale.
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

		setContentView(R.layout.activity_instruction_manual);
        // アクションバー設定
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        String title = null;
        title = getString(R.string.title_instruction_manual);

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

        Button buttonManual = (Button) findViewById(R.id.buttonManual);
        // The underline flag is OR-ed into the button's current paint flags, so flags it already
        // has are kept.
        buttonManual.setPaintFlags(buttonManual.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        buttonManual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is read from resources at each click and handed to whatever app handles
				// ACTION_VIEW for it.
				Uri uri = Uri.parse(getString(R.string.manual_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
        });

        Button buttonHomePage = (Button) findViewById(R.id.buttonHomePage);
        buttonHomePage.setPaintFlags(buttonHomePage.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        buttonHomePage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getString(R.string.homepage_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
        });

        Button buttonFAQ = (Button) findViewById(R.id.buttonFAQ);
        buttonFAQ.setPaintFlags(buttonFAQ.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        buttonFAQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(getString(R.string.faq_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
        });
	}
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (KeyEvent.KEYCODE_BACK == keyCode) {
    		// Comparing with != false is the same as testing for true; a missing extra counts as
    		// false and leads to finish.
    		if (getIntent().getBooleanExtra("flagFAQ", false) != false) {
                Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
                // With both flags set, a MenuActivity already in the task is kept and receives
                // this intent through onNewIntent, and the activities above it, this one included,
                // are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
			} else {
				finish();
			}
    		// Returning true consumes the key in both branches, so super never sees this back
    		// press.
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home: // 戻る
    		// Same rule as the back key: flagFAQ decides between returning to MenuActivity and
    		// finishing.
    		if (getIntent().getBooleanExtra("flagFAQ", false) != false) {
                Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
			}
    		else
			{
    			finish();
			}
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        // Returning true marks up as handled; any other item was already passed to the superclass.
        return true;
    }
}
