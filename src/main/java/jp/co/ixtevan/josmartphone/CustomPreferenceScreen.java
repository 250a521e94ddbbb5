/*
 * A plain preference row that applies the cached typeface and a black color to its title on every
 * bind. Only the row whose title equals the localized item_language string also gets a styled
 * summary. That summary names the language stored under the "language" preference.
 */
package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import app.dialog.TypefaceCache;
import app.settings.CloudReporter;
import app.prefs.AppPrefs;

public class CustomPreferenceScreen extends Preference {
    /**
     * Stays null until a row titled with the language label has been bound.
     */
    public TextView summaryView;

    public CustomPreferenceScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceScreen(Context context) {
        super(context);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTypeface(TypefaceCache.InstanceHolder.INSTANCE.getTypeface(getContext(), "APN_RodinLatin-M.ttf"));
        titleView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.black));

        // The row is recognised by its displayed title rather than its key, so the match uses the
        // current locale's string.
        if (getTitle().equals(AppUtils.getString(getContext(), R.string.item_language))) {
            summaryView = (TextView) view.findViewById(android.R.id.summary);
            summaryView.setTypeface(TypefaceCache.InstanceHolder.INSTANCE.getTypeface(getContext(), "APN_RodinLatin-M.ttf"));
            summaryView.setTextColor(view.getContext().getColor(R.color.gray120));
            String lang = "";
            try {
                // Defaults to "en". If reading or casting the value throws, lang keeps its initial
                // value and the switch falls through to the English label.
                lang = (String) AppPrefs.instance.getPref("language", "en");
            }catch (Exception e){
                e.printStackTrace();
                CloudReporter.reportException(e);
            }
            String summary = "";
            // fr, nl, es, de and it get their own labels; en and any other code show the English
            // label.
            switch (lang) {
                case "fr":
                    summary = AppUtils.getString(getContext(), R.string.value_fr);
                    break;
                case "nl":
                    summary = AppUtils.getString(getContext(), R.string.value_nl);
                    break;
                case "es":
                    summary = AppUtils.getString(getContext(), R.string.value_es);
                    break;
                case "de":
                    summary = AppUtils.getString(getContext(), R.string.value_de);
                    break;
                case "it":
                    summary = AppUtils.getString(getContext(), R.string.value_it);
                    break;
                case "en":
                default:
                    summary = AppUtils.getString(getContext(), R.string.value_en);
                    break;
            }
            summaryView.setText(summary);
        }
    }
}
