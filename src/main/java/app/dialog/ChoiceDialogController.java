/*
 * Drives a single-choice list dialog whose tap handling depends on the DialogType held in
 * dialogType. setupList builds one MenuListItem per entry, pre-checks the stored choice from
 * AppPrefs, and routes row and radio taps to onItemSelected. onItemSelected checks exactly one row
 * and then, by type, saves a preference, schedules a delayed dismiss or plays a ringtone preview.
 * confirm and dismiss close the dialog; both clear the background-start preference when
 * backgroundCheck is ticked, then notify actions. context, dialogType, prefKey and actions must be
 * set before setupList and the click handlers run.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import app.prefs.AppPrefs;
import app.push.PushController;
import app.util.RingtoneIds;
import jp.co.ixtevan.josmartphone.CustomListPreference;
import jp.co.ixtevan.josmartphone.R;

/**
 * Controller for list-style choice dialogs whose behaviour depends on {@link DialogType}.
 */
public final class ChoiceDialogController {

    public interface ActionCallback {
    }

    public interface PreferenceHost {
    }

    public enum DialogType {
        NORMAL, ERROR, SETTING, RINGTONE, PLAY_MSG, SLIDER, DATEFORMAT
    }

    public interface DialogActions {
        void onConfirmed();
        void onDismissed();
        void onFaqOpened();
    }

    /**
     * Shared by every controller; confirm (for RINGTONE) and DismissRunnable cast it to
     * CustomListPreference, so it must hold one before those paths run.
     */
    public static PreferenceHost preferenceHost;
    /**
     * Rows built by setupList and read directly by ItemAdapter; each row's checked flag is the
     * radio state the list shows.
     */
    public ArrayList<MenuListItem> items;
    public Context context;
    public ItemAdapter adapter;
    public DialogType dialogType;
    public DialogActions actions;
    public MediaPlayer player;
    public String prefKey;
    /**
     * Row last tapped, assigned before onItemSelected runs; confirm skips saving the ringtone when
     * it is -1.
     */
    public int selectedIndex;
    /**
     * Row-indexed strings from R.array.value_bool; SETTING and SLIDER turn the tapped row's entry
     * into a Boolean, which is true only for "true" in any letter case.
     */
    public String[] boolValues;
    /**
     * Optional; when present and ticked at confirm or dismiss, START_ACTIVITY_IN_BACK_GROUND_CHECK
     * is stored as false.
     */
    public CheckBox backgroundCheck = null;
    /**
     * Only tested for null: PLAY_MSG sends its command only when this is set.
     */
    public ActionCallback callback;

    public ChoiceDialogController(Context context) {
        this.context = context;

        boolValues = context.getResources().getStringArray(R.array.value_bool);
    }

    /**
     * Opens the URL in R.string.faq_url with a view intent and then reports onFaqOpened to
     * actions.
     */
    public static void openFaq(ChoiceDialogController controller) {
        Uri uri = Uri.parse(controller.context.getString(R.string.faq_url));
        if (controller.context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            controller.context.startActivity(intent);
            controller.actions.onFaqOpened();
        }
    }

    /**
     * Handles the positive button. For RINGTONE it stores the chosen row under prefKey, stops the
     * preview, closes CustomListPreference.listDialog if it is showing and asks the preference
     * host to reopen the settings screen; every type then applies the background-check rule and
     * calls onConfirmed.
     */
    public static void confirm(ChoiceDialogController controller) {
        // ringtone selection
        if (controller.dialogType == DialogType.RINGTONE) {

            if (controller.selectedIndex != -1) {
                AppPrefs.instance.setPref(controller.prefKey, controller.selectedIndex);
            }

            // stop player when dismissing
            controller.stopPlayer();

            // isAdded keeps dismiss from running on a list dialog that was never shown or is
            // already removed.
            if (CustomListPreference.listDialog != null && CustomListPreference.listDialog.isAdded()) {
                CustomListPreference.listDialog.dismiss();
            }
            // reflect result to setting screen
            ((CustomListPreference) preferenceHost).openSettingFragment();
        }

        if (null != controller.backgroundCheck && controller.backgroundCheck.isChecked()) {
            AppPrefs.instance.setPref("START_ACTIVITY_IN_BACK_GROUND_CHECK", false);
        }

        controller.actions.onConfirmed();
    }

