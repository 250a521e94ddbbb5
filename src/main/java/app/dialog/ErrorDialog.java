/*
 * Shows one error dialog at a time for the whole app. newInstance turns a category, sub category
 * and numeric code into a title and message, taken from string resources named in ERROR_MESSAGES
 * or, for categories other than that table's five top-level keys, from caller-supplied
 * ErrorParams, and stores them with the button texts in the fragment arguments. show then adds the
 * fragment from a timer thread once the app is in the foreground. onCreateDialog builds the view
 * from those arguments and gives its buttons a ChoiceDialogController whose actions are this
 * fragment, whose DialogActions methods call the ErrorDialogCallback with the tag from show. The
 * static instance is shared state: newInstance sets it, dismissal or a failed add clears it, and
 * while it is set newInstance returns it unchanged.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import common.log.LogBuilder;
import app.prefs.AppPrefs;
import app.settings.CloudReporter;
import app.util.AppUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.ixtevan.josmartphone.MyApplication;
import jp.co.ixtevan.josmartphone.R;

/**
 * A single shown error dialog, kept in the static instance until it is dismissed or cannot be
 * added; newInstance and show both refuse to create or add a second one while one is live.
 */
public final class ErrorDialog extends androidx.fragment.app.DialogFragment implements ChoiceDialogController.DialogActions {
    /**
     * Receives the outcome of every button path below. newInstance assigns it only when it builds
     * a new instance, and each DialogActions method calls it directly, so it must be set before
     * any button is pressed.
     */
    public ErrorDialogCallback callback;
    /**
     * Set by show before the delayed add and cleared in onDetach. While it is true, further show
     * calls return at once, so the same fragment is not added twice during the 100 ms delay or the
     * foreground wait.
     */
    public boolean attached;
    /**
     * The single live dialog for the process. newInstance builds a new one only while this is
     * null; onDismiss and a failed commit in show reset it to null.
     */
    public static ErrorDialog instance;
    public boolean isErrorShown;
    /**
     * Tag given to show and passed to each callback. It is assigned on the timer thread after the
     * add attempt, so it stays empty until then.
     */
    public String lastTag = "";
    /**
     * Passed to the AlertDialog builder in onCreateDialog, so it has to be assigned before the
     * dialog is created; null leaves the dialog without a cancel callback.
     */
    public DialogInterface.OnCancelListener cancelListener = null;
    public static final String TAG = ErrorDialog.class.getSimpleName();

    /**
     * onPositive is reached from onConfirmed, onNegative from onDismissed and onPositiveClicked
     * from onFaqOpened, each with lastTag.
     */
    public interface ErrorDialogCallback {
        void onPositive(String tag);

        void onNegative(String tag);

        void onPositiveClicked(String tag);
    }

    /**
     * Caller-supplied texts, used only when the category is not one of the five top-level keys of
     * ERROR_MESSAGES. newInstance then copies title, message, positiveButton and negativeButton
     * into the arguments, and a null or empty negativeButton hides the cancel button.
     */
    public static class ErrorParams {
        public String title;
        public String message;
        public String positiveButton;
        public String negativeButton;
        public String faqButton;
        public ChoiceDialogController.DialogType type;
    }

