/*
 * A list preference that shows its stored value as the summary, styles its title and summary, and
 * opens a MessageDialog in place of the stock list dialog. Each instance registers itself as
 * ChoiceDialogController.preferenceHost when constructed. openSettingFragment refreshes the
 * summary and then rebuilds the settings screen through the static activityRef.
 */
package jp.co.ixtevan.josmartphone;

import android.app.Activity;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.dialog.ChoiceDialogController;
import app.dialog.MessageDialog;
import app.dialog.TypefaceCache;
import app.prefs.AppPrefs;

public class CustomListPreference extends ListPreference implements ChoiceDialogController.PreferenceHost {
	public TextView summaryView;
	/**
	 * Static and shared by every instance; openSettingFragment casts it to SettingActivity, so it
	 * must hold one.
	 */
	public static SettingsHost activityRef;
	/**
	 * Holds the dialog opened by the most recent click; each click replaces it.
	 */
	public static MessageDialog listDialog;

	public interface SettingsHost {
	}

	public CustomListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Overwrites any earlier host, so the last preference constructed is the one registered.
		ChoiceDialogController.preferenceHost = this;
	}

	public CustomListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		ChoiceDialogController.preferenceHost = this;
	}

	public CustomListPreference(Context context) {
		super(context);
		ChoiceDialogController.preferenceHost = this;
	}

	public void openSettingFragment() {
		// Needs summaryView from an earlier onBindView, or this call fails on null. The content
		// area then gets a fresh SettingsFragment.
		updateSummary();
		Activity activity = (SettingActivity) activityRef;
		SettingActivity.SettingsFragment fragment = new SettingActivity.SettingsFragment();
		activity.getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	/**
	 * Both slider keys map to SLIDER, intercom_sound to RINGTONE, date_format to DATEFORMAT, and
	 * any other key to SETTING; getKey must not be null.
	 */
	public final ChoiceDialogController.DialogType getSettingType() {
		ChoiceDialogController.DialogType type = ChoiceDialogController.DialogType.SETTING;

		if (getKey().equals("intercom_sound")) {
			type = ChoiceDialogController.DialogType.RINGTONE;
		}
		if (getKey().equals("slider_unlock")) {
			type = ChoiceDialogController.DialogType.SLIDER;
		}
		if (getKey().equals("slider_option")) {
			type = ChoiceDialogController.DialogType.SLIDER;
		}
		if (getKey().equals("date_format")) {
			type = ChoiceDialogController.DialogType.DATEFORMAT;
		}
		return type;
	}

	public final void updateSummary() {
		CharSequence[] entries = getEntries();
		String summary = "";
		// DialogType ごとに、真偽値設定か選択番号設定かを切り替える
		switch (getSettingType()) {
			case SETTING:
				// Boolean settings default to true; true shows entries[0] and false shows
				// entries[1], so there must be at least two entries.
				summary = (boolean) AppPrefs.instance.getPref(getKey(), true)?entries[0].toString():entries[1].toString();
				break;
			case RINGTONE:
				// Index settings store a position that defaults to 0; a stored 2 shows entries[2],
				// and a value past the end of entries throws.
				summary = entries[(int) AppPrefs.instance.getPref(getKey(), 0)].toString();
				break;
			case SLIDER:
				summary = (boolean) AppPrefs.instance.getPref(getKey(), true)?entries[0].toString():entries[1].toString();
				break;
			case DATEFORMAT:
				summary = entries[(int) AppPrefs.instance.getPref(getKey(), 0)].toString();
				break;
			default:
				break;
		}
		summaryView.setText(summary);
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		// Kept so that updateSummary, and openSettingFragment through it, can rewrite the summary
		// after binding.
		summaryView = (TextView) view.findViewById(android.R.id.summary);
		titleView.setTypeface(TypefaceCache.InstanceHolder.INSTANCE.getTypeface(getContext(), "APN_RodinLatin-M.ttf"));
		summaryView.setTypeface(TypefaceCache.InstanceHolder.INSTANCE.getTypeface(getContext(), "APN_RodinLatin-M.ttf"));
		titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
		summaryView.setTextColor(getContext().getColor(R.color.gray120));
		updateSummary();
	}

	@Override
	public void onClick() {
		MessageDialog.Params params = new MessageDialog.Params();
		params.title = getTitle().toString();
		params.items = getEntries();
		params.okText = getContext().getString(R.string.btn_ok);
		params.cancelText = getContext().getString(R.string.btn_cancel);
		params.layoutMode = getSettingType();
		params.note = getKey();

		// The preference key travels in note. The dialog is shown on
		// MyApplication.settingsFragmentManager, which must be non-null when the click happens.
		listDialog = MessageDialog.newInstance(params);
		listDialog.show(MyApplication.settingsFragmentManager, "LIST_PREF");
	}
}
