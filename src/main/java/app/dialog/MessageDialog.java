/*
 * Shows one app dialog at a time and arbitrates between competing requests through static state
 * that every instance shares: the tag and priority that own the screen, and a map of live
 * instances in creation order. newInstance registers a request and hooks a local broadcast
 * receiver. showDialog then either discards the request, or dismisses older instances, claims
 * ownership, waits for the app to be in the foreground and adds the fragment. On attach, canShow
 * decides again whether the fragment may display; a ChoiceDialogController drives the built view,
 * and its confirm, dismiss and FAQ actions route back here. Dismissal clears the shared state and,
 * once nothing is shown or pending, posts the result to the caller's callback.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.prefs.AppPrefs;
import app.push.PushController;
import app.settings.CloudReporter;
import common.log.LogBuilder;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.ixtevan.josmartphone.MenuActivity;
import jp.co.ixtevan.josmartphone.MyApplication;
import jp.co.ixtevan.josmartphone.R;

public class MessageDialog extends androidx.fragment.app.DialogFragment implements ChoiceDialogController.DialogActions {
    public static final String simpleName = MessageDialog.class.getSimpleName();
    /**
     * Set true only by onConfirmed and handed to ResultCallback; onDismissed and resetAndDismiss
     * clear it.
     */
    public boolean confirmed;
    /**
     * Kept with the retained instance and reused when onCreateDialog re-requests a dialog that was
     * still pending.
     */
    public Params params;
    /**
     * True from when showDialog queues the add until the dialog is dismissed, destroyed or
     * discarded; onDismiss withholds the result while any registered instance is still pending.
     */
    public boolean pending;
    /**
     * Set in onAttach only when canShow approves; showDialog treats any shown instance as a dialog
     * on screen that a new request must outrank.
     */
    public boolean shown;
    /**
     * Tag and priority of the dialog that owns the screen, shared by all instances; an empty tag
     * means no owner, and the next showDialog call claims it.
     */
    public static String activeTag = "";
    public static Priority activePriority = Priority.LOW;
    public String tag = "";
    public Priority priority = Priority.LOW;
    /**
     * Keyed by instanceId in insertion order, so the last entry is the newest request; several
     * paths replace the whole map instead of removing one entry.
     */
    public static LinkedHashMap<Integer, MessageDialog> instances = new LinkedHashMap<>();
    /**
     * Only ever incremented, so ids start at 1 and are not reused while the process lives.
     */
    public static int idCounter = 0;
    public int instanceId = 0;
    /**
     * Passed to the AlertDialog builder in onCreateDialog; null unless a caller assigns it before
     * the dialog is built.
     */
    public DialogInterface.OnCancelListener cancelListener = null;
    public ClickListener clickListener;
    public ResultCallback resultCallback;
    public ChoiceDialogController dialogController;
    /**
     * Registered in newInstance; unregistered when the request is discarded, fails to add, or is
     * dismissed.
     */
    public BroadcastReceiver cleanupReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a dialog on screen reacts; the dismissal is posted to a later main-loop turn
            // instead of running inside onReceive, while ACTION_CLEANUP is broadcast at once.
            if (action != null && action.equals("ACTION_ON_ACTIVITY_CREATE") && MessageDialog.this.shown) {
                new Handler().post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        MessageDialog.dismissInstance(MessageDialog.this);
                    }
                });
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MessageDialog.this.getContext()).sendBroadcast(new Intent("ACTION_CLEANUP"));
            }
        }
    };

    /**
     * Compared by level: a request whose level is not above activePriority's cannot displace the
     * owner, so NORMAL (2) against an active NORMAL (2) is refused while HIGH (3) gets through.
     */
    public enum Priority {
        LOW(1),
        NORMAL(2),
        HIGH(3);
        
        public final int level;

        Priority(int level) {
            this.level = level;
        }
    }

    /**
     * Content and layout for one dialog; each null text hides its view in onCreateDialog, and
     * items feeds the list in the list-based layout modes.
     */
    public static class Params {
        public String cancelText;
        public ClickListener callback;
        public String checkBoxText;
        public String faqText;
        public ChoiceDialogController.DialogType layoutMode;
        public String message;
        public String note;
        public String okText;
        public ChoiceDialogController.ActionCallback itemListener;
        public String title;
        public CharSequence[] items;
    }

    /**
     * selectedIndex is the controller's selection, which starts at -1 in onCreateDialog.
     */
    public interface ResultCallback {
        void onResult(boolean confirmed, int selectedIndex);
    }

    /**
     * Receives the dialog's tag on confirm or dismiss; without one in Params, onAttach falls back
     * to the hosting activity if it implements this interface.
     */
    public interface ClickListener {
        void onPositive(String tag);

        void onNegative(String tag);
    }

    /**
     * Retaining the instance keeps params, callbacks and flags across activity recreation. The
     * entry goes under idCounter + 1 before the counter moves, so key and instanceId match: with
     * idCounter 4 the item is stored under 5 and gets id 5.
     */
    public static MessageDialog newInstance(Params params) {
        MessageDialog item = new MessageDialog();
        item.clickListener = params.callback;
        item.params = params;
        item.setRetainInstance(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ON_ACTIVITY_CREATE");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApplication.instance.getApplicationContext()).registerReceiver(item.cleanupReceiver, intentFilter);
        instances.put(Integer.valueOf(idCounter + 1), item);
        idCounter++;
        item.instanceId = idCounter;
        return item;
    }

    /**
     * Does nothing unless the instance is shown, because resetAndDismiss checks that first.
     */
    public static void dismissInstance(MessageDialog instance) {
        instance.resetAndDismiss();
    }

    /**
     * Dismisses without touching the shared state or calling the listener; onDismiss then decides
     * whether ownership is released.
     */
    @Override // app.dialog.ChoiceDialogController.DialogActions
    public void onFaqOpened() {
        dismiss();
    }

    /**
     * Reports a negative click, then frees ownership and empties the map before dismissing, so the
     * following onDismiss finds nothing pending and posts the result with confirmed false.
     */
    @Override // app.dialog.ChoiceDialogController.DialogActions
    public void onDismissed() {
        this.confirmed = false;
        ClickListener clickListener = this.clickListener;
        if (clickListener != null) {
            clickListener.onNegative(this.tag);
        }
        activeTag = "";
        activePriority = Priority.LOW;
        instances = new LinkedHashMap<>();
        this.shown = false;
        this.pending = false;
        dismiss();
    }

    /**
     * Mirrors onDismissed with a positive click; confirmed is set before dismiss so the posted
     * result reads true.
     */
    @Override // app.dialog.ChoiceDialogController.DialogActions
    public void onConfirmed() {
        this.confirmed = true;
        ClickListener clickListener = this.clickListener;
        if (clickListener != null) {
            clickListener.onPositive(this.tag);
        }
        activeTag = "";
        activePriority = Priority.LOW;
        instances = new LinkedHashMap<>();
        this.shown = false;
        this.pending = false;
        dismiss();
    }

    /**
     * Decides in onAttach, and on restoration, whether this fragment may display. It only
     * constrains when the owner's priority is at least this one's: a different tag loses, and with
     * the same tag only the newest instance wins, after older shown or same-tag entries are
     * dismissed and pruned. A higher priority than the owner, or a matching tag with an empty map,
     * passes straight through.
     */
    public final boolean canShow() {
        if (activePriority.level >= this.priority.level) {
            if (!this.tag.equals(activeTag)) {
                // resetAndDismiss acts only if this instance is already shown; otherwise only
                // pending is cleared here.
                resetAndDismiss();
                this.pending = false;
                return false;
            } else if (instances.size() > 0) {
                MessageDialog last = getLastInstance();
                if (last.instanceId != this.instanceId) {
                    resetAndDismiss();
                    this.pending = false;
                    return false;
                }
                // Removing through the iterator lets entries be dropped during iteration without a
                // ConcurrentModificationException.
                Iterator<Map.Entry<Integer, MessageDialog>> it = instances.entrySet().iterator();
                while (it.hasNext()) {
                    MessageDialog dismissItem = it.next().getValue();
                    if (last.instanceId != dismissItem.instanceId) {
                        if (dismissItem.shown) {
                            dismissItem.pending = false;
                            // The fragment manager is set only while the fragment is added, so
                            // dismiss is skipped for an instance that never attached.
                            if (dismissItem.getFragmentManager() != null) {
                                dismissItem.dismiss();
                            }
                            it.remove();
                        } else if (dismissItem.tag.equals(activeTag)) {
                            dismissItem.pending = false;
                            it.remove();
                        }
                    }
                }
                return true;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Frees ownership, empties the map and dismisses even if state was already saved; an instance
     * that is not shown is left untouched.
     */
    public final void resetAndDismiss() {
        if (this.shown) {
            this.confirmed = false;
            activeTag = "";
            activePriority = Priority.LOW;
            instances = new LinkedHashMap<>();
            this.shown = false;
            this.pending = false;
            dismissAllowingStateLoss();
        }
    }

    /**
     * Returns the last entry in insertion order, the newest instance, or null for an empty map.
     * With three entries, pos reaches 3 on the third one, equal to the size, so that entry is
     * returned.
     */
    public final MessageDialog getLastInstance() {
        int pos = 1;
        MessageDialog latest = null;
        Iterator<Map.Entry<Integer, MessageDialog>> i = instances.entrySet().iterator();
        while (true) {
            if (!i.hasNext()) {
                break;
            }
            Map.Entry<Integer, MessageDialog> item = i.next();
            if (pos >= instances.size()) {
                latest = item.getValue();
                break;
            }
            pos++;
        }
        return latest;
    }

    /**
     * The callback is stored only when the add is attempted, and the request can be dropped with
     * no result delivered.
     */
    public void showDialog(androidx.fragment.app.FragmentManager manager, String tag, ResultCallback callback, Priority priority) {
        boolean freeze = false;
        Iterator<Map.Entry<Integer, MessageDialog>> i = instances.entrySet().iterator();
        while (true) {
            if (!i.hasNext()) {
                break;
            } else if (i.next().getValue().shown) {
                freeze = true;
                break;
            }
        }
        // While an instance is on screen, a request that does not outrank the active priority is
        // discarded: its receiver and map entry are released and nothing is shown.
        if (freeze) {
            if (activePriority.level >= priority.level) {
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApplication.instance.getApplicationContext()).unregisterReceiver(this.cleanupReceiver);
                this.cleanupReceiver = null;
                instances.remove(Integer.valueOf(this.instanceId));
                return;
            }
            // Otherwise the newest instance wins, and older instances are dismissed or pruned the
            // same way canShow does it.
            MessageDialog latest = getLastInstance();
            Iterator<Map.Entry<Integer, MessageDialog>> i2 = instances.entrySet().iterator();
            while (i2.hasNext()) {
                MessageDialog dismissItem = i2.next().getValue();
                if (latest.instanceId != dismissItem.instanceId) {
                    if (dismissItem.shown) {
                        dismissItem.pending = false;
                        if (dismissItem.getFragmentManager() != null) {
                            dismissItem.dismiss();
                        }
                        i2.remove();
                    } else if (dismissItem.tag.equals(activeTag)) {
                        dismissItem.pending = false;
                        i2.remove();
                    }
                }
            }
        }
        // Gives up while the manager's state flag is set, so no transaction is committed then, and
        // unregisters this fragment as a discarded request does.
        if (manager.isStateSaved()) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApplication.instance.getApplicationContext()).unregisterReceiver(this.cleanupReceiver);
            this.cleanupReceiver = null;
            instances.remove(Integer.valueOf(this.instanceId));
            return;
        }
        // Only a request arriving while no owner is set claims ownership; later ones keep the
        // existing owner, and canShow judges them against it.
        if (activeTag.isEmpty()) {
            activeTag = tag;
            activePriority = priority;
        }
        this.tag = tag;
        this.pending = true;
        this.priority = priority;
        // Polls every 500 ms off the main thread until the app reports being in the foreground;
        // onPostExecute then does the add on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override // android.os.AsyncTask
            public Void doInBackground(Void... params) {
                while (!MyApplication.isInForeground()) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        CloudReporter.reportException(e);
                    }
                }
                return null;
            }

            @Override // android.os.AsyncTask
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The add can still fail if state was saved while waiting. The failure is reported,
                // the dialog is never shown, and it gives back what the request took: its entry,
                // its receiver, and the ownership when no other dialog is left.
                try {
                    MessageDialog.this.resultCallback = callback;
                    androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(MessageDialog.this, tag);
                    transaction.commit();
                } catch (IllegalStateException e) {
                    CloudReporter.reportException(e);
                    MessageDialog.this.pending = false;
                    instances.remove(Integer.valueOf(MessageDialog.this.instanceId));
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApplication.instance.getApplicationContext()).unregisterReceiver(MessageDialog.this.cleanupReceiver);
                    MessageDialog.this.cleanupReceiver = null;
                    if (instances.isEmpty()) {
                        activeTag = "";
                        activePriority = Priority.LOW;
                    }
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Touches outside the dialog do not cancel it.
     */
    @Override // androidx.fragment.app.DialogFragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * A refused dialog stays not shown, and activity stays null, so the listener fallback applies
     * only to a dialog that was approved.
     */
    @Override // androidx.fragment.app.DialogFragment
    public void onAttach(Context context) {
        Activity activity;
        super.onAttach(context);
        if ((context instanceof Activity) && canShow()) {
            activity = (Activity) context;
            this.shown = true;
        } else {
            activity = null;
        }
        if (activity instanceof ClickListener) {
            if (this.clickListener == null) {
                this.clickListener = (ClickListener) activity;
            }
        }
    }

    /**
     * Clears ownership, the map and the flags before the base handling, so the dismissal that
     * follows treats this as the last dialog and posts the result with the current confirmed
     * value.
     */
    @Override // androidx.fragment.app.DialogFragment
    public void onCancel(DialogInterface dialog) {
        activeTag = "";
        activePriority = Priority.LOW;
        instances = new LinkedHashMap<>();
        this.shown = false;
        this.pending = false;
        super.onCancel(dialog);
        dismiss();
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // On restoration, a dialog that was still waiting is re-requested through a fresh instance
        // with the same params, tag and callback at NORMAL priority, and this entry leaves the
        // map; this fragment still builds its own view below.
        if (savedInstanceState != null) {
            if (this.pending) {
                this.shown = false;
                if (canShow()) {
                    newInstance(this.params).showDialog(getActivity().getSupportFragmentManager(), this.tag, this.resultCallback, Priority.NORMAL);
                }
                instances.remove(Integer.valueOf(this.instanceId));
            }
        }
        // Each build makes a new controller; selectedIndex starts at -1, so a result with no
        // selection reports -1.
        ChoiceDialogController dialogController = new ChoiceDialogController(getContext());
        this.dialogController = dialogController;
        dialogController.actions = this;
        dialogController.selectedIndex = -1;
        dialogController.dialogType = this.params.layoutMode;
        dialogController.prefKey = this.params.note;
        View view = ((LayoutInflater) dialogController.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog, null, false);
        TextView titleView = (TextView) view.findViewById(R.id.dialogTitle);
        titleView.setText(this.params.title);
        TextView messageView = (TextView) view.findViewById(R.id.dialogMessage);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        // The checkbox appears only when checkBoxText is set, and the controller keeps a reference
        // to it.
        if (this.params.checkBoxText != null) {
            this.dialogController.backgroundCheck = (CheckBox) view.findViewById(R.id.dialog_check);
            this.dialogController.backgroundCheck.setVisibility(View.VISIBLE);
            this.dialogController.backgroundCheck.setText(this.params.checkBoxText);
            this.dialogController.backgroundCheck.setTextColor(androidx.core.content.ContextCompat.getColor(view.getContext(), R.color.black));
        }
        Button faq = (Button) view.findViewById(R.id.dialogFAQButton);
        if (this.params.faqText != null) {
            faq.setText(this.params.faqText);
            faq.setOnClickListener(new DialogButtonClickListener(this.dialogController));
        } else {
            faq.setVisibility(View.GONE);
        }
        Button okButton = (Button) view.findViewById(R.id.dialogOKButton);
        if (this.params.okText != null) {
            okButton.setText(this.params.okText);
            okButton.setOnClickListener(new PrimaryActionClickListener(this.dialogController));
        } else {
            okButton.setVisibility(View.GONE);
        }
        Button cancelButton = (Button) view.findViewById(R.id.dialogCancelButton);
        if (this.params.cancelText != null) {
            cancelButton.setText(this.params.cancelText);
            cancelButton.setOnClickListener(new CancelClickListener(this.dialogController));
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        // The layout mode decides which views stay: NORMAL and ERROR show the message (ERROR also
        // hides cancel), RINGTONE shows the list and forces OK visible even when okText was null,
        // and the other list modes hide both the message and OK.
        switch (this.dialogController.dialogType) {
            case NORMAL:
                if (this.params.message != null) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(this.params.message);
                } else {
                    messageView.setVisibility(View.GONE);
                }
                listView.setVisibility(View.GONE);
                break;
            case ERROR:
                if (this.params.message != null) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(this.params.message);
                } else {
                    messageView.setVisibility(View.GONE);
                }
                listView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                break;
            case SETTING:
                this.dialogController.setupList(listView, this.params.items);
                messageView.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                RelativeLayout.LayoutParams cancelLayout = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
                // Moves cancel to the end edge once OK is hidden.
                cancelLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
                cancelButton.setLayoutParams(cancelLayout);
                break;
            case RINGTONE:
                this.dialogController.setupList(listView, this.params.items);
                messageView.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
                break;
            case PLAY_MSG:
                this.dialogController.setupList(listView, this.params.items);
                messageView.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                // Only PLAY_MSG passes the item callback from Params to the controller.
                this.dialogController.callback = this.params.itemListener;
                break;
            case SLIDER:
                this.dialogController.setupList(listView, this.params.items);
                messageView.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                RelativeLayout.LayoutParams additionalLayout = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
                additionalLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
                cancelButton.setLayoutParams(additionalLayout);
                break;
            case DATEFORMAT:
                this.dialogController.setupList(listView, this.params.items);
                messageView.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                RelativeLayout.LayoutParams additionalLayout2 = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
                additionalLayout2.addRule(RelativeLayout.ALIGN_PARENT_END);
                cancelButton.setLayoutParams(additionalLayout2);
                break;
            default:
                break;
        }
        builder.setView(view);
        builder.setOnCancelListener(this.cancelListener);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override // android.content.DialogInterface.OnKeyListener
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key makes it unable to close the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        return builder.create();
    }

    /**
     * Removes this entry from whichever map is current, which another path may already have
     * replaced.
     */
    @Override // androidx.fragment.app.DialogFragment
    public void onDestroy() {
        super.onDestroy();
        this.pending = false;
        this.shown = false;
        instances.remove(Integer.valueOf(this.instanceId));
    }

    /**
     * Runs on every dismissal. The result goes out only when this fragment is no longer marked
     * shown and no registered instance is pending, so dismissing an older dialog while a newer one
     * waits leaves ownership and the callback alone.
     */
    @Override // androidx.fragment.app.DialogFragment
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApplication.instance.getApplicationContext()).unregisterReceiver(this.cleanupReceiver);
        this.cleanupReceiver = null;
        boolean pending = false;
        Iterator<Map.Entry<Integer, MessageDialog>> i = instances.entrySet().iterator();
        while (true) {
            if (!i.hasNext()) {
                break;
            }
            Map.Entry<Integer, MessageDialog> entry = i.next();
            LogBuilder.start("            : id = ").append(entry.getKey()).append(" / item = ").append(entry.getValue()).toString();
            if (entry.getValue().pending) {
                pending = true;
                break;
            }
        }
        if (!this.shown && !pending) {
            activeTag = "";
            activePriority = Priority.LOW;
            if (this.resultCallback != null) {
                // The result is delivered on a later main-loop turn, after dismissal completes.
                new Handler().post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        MessageDialog fragment = MessageDialog.this;
                        ResultCallback callback = fragment.resultCallback;
                        boolean confirmed = fragment.confirmed;
                        int selectedIndex = fragment.dialogController.selectedIndex;
                        // MenuActivity.DialogResultCallback continues a confirmed registration with MIC_INIT.
                        callback.onResult(confirmed, selectedIndex);
                        MessageDialog.this.resultCallback = null;
                    }
                });
            }
            // Replacing the map here forgets every entry that remains.
            instances = new LinkedHashMap<>();
        }
    }

    /**
     * Routes the standard show through showDialog at NORMAL priority with no result callback. For
     * the unregistered-error tag it first removes the stored registration and connection values
     * and cancels all of the app's notifications; apply writes the removals asynchronously.
     */
    @Override // androidx.fragment.app.DialogFragment
    public void show(androidx.fragment.app.FragmentManager manager, String tag) {
        if (tag.equals("UNREGISTERTED_ERROR")) {
            SharedPreferences.Editor editor = AppPrefs.prefs.edit();
            editor.remove("token");
            editor.remove("client_id");
            editor.remove("term_name");
            editor.remove("root_ca");
            editor.remove("client_certificate");
            editor.remove("secret_key");
            editor.remove("recv_topic");
            editor.remove("send_topic");
            editor.remove("last_sid");
            editor.remove("last_cid");
            editor.remove("api_fqdn");
            editor.remove("server_url");
            editor.remove("system_version");
            editor.apply();
            ((NotificationManager) PushController.getInstance().appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
        showDialog(manager, tag, null, Priority.NORMAL);
    }
}