    /**
     * Makes index the only checked row and redraws, then reacts by type: NORMAL and ERROR do
     * nothing more; SETTING and SLIDER store boolValues[index] as a Boolean and dismiss after 300
     * ms; PLAY_MSG closes at once; RINGTONE plays a preview; DATEFORMAT stores the index and
     * reloads after 300 ms.
     */
    public static void onItemSelected(ChoiceDialogController controller, int index) {
        for (int i = 0; i < controller.adapter.getCount(); i++) {
            if (i == index) {
                controller.adapter.getItemAt(i).checked = true;
            } else {
                controller.adapter.getItemAt(i).checked = false;
            }
        }
        controller.adapter.notifyDataSetChanged();

        switch (controller.dialogType) {
            case NORMAL:
            case ERROR:
                break;
            case SETTING:
                AppPrefs.instance.setPref(controller.prefKey, Boolean.valueOf(controller.boolValues[index]));
                // new Handler() binds to the calling thread's looper, here the UI thread
                // delivering the tap; DismissRunnable also reopens the settings screen.
                new Handler().postDelayed(new DismissRunnable(controller), 300);
                break;
            case PLAY_MSG:
                controller.dismiss();
                // Example: with a callback set, tapping row 0 or 1 closes the dialog and sends the
                // command, while row 2 only closes it.
                if (index != 2 && controller.callback != null) {
                    PushController.getInstance().sendCommand(Integer.parseInt("9"));
                }
                break;
            case RINGTONE:
                // The previous preview is stopped before a new one starts. The speakerphone stays
                // on until playback completes or the preview is stopped.
                controller.stopPlayer();
                AudioManager audioManager = (AudioManager) controller.context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setSpeakerphoneOn(true);
                // The preview plays controller.selectedIndex, not index; the two match because
                // both tap listeners assign selectedIndex before calling this method.
                controller.player = MediaPlayer.create(controller.context, RingtoneIds.getRawResources()[controller.selectedIndex]);
                controller.player.setOnCompletionListener(new SpeakerphoneResetListener(controller, audioManager));
                controller.player.start();
                break;
            case SLIDER:
                AppPrefs.instance.setPref(controller.prefKey, Boolean.valueOf(controller.boolValues[index]));
                new Handler().postDelayed(new DismissRunnable(controller), 300);
                break;
            case DATEFORMAT:
                // DATEFORMAT stores the row index itself as an int, the same form setupList reads
                // back with a default of 0.
                AppPrefs.instance.setPref(controller.prefKey, index);
                new Handler().postDelayed(new ReloadTask(controller), 300);
                break;
        }
    }

    /**
     * Stops and releases the player, then clears it and turns the speakerphone back off; it is safe
     * to call repeatedly.
     */
    public final void stopPlayer() {
        // Nulling player right after release is what makes a repeated call do nothing.
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
            ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
        }
    }

    /**
     * Rebuilds items and marks the stored choice: SETTING and SLIDER read a Boolean (default true)
     * and check row 0 for true or row 1 for false; RINGTONE and DATEFORMAT read an int (default 0)
     * and check that row. Example: a stored ringtone of 3 checks only the fourth row. Each call
     * attaches a new adapter.
     */
    public final void setupList(ListView listView, CharSequence[] entries) {
        items = new ArrayList<>();
        for (int i = 0; i < entries.length; i++) {
            MenuListItem menuItem = new MenuListItem();
            menuItem.summary = entries[i];
            switch (dialogType) {
                case NORMAL:
                case ERROR:
                    break;
                case SETTING:
                case SLIDER:
                    // The cast throws if prefKey holds a stored value that is not a Boolean.
                    boolean checked = (Boolean) AppPrefs.instance.getPref(prefKey, true);
                    if (checked && i == 0) {
                        menuItem.checked = true;
                    } else if (!checked && i == 1) {
                        menuItem.checked = true;
                    }
                    break;
                case PLAY_MSG:
                    break;
                case RINGTONE:
                case DATEFORMAT:
                    int internalIndex = 0;
                    // The preference is read once per row; a stored index outside 0 to
                    // entries.length - 1 leaves every row unchecked.
                    if (i == (Integer) AppPrefs.instance.getPref(prefKey, internalIndex)) {
                        menuItem.checked = true;
                    }
                    break;
            }
            items.add(menuItem);
        }

        adapter = new ItemAdapter(context);
        listView.setAdapter(adapter);
        // Row taps record selectedIndex first so a RINGTONE preview plays the tapped row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedIndex = position;
                onItemSelected(ChoiceDialogController.this, position);
            }
        });
    }

    /**
     * For SETTING, RINGTONE, SLIDER and DATEFORMAT it stops any preview and closes
     * CustomListPreference.listDialog if showing; NORMAL, ERROR and PLAY_MSG skip that step. Every
     * type then applies the background-check rule and calls onDismissed.
     */
    public final void dismiss() {
        switch (dialogType) {
            case SETTING:
            case RINGTONE:
            case SLIDER:
            case DATEFORMAT:
                stopPlayer();
                if (CustomListPreference.listDialog != null && CustomListPreference.listDialog.isAdded()) {
                    CustomListPreference.listDialog.dismiss();
                }
                break;
        }

        if (null != backgroundCheck && backgroundCheck.isChecked()) {
            AppPrefs.instance.setPref("START_ACTIVITY_IN_BACK_GROUND_CHECK", false);
        }

        actions.onDismissed();
    }

    /**
     * Adapter over the outer items list; positions are row indexes and each item id equals its
     * position.
     */
    public class ItemAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        public ItemAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public MenuListItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views keep old content, so text, check state and click listener are set
            // again for every row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_dialog, parent, false);
            }

            final MenuListItem item = items.get(position);
            TextView textView = (TextView) convertView.findViewById(R.id.dialogItem);
            textView.setText(item.summary);
            final RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
            radioButton.setChecked(item.checked);
            // The radio button takes its own click, so this repeats the row-tap work: clear all
            // checks, check this row, record selectedIndex and call onItemSelected, which checks
            // the row once more.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < getCount(); i++) {
                        items.get(i).checked = false;
                    }

                    item.checked = true;
                    notifyDataSetChanged();

                    selectedIndex = position;
                    onItemSelected(ChoiceDialogController.this, selectedIndex);
                }
            });

            // PLAY_MSG rows hide the radio button and show as tinted text over a ripple
            // background; setBackground replaces the white colour set just before it.
            if (dialogType == DialogType.PLAY_MSG) {
                convertView.setBackgroundColor(Color.WHITE);
                convertView.setBackground(context.getDrawable(R.drawable.bg_ripple_effect));
                textView.setTextColor(Color.parseColor("#33aefa"));
                textView.setTextSize(17);
                textView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                radioButton.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