    /**
     * デフォルトで設定するエラーメッセージの定義
     * カテゴリ → サブカテゴリ → エラーコード → 文字列リソース名
     * 8012 ：ハンドリングできない場合のデフォルトのエラー
     */
    public static final Map<String, Map<String, Map<String, Map<String, String>>>> ERROR_MESSAGES = new HashMap<String, Map<String, Map<String, Map<String, String>>>>() {
        {
            // Every leaf map holds string resource names under TITLE and MESSG, which newInstance
            // resolves with getIdentifier at runtime; the TITLE_7 and MESSG_7 keys that some
            // leaves carry are not read in this class. The map is public and mutable, so a put at
            // runtime changes the lookups of every later dialog.
            put("0303", new HashMap<String, Map<String, Map<String, String>>>() {

                {
                    // A null sub category becomes 00000 in newInstance, so such requests land in
                    // this branch when the category exists.
                    put("00000", new HashMap<String, Map<String, String>>() {

                        {
                            put("1", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_wifi_connected");
                                    // An empty MESSG makes newInstance skip the resource lookup
                                    // and pass an empty message.
                                    put("MESSG", "");
                                }
                            });
                            put("2", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_broadcast_failed");
                                    put("MESSG", "");
                                }
                            });
                            put("3", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_retry_regist_7");
                                    put("TITLE_7", "title_retry_regist_7");
                                    put("MESSG", "");
                                }
                            });
                            // Code 99 is also what a code of 0 maps to, because newInstance
                            // replaces 0 with 99 before the lookup.
                            put("99", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_retry_regist_7");
                                    put("TITLE_7", "title_retry_regist_7");
                                    put("MESSG", "");
                                }
                            });

                        }
                    });
                    put("11001", new HashMap<String, Map<String, String>>() {
                        {
                            put("1", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_retry_regist_7");
                                    put("MESSG", "");
                                }
                            });
                            put("2", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_registration_processing");
                                    put("MESSG", "");
                                }
                            });
                            put("3", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_excess");
                                    put("MESSG", "msg_register_error_description_7");
                                    put("MESSG_7", "msg_register_error_description_7");
                                }
                            });
                            put("99", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_retry_regist_7");
                                    put("TITLE_7", "title_retry_regist_7");
                                    put("MESSG", "");
                                }
                            });

                        }
                    });
                    put("11002", new HashMap<String, Map<String, String>>() {
                        {
                            put("1", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_retry_regist_7");
                                    put("TITLE_7", "title_retry_regist_7");
                                    put("MESSG", "");
                                }
                            });
                            put("2", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_retry_regist_7");
                                    put("TITLE_7", "title_retry_regist_7");
                                    put("MESSG", "");
                                }
                            });
                            put("3", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_check_network_7");
                                    put("TITLE_7", "title_check_network_7");
                                    put("MESSG", "");
                                }
                            });
                            put("4", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_eula_failed");
                                    put("MESSG", "");
                                }
                            });
                            put("99", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_retry_regist_7");
                                    put("TITLE_7", "title_retry_regist_7");
                                    put("MESSG", "");
                                }
                            });
                        }
                    });
                }
            });
            put("0301", new HashMap<String, Map<String, Map<String, String>>>() {

                {
                    put("00000", new HashMap<String, Map<String, String>>() {{
                        put("1", new HashMap<String, String>() {
                            {
                                put("TITLE", "title_retry_regist_7");
                                put("TITLE_7", "title_retry_regist_7");
                                put("MESSG", "");
                            }
                        });
                        put("99", new HashMap<String, String>() {
                            {
                                put("TITLE", "title_retry_regist_7");
                                put("TITLE_7", "title_retry_regist_7");
                                put("MESSG", "");
                            }
                        });
                    }});
                    put("11003", new HashMap<String, Map<String, String>>() {
                        {
                            put("1", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_retry_regist_7");
                                    put("TITLE_7", "title_retry_regist_7");
                                    put("MESSG", "");
                                }
                            });
                            put("2", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_auth_failed");
                                    put("MESSG", "msg_auth_failed_7");
                                    put("MESSG_7", "msg_auth_failed_7");
                                }
                            });
                            put("3", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_id_expired");
                                    put("MESSG", "");
                                }
                            });

                        }
                    });
                    put("70002", new HashMap<String, Map<String, String>>() {
                        {
                            put("1", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_incompatible");
                                    put("MESSG", "");
                                }
                            });
                        }
                    });
                    put("71001", new HashMap<String, Map<String, String>>() {
                        {
                            // 451 is the only code under this sub category. newInstance hides the
                            // FAQ button for code 451 in any category, not only here.
                            put("451", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_eula_failed");
                                    put("MESSG", "");
                                }
                            });
                        }
                    });
                }});
            put("0302", new HashMap<String, Map<String, Map<String, String>>>() {

                {
                    put("00000", new HashMap<String, Map<String, String>>() {{
                        put("1", new HashMap<String, String>() {
                            {
                                put("TITLE", "title_retry_regist_7");
                                put("TITLE_7", "title_retry_regist_7");
                                put("MESSG", "");
                            }
                        });
                        put("99", new HashMap<String, String>() {
                            {
                                put("TITLE", "title_retry_regist_7");
                                put("TITLE_7", "title_retry_regist_7");
                                put("MESSG", "");
                            }
                        });
                    }});
                    put("11005", new HashMap<String, Map<String, String>>() {
                        {
                            put("1", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_retry_regist_7");
                                    put("TITLE_7", "title_retry_regist_7");
                                    put("MESSG", "");
                                }
                            });
                            put("2", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_input_over");
                                    put("MESSG", "");

                                }
                            });
                            put("3", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_duplicated_name");
                                    put("MESSG", "msg_duplicated_name");
                                }
                            });
                            put("4", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_eula_failed");
                                    put("MESSG", "");
                                }
                            });

                        }
                    });
                }});
            // Shares the sub categories and codes of the 0303 entry, plus code 50 under 00000.
            // Some titles differ, and no leaf here has the _7 keys.
            put("0304", new HashMap<String, Map<String, Map<String, String>>>() {

                {
                    put("00000", new HashMap<String, Map<String, String>>() {{
                        put("1", new HashMap<String, String>() {
                            {
                                put("TITLE", "title_wifi_connected");
                                put("MESSG", "");

                            }
                        });
                        put("2", new HashMap<String, String>() {
                            {
                                put("TITLE", "title_wifi_connected");
                                put("MESSG", "");
                            }
                        });
                        put("3", new HashMap<String, String>() {
                            {
                                put("TITLE", "title_retry_regist_7");
                                put("MESSG", "");
                            }
                        });
                        put("50", new HashMap<String, String>() {
                            {
                                put("TITLE", "title_wifi_connected");
                                put("MESSG", "");
                            }
                        });
                        put("99", new HashMap<String, String>() {
                            {
                                put("TITLE", "title_retry_regist_7");
                                put("MESSG", "");
                            }
                        });
                    }});
                    put("11001", new HashMap<String, Map<String, String>>() {
                        {
                            put("1", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_retry_regist_7");
                                    put("MESSG", "");
                                }
                            });
                            put("2", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_registration_processing");
                                    put("MESSG", "");
                                }
                            });
                            put("3", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_excess");
                                    put("MESSG", "msg_register_error_description_7");
                                }
                            });
                            put("99", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_retry_regist_7");
                                    put("MESSG", "");
                                }
                            });

                        }
                    });
                    put("11002", new HashMap<String, Map<String, String>>() {
                        {
                            put("1", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_retry_regist_7");
                                    put("MESSG", "");
                                }
                            });
                            put("2", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_retry_regist_7");
                                    put("MESSG", "");
                                }
                            });
                            put("3", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_check_network_7");
                                    put("MESSG", "");
                                }
                            });
                            put("4", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_eula_failed");
                                    put("MESSG", "");
                                }
                            });
                            put("99", new HashMap<String, String>() {
                                {
                                    put("TITLE", "title_retry_regist_7");
                                    put("MESSG", "");
                                }
                            });

                        }
                    });

                }
            });
            //ハンドリングできない場合のデフォルトのエラー
            put("8012", new HashMap<String, Map<String, Map<String, String>>>() {

                {
                    // Every fallback path in newInstance reads 8012, 00000, 99 without a null
                    // check, so this entry has to stay. Category 8012 has no other sub category or
                    // code, so any 8012 request ends on this leaf.
                    put("00000", new HashMap<String, Map<String, String>>() {{
                        put("99", new HashMap<String, String>() {
                            {
                                put("TITLE", "title_retry_regist_7");
                                put("TITLE_7", "title_retry_regist_7");
                                put("MESSG", "");
                            }
                        });
                    }});
                }
            });

        }
    };

    /**
     * Called back for the FAQ choice. It reports onPositiveClicked with lastTag and then
     * dismisses, which runs onDismiss and frees the static instance for the next error.
     */
    @Override
    public void onFaqOpened() {
        callback.onPositiveClicked(lastTag);
        dismiss();
    }

    /**
     * Called back for the cancel choice. It reports onNegative with lastTag before dismissing.
     */
    @Override
    public void onDismissed() {
        callback.onNegative(lastTag);
        dismiss();
    }

    /**
     * Called back for the OK choice. It reports onPositive with lastTag before dismissing.
     */
    @Override
    public void onConfirmed() {
        callback.onPositive(lastTag);
        dismiss();
    }


    /**
     * When an instance is live, returns it unchanged and ignores every argument, including the new
     * callback; otherwise it builds one. Worked case: ("0302", "11005", 3) finds
     * title_duplicated_name and msg_duplicated_name and resolves both as resources. Because
     * 0302-11005 code 3 is in the no-FAQ list, it adds no FAQ button and reports nothing.
     */
    static public ErrorDialog newInstance(ErrorDialog.ErrorParams errorParams, String category, String subCategory, int code, ErrorDialogCallback callback) {

        if (instance == null) {

            instance = new ErrorDialog();
            Bundle args = new Bundle();
            //エラー定義

            String mCategory;
            // A null category and a null sub category default to the 8012 and 00000 pair that the
            // fallback entry uses.
            if (category == null) {
                mCategory = "8012";
            } else {
                mCategory = category;
            }
            String mSubCategory;
            if (subCategory == null) {
                mSubCategory = "00000";
            } else {
                mSubCategory = subCategory;
            }
            int mCode;
            // The literal 00000 is an octal zero, so only a code of 0 is replaced with 99. Codes
            // such as 5 or -1 keep their value and are looked up as their decimal text.
            if (code == 00000) {
                mCode = 99;
            } else {
                mCode = code;
            }

            Map<String, String> errors;
            String reCategory;
            String reSubCategory;
            String MESSG;
            String TITLE;

            // Unknown category, sub category or code falls back to the default 8012 entry
            if (!ERROR_MESSAGES.containsKey(mCategory)) {
                reCategory = "8012";
                reSubCategory = "00000";
                errors = ERROR_MESSAGES.get(reCategory).get(reSubCategory).get("99");
                TITLE = errors.get("TITLE");
                MESSG = errors.get("MESSG");
            } else {

                // An unknown category, sub category or code at any level ends on the same 8012,
                // 00000, 99 leaf, so its TITLE and MESSG are the only fallback texts.
                Map<String, Map<String, Map<String, String>>> errorSubCategory = ERROR_MESSAGES.get(mCategory);
                if (!errorSubCategory.containsKey(mSubCategory)) {
                    reCategory = "8012";
                    reSubCategory = "00000";
                    errors = ERROR_MESSAGES.get(reCategory).get(reSubCategory).get("99");
                    TITLE = errors.get("TITLE");
                    MESSG = errors.get("MESSG");
                } else {
                    Map<String, Map<String, String>> errorCode = errorSubCategory.get(mSubCategory);
                    // The code is matched as decimal text, so 3 looks up "3". A known category and
                    // sub category with a missing code still ends on the 8012 default: 0301,
                    // 70002, code 2 falls back because only "1" exists there.
                    if (!errorCode.containsKey(mCode + "")) {
                        reCategory = "8012";
                        reSubCategory = "00000";
                        errors = ERROR_MESSAGES.get(reCategory).get(reSubCategory).get("99");
                        TITLE = errors.get("TITLE");
                        MESSG = errors.get("MESSG");
                    } else {
                        reCategory = mCategory;
                        reSubCategory = mSubCategory;
                        errors = ERROR_MESSAGES.get(reCategory).get(reSubCategory).get(mCode + "");
                        TITLE = errors.get("TITLE");
                        MESSG = errors.get("MESSG");
                    }
                }
            }

            // The log text uses the requested values after the null defaults, not the fallback
            // ones. For 0301, 99999, 5 it appends category, "-", sub category, "(", code and ")"
            // in that order, even though the 8012 title is shown.
            String logDescription = LogBuilder.append(mCategory, "-");
            logDescription = LogBuilder.append(logDescription, mSubCategory);
            logDescription = LogBuilder.append(logDescription, "(");
            logDescription = LogBuilder.append(logDescription, mCode + "");
            logDescription = LogBuilder.append(logDescription, ")");

            // Any other category takes its texts from errorParams, which must then be non-null.
            // The table lookup above still ran, but its TITLE and MESSG are not used in this
            // branch.
            if (!mCategory.equals("0301") && !mCategory.equals("0302") && !mCategory.equals("0303") && !mCategory.equals("0304") && !mCategory.equals("8012")) {
                args.putString("title", errorParams.title);
                args.putString("message", errorParams.message);
                args.putString("posibutton", errorParams.positiveButton);
                args.putString("negaButton", errorParams.negativeButton);
            } else {
                Context context = MyApplication.instance;
                // getIdentifier turns the resource name into an id in the app package and returns
                // 0 when no string of that name exists, so a renamed resource only shows up at
                // runtime.
                int titleRegCode = context.getResources().getIdentifier(TITLE, "string", context.getPackageName());
                String title = AppUtils.getLocalizedString(context, titleRegCode);
                String message = "";
                if (!MESSG.equals("")) {
                    int messRegCode = context.getResources().getIdentifier(MESSG, "string", context.getPackageName());
                    message = AppUtils.getLocalizedString(context, messRegCode);
                }
                args.putString("title", title);
                args.putString("message", message);
                // Apply the app locale for the button title
                Resources res = context.getResources();
                Configuration newConfig = res.getConfiguration();
                // Reads the language preference, with en as the default, and applies it both as
                // the process-wide default Locale and as the configuration of the application
                // resources. Title and message were fetched before this change, so only btn_ok is
                // read under the new locale.
                String langCode = AppPrefs.instance.getPref("language", "en").toString();
                Locale locale = new Locale(langCode);
                Locale.setDefault(locale);
                newConfig.setLocale(locale);
                res.updateConfiguration(newConfig, null);
                args.putString("posibutton", context.getString(R.string.btn_ok));
                // An empty negative text makes onCreateDialog hide the cancel button, so
                // resource-based dialogs show OK and possibly FAQ.
                args.putString("negaButton", "");
            }
            //0301-11003 エラーコード2or3、0301-70002 エラーコード1、0302-11005 エラーコード2、3、4、0303-11001 excess(エラーコード2、3)、0303-11002 エラーコード2、3、4、0304-11001 excess（エラーコード2、3）、0304-11002（エラーコード2、3、4）、エラーコード451に関しては、Faqボタンを表示しない
            if (mCategory.equals("0301") && mSubCategory.equals("11003") && ((mCode + "").equals("2") || (mCode + "").equals("3")) ||
                    mCategory.equals("0301") && mSubCategory.equals("70002") && (mCode + "").equals("1") ||
                    mCategory.equals("0302") && mSubCategory.equals("11005") && ((mCode + "").equals("2") || (mCode + "").equals("3") || (mCode + "").equals("4")) ||
                    mCategory.equals("0303") && mSubCategory.equals("11001") && ((mCode + "").equals("2") || (mCode + "").equals("3")) ||
                    mCategory.equals("0303") && mSubCategory.equals("11002") && ((mCode + "").equals("2") || (mCode + "").equals("3") || (mCode + "").equals("4")) ||
                    mCategory.equals("0304") && mSubCategory.equals("11001") && ((mCode + "").equals("2") || (mCode + "").equals("3")) ||
                    mCategory.equals("0304") && mSubCategory.equals("11002") && ((mCode + "").equals("2") || (mCode + "").equals("3") || (mCode + "").equals("4")) ||
                    (mCode + "").equals("451")

            ) {

            } else {
                // The no-FAQ list is checked against the requested codes, not the fallback ones.
                // This is the only path that adds the FAQ text and the only one that reports to
                // CloudReporter, so errors in that list are not reported.
                args.putString("faqButton", "FAQ");
                CloudReporter.reportException(new Exception(logDescription));
            }
            // Arguments and callback are set only on a newly built instance. onCreateDialog reads
            // every text from these arguments.
            instance.setArguments(args);
            instance.callback = callback;
        }
        return instance;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keep the dialog open on a touch outside.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A key absent from the arguments comes back null, and null hides the matching button or
        // message below. faqButton is absent whenever newInstance matched its no-FAQ list.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String positiveText = getArguments().getString("posibutton");
        String negativeText = getArguments().getString("negaButton");
        String faqText = getArguments().getString("faqButton");

        ChoiceDialogController.DialogType type = ChoiceDialogController.DialogType.ERROR;
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        ChoiceDialogController dialogController = new ChoiceDialogController(getContext());
        // The controller gets this fragment as its DialogActions and the ERROR type, with
        // selectedIndex -1 and no prefKey, so the switch below takes the ERROR branch.
        dialogController.actions = this;
        dialogController.selectedIndex = -1;
        dialogController.dialogType = type;
        dialogController.prefKey = null;

        // create the views and controls
        LayoutInflater inflater = (LayoutInflater) dialogController.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog, null, false);
        TextView titleTV = dialogView.findViewById(R.id.dialogTitle);
        titleTV.setText(title);

        TextView messageTV = dialogView.findViewById(R.id.dialogMessage);
        ListView listView = dialogView.findViewById(R.id.listView);

        /** FAQ ボタン **/
        Button faqButton = dialogView.findViewById(R.id.dialogFAQButton);
        // The FAQ button is shown only when newInstance stored its text.
        if (faqText != null) {
            faqButton.setText(faqText);
            faqButton.setOnClickListener(new FaqClickListener(dialogController));
        } else {
            faqButton.setVisibility(View.GONE);
        }
        /** OK ボタン **/
        Button okButton = dialogView.findViewById(R.id.dialogOKButton);
        // The resource branch of newInstance always stores btn_ok here. With errorParams, a null
        // positiveButton hides OK.
        if (positiveText != null) {
            okButton.setText(positiveText);
            okButton.setOnClickListener(new SecondaryConfirmClickListener(dialogController));
        } else {
            okButton.setVisibility(View.GONE);
        }
        /** Cancel ボタン **/
        Button cancelButton = dialogView.findViewById(R.id.dialogCancelButton);

        // The cancel button appears only for a non-null, non-empty text. Resource-based dialogs
        // pass an empty text, so only errorParams callers can get it.
        if (negativeText != null) {
            if (!negativeText.equals("")) {
                cancelButton.setText(negativeText);
                cancelButton.setOnClickListener(new DismissClickListener(dialogController));
            } else {
                cancelButton.setVisibility(View.GONE);
            }
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // check the severity of the request
        switch (dialogController.dialogType) {
            case ERROR:
                // show the message text and hide the list
                if (message != null) {
                    messageTV.setVisibility(View.VISIBLE);
                    messageTV.setText(message);
                } else
                    messageTV.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                break;
        }
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setOnCancelListener(cancelListener);
        // Consume the back key so it does not close the dialog
        DialogInterface.OnKeyListener onKey = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only KEYCODE_BACK is consumed by returning true. Every other key returns false
                // and keeps its default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        };
        alertDialogBuilder.setOnKeyListener(onKey);
        return alertDialogBuilder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing attached lets show act on this object again after it leaves its host.
        attached = false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Freeing the static slot lets the next newInstance build a fresh dialog with new
        // arguments and a new callback. Until then, every newInstance call returns this one.
        instance = null;
    }

    /**
     * Adds the dialog from a timer thread after 100 ms, polling every 500 ms until the app is in
     * the foreground; that loop has no time limit. A commit that fails with IllegalStateException
     * is reported and not retried, and the dialog is not shown; the instance is cleared, so the
     * next error dialog is built and shown.
     */
    @Override
    public void show(androidx.fragment.app.FragmentManager manager, final String tag) {
        // Acts on the static instance, not on this. It returns when nothing is built or an add is
        // already pending or done, and because attached is set before the timer starts, a second
        // call during the wait returns here.
        if (instance == null || instance.attached == true) return;
        else
            instance.attached = true;
        // A new Timer is created on every call and cancelled once its task has run.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // wait until the app is in the foreground before adding the dialog
                while(!MyApplication.isInForeground()){
                    try {
                        // The poll runs on the Timer's own thread, so the caller of show is not
                        // blocked. An interrupt is reported and the loop keeps polling.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        CloudReporter.reportException(e);
                    }
                }
                try {
                    // The transaction is begun and committed from the timer thread. A commit made
                    // after the host has saved its state throws IllegalStateException, which lands
                    // in the catch below.
                    androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(instance, tag);
                    transaction.commit();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    CloudReporter.reportException(e);
                    instance = null;
                }

                // Assigned even when the commit failed, and only after the add was queued, so a
                // callback fired before this line would see the previous tag.
                lastTag = tag;
                timer.cancel();
            }
        };
        timer.schedule(task, 100);
    }
}
