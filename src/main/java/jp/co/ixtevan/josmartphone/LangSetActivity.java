/*
 * Shows a list of six languages, saves the confirmed choice in the "language" preference, and
 * during first-run setup moves on to the agreement or license screen. initLayout builds the list
 * and marks the saved language. A tap on a row or on its radio button goes through
 * confirmLanguageChange, which records previousIndex and selectedIndex and opens a
 * "CHANGE_LANGUAGE" confirmation dialog. onPositive saves the choice with applyLanguage and
 * rebuilds the layout, while onNegative restores the earlier choice or clears every check. Leaving
 * once setup is complete sends an empty message to the static resultHandler, if one is set.
 */
package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.util.AppUtils;

import app.dialog.ChoiceDialogController;
import app.dialog.MenuListItem;
import app.dialog.MessageDialog;
import app.dialog.TypefaceCache;
import app.prefs.AppPrefs;
import app.util.LocaleHelper;

import java.util.ArrayList;

/**
 * 言語設定アクティビティクラス
 *
 */
public class LangSetActivity extends app.dialog.VersionErrorActivity implements MessageDialog.ClickListener{

    public static final String TAG = LangSetActivity.class.getSimpleName();
    /**
     * One item per entry of langCodes, in the same order, so a row position, an index into
     * langCodes and an adapter position are the same number.
     */
    public ArrayList<MenuListItem> langItems;
    public LangAdapter langAdapter;
    /**
     * Index into langCodes of the current choice; it is set from the preference in initLayout,
     * replaced on each tap and restored from "mPos" after the activity is recreated.
     */
    public int selectedIndex;
    /**
     * Choice held before the last tap, which onNegative uses to roll back.
     */
    public int previousIndex;
    /**
     * First visible row, captured on each tap, so the list rebuilt by initLayout scrolls back to
     * it; 0 on a fresh start.
     */
    public int listScrollPosition = 0;
    //画面終了時の通知用ハンドラ
    public static Handler resultHandler = null;
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale so resources load in the chosen language
        // from the start.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
    }
    /**
     * onCreate
     */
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
        //設定未完了時のみ
        if(! AppPrefs.instance.isSetupComplete()) {
            //言語設定を削除
            AppPrefs.instance.removePref("language");
        }
        // During first-run setup the preference was just removed, so getPref falls back to the
        // default language and isComplete is false, leaving every row unchecked.
        initLayout(this, AppPrefs.instance.isSetupComplete());
    }
    /**
     * 中断状態からの復帰処理
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the restored index overrides the one initLayout read from the
        // preference.
        selectedIndex = savedInstanceState.getInt("mPos");
    }
    /**
     * 中断処理
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending choice across recreation under the same key that
        // onRestoreInstanceState reads.
        outState.putInt("mPos", selectedIndex);
    }

    /**
     * レイアウト初期化処理
     *
     * @param context
     *            コンテキスト
     */
    public final void initLayout(Context context, boolean isComplete) {
        /* View のセット */
        setContentView(R.layout.activity_langset);
        androidx.appcompat.app.ActionBar actionBar;

        actionBar = getSupportActionBar();
        String title = AppUtils.getString(getApplicationContext(), R.string.title_setting_language);
        // The home button is enabled only after setup is complete; the up indicator flag is set
        // either way.
        boolean back = AppPrefs.instance.isSetupComplete();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        // Replaces the display flags with custom-view only, so the title comes from the inflated
        // layout below.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        if (back) {
            actionBar.setHomeButtonEnabled(true);
        }

        LayoutInflater inflator = LayoutInflater.from(context);

        View customActionBarView =
                inflator.inflate(R.layout.actionbar, null);

        TextView view = ((TextView) customActionBarView.findViewById(R.id.actionbar_title));
        view.setTypeface(TypefaceCache.InstanceHolder.INSTANCE.getTypeface(context, "APN_RodinLatin-M.ttf"));
        view.setText(title);
        actionBar.setCustomView(customActionBarView);

        /* 初期的に設定されている言語に合わせて、対応する項目にチェックを入れる */
        String langCode = (String) AppPrefs.instance.getPref("language", LocaleHelper.getSupportedLanguage());
        // No break, and there is no reset when nothing matches, so selectedIndex keeps its earlier
        // value (0 on first creation); a saved "es" gives 3.
        for (int i=0; i<langCodes.length; i++) {
            if(langCodes[i].equals(langCode)) {
                selectedIndex = i;
            }
        }

        /* ListViewを表示する */
        ListView listView = (ListView) findViewById(R.id.listView);
        // Labels must follow the order of langCodes, since row i is saved as langCodes[i].
        String[] langs = {
                AppUtils.getString(this, R.string.value_en),
                AppUtils.getString(this, R.string.value_fr),
                AppUtils.getString(this, R.string.value_nl),
                AppUtils.getString(this, R.string.value_es),
                AppUtils.getString(this, R.string.value_de),
                AppUtils.getString(this, R.string.value_it)
        };

        langItems = new ArrayList<>();
        MenuListItem item;
        for (int i=0; i<langs.length; i++) {
            item = new MenuListItem();
            item.title = langs[i];
            // A row starts checked only once setup is complete, so a first-run user sees no
            // preselected language.
            if (langCode.equals(langCodes[i]) && isComplete == true) {
                item.checked = true;
            }
            langItems.add(item);
        }
        langAdapter = new LangAdapter(context);
        listView.setAdapter(langAdapter);

        // Row taps and radio taps both go to confirmLanguageChange.
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                confirmLanguageChange(LangSetActivity.this, position);
            }
        });
        // Restores the scroll position recorded at the last tap after onPositive reruns
        // initLayout.
        listView.setSelection(listScrollPosition);

    }

    /**
     * The order must match the langs labels built in initLayout.
     */
    public String[] langCodes = {
          "en"
        , "fr"
        , "nl"
        , "es"
        , "de"
        , "it"
    };

    /**
     * Makes index the only checked item, saves its code and redraws; index must be within 0..5.
     */
    public final void applyLanguage(int index) {
        for (int i=0; i<langAdapter.getCount(); i++) {
            if (i == index) {
                langAdapter.getItemAt(i).checked = true;
            } else {
                langAdapter.getItemAt(i).checked = false;
            }
        }
        AppPrefs.instance.setPref("language", langCodes[index]);
        langAdapter.notifyDataSetChanged();
    }

    /**
     * 言語変更の確認ダイアログを表示する
     */
    public static void confirmLanguageChange(LangSetActivity self, int position) {
        MessageDialog dialog;
        MessageDialog.Params dialogParams;
        //言語の再設定フラグ
        boolean isSameChoice = false;

        // Taken before selectedIndex changes so onNegative can roll back. After setup a tap on the
        // row already chosen opens no dialog, but during setup every tap does, even on the same
        // row.
        self.previousIndex = self.selectedIndex;
        //設定完了時のみ
        if(AppPrefs.instance.isSetupComplete()) {
            //同一ボタンのクリック
            if (position == self.selectedIndex) {
                isSameChoice = true;
            }
        }
        //初期設定時・言語設定変更時
        if(!isSameChoice) {
            // Recorded before confirmation; onPositive applies it and onNegative may revert it.
            self.selectedIndex = position;
            // 確認ダイアログの表示
            dialogParams = new MessageDialog.Params();
            dialogParams.title =
                    AppUtils.getString(self.getApplicationContext(), R.string.title_change_language);
            dialogParams.message =
                    AppUtils.getString(self.getApplicationContext(), R.string.msg_change_language);
            dialogParams.okText =
                    AppUtils.getString(self.getApplicationContext(), R.string.btn_ok);
            dialogParams.cancelText =
                    AppUtils.getString(self.getApplicationContext(), R.string.btn_cancel);

            // The activity receives OK and Cancel through onPositive and onNegative, which tell
            // this dialog apart by its "CHANGE_LANGUAGE" tag.
            dialogParams.callback = self;
            dialogParams.layoutMode = ChoiceDialogController.DialogType.NORMAL;
            dialog = MessageDialog.newInstance(dialogParams);
            //表示
            dialog.show(self.getSupportFragmentManager(), "CHANGE_LANGUAGE");
        }
        // Read after every tap, including a repeat tap that opens no dialog.
        self.listScrollPosition = ((ListView) self.findViewById(R.id.listView)).getFirstVisiblePosition();
    }
    /*
     * ダイアログの「OK」が押下されたときの処理
     * 引数・・・dialogName
     */
    @Override
    public void onPositive(String dialogName) {
        Context context;

        //「言語変更」時
        if(dialogName.equals("CHANGE_LANGUAGE")) {
            //選択された言語へ変更
            applyLanguage(selectedIndex);

            // Rebuilds the content view so the labels and checks follow the new preference; true
            // marks the saved language even during setup.
            initLayout(this, true);
            //初期設定が完了したか否か
            if(! AppPrefs.instance.isSetupComplete()) {
                Intent in;
                context = getApplicationContext();
                //同意状態の確認
                boolean agreement =
                        (boolean)AppPrefs.instance.getPref("agreement", false);

                //同意完了時
                if(agreement) {
                    in = new Intent(context, EulaConfActivity.class);
                }
                else {
                    //Intent先の設定（ライセンス画面へ）
                    in = new Intent(context, InitLicenseActivity.class);

                }
                // The next screen depends on the "agreement" preference: true goes to
                // EulaConfActivity, false to InitLicenseActivity.
                startActivity(in);
                // Removes the language screen so it is not kept behind the next setup step.
                finish();
            }
        }
        else if(dialogName.equals("QUIT_APP")) {
            // Closes this activity and every activity below it in the task.
            finishAffinity();
        }
    }

    /*
     * ダイアログの「NO」が押下されたときの処理（チェックを外す）
     * 引数・・・dialogName
     */
    @Override
    public void onNegative(String dialogName) {

        if(dialogName.equals("CHANGE_LANGUAGE")) {
            //初期設定完了時のみ
            if(AppPrefs.instance.isSetupComplete()) {
                //選択間を最後に選択された言語に戻す
                selectedIndex = previousIndex;
                // Writes the earlier code back to the preference and moves the check back to its
                // row.
                applyLanguage(selectedIndex);
            }
            else {
                //全てのラジオボタンを未選択とする
                for (int i = 0; i < langAdapter.getCount(); i++) {
                    // A radio tap checks its button visually, so every item is cleared and redrawn
                    // to return to the unchecked first-run state.
                    langAdapter.getItemAt(i).checked = false;
                }
                langAdapter.notifyDataSetChanged();
            }
        }
        return;
    }

    /**
     * 「終了」が押下されたときの処理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        MessageDialog dialog;
        MessageDialog.Params dialogParams;
        // After setup, Back closes the screen and notifies; during setup it is held back and a
        // quit dialog appears instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //初期設定が完了したか否か
            if(AppPrefs.instance.isSetupComplete()) {
                finish();
                //結果を送信
                if(resultHandler != null) {
                    // The message carries no data; a receiver learns only that the screen closed.
                    Message msg = Message.obtain();
                    resultHandler.sendMessage(msg);
                }
                return super.onKeyDown(keyCode, event);
            }
            //終了ボタン処理のみ
            dialogParams = new MessageDialog.Params();
            dialogParams.title =
                    AppUtils.getString(getApplicationContext(), R.string.title_quit_app);
            dialogParams.message =
                    AppUtils.getString(getApplicationContext(), R.string.msg_quit_app);
            dialogParams.okText =
                    AppUtils.getString(getApplicationContext(), R.string.btn_ok);

            dialogParams.callback = this;
            dialogParams.layoutMode = ChoiceDialogController.DialogType.NORMAL;
            dialog = MessageDialog.newInstance(dialogParams);
            //表示
            dialog.show(getSupportFragmentManager(), "QUIT_APP");
            // Returning false without calling super keeps Back from closing the activity during
            // setup.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * Actionbar内のタップ状態を取得
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The same close-and-notify as Back after setup, without the setup check.
                finish();
                //結果を送信
                if(resultHandler != null) {
                    Message msg = Message.obtain();
                    resultHandler.sendMessage(msg);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the outer langItems directly, so changes to item.checked show after
     * notifyDataSetChanged.
     */
    public class LangAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public LangAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public MenuListItem getItemAt(int position) {
            return langItems.get(position);
        }

        @Override
        public int getCount() {
            return langItems.size();
        }

        @Override
        public Object getItem(int position) {
            return langItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View v = view;
            // Recycled rows are reused, and the text, the check and the listener are set again on
            // every call, so a recycled row never shows a stale state.
            if (v == null) {
                v = inflater.inflate(R.layout.list_two_lines, parent, false);
            }

            MenuListItem item = langItems.get(position);

            final TextView title = (TextView) v.findViewById(R.id.text);
            title.setText(item.title);

            RadioButton radio = (RadioButton) v.findViewById(R.id.radioButton);

            radio.setChecked(item.checked);

            // A radio button tap does not pass through the list's item click, so it needs its own
            // path to the same confirmation.
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmLanguageChange(LangSetActivity.this, position);
                }
            });

            return v;
        }
    }
}
