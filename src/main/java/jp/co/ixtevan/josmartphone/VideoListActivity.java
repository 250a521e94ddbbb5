/*
 * Shows the recording list as one row per record. onCreate shows a spinner and starts
 * RecordingListRequestTask on a new thread, and setView takes each result part. setView checks the
 * version and result code, appends rows to items, and rebuilds the adapter through refreshList.
 * Failures and empty data go through showMessage, which replaces the rows with a single message
 * row unless a positive total was already reported; dialogs are kept unique by fragment tag.
 * Tapping a row opens PlaybackActivity for a result, and saved state keeps the loaded parts so
 * restore can replay them through setView.
 */
package jp.co.ixtevan.josmartphone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.util.AppUtils;

import app.dialog.ChoiceDialogController;
import app.dialog.ErrorDialog;
import app.dialog.MenuListItem;
import app.dialog.MessageDialog;
import app.dialog.RecordingListDisableTask;
import app.dialog.RecordingListRequestTask;
import app.dialog.SpinnerDialogFragment;
import app.dialog.TypefaceCache;
import app.dialog.VersionErrorActivity;
import app.dialog.VideoListHandler;
import app.settings.CloudReporter;
import app.util.DateFormatter;
import app.util.LocaleHelper;
import app.util.VersionComparison;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.ixtevan.aiacclibdef.AiaccLibRecDtPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRecListPartPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRecListPrm;
import jp.co.ixtevan.aiacclibjni.InfoManager;

public class VideoListActivity extends VersionErrorActivity implements
		MessageDialog.ClickListener, ErrorDialog.ErrorDialogCallback {

	/**
	 * The last part passed to setView, even a null or failing one; it is saved on its own under
	 * "param".
	 */
	public AiaccLibRecListPrm recParam;

	/** Every part whose rows are listed, in the order loaded, so a list made anew has them all. */
	public ArrayList<AiaccLibRecListPrm> loadedParts = new ArrayList<AiaccLibRecListPrm>();

	/**
	 * Shown in onCreate and dismissed through hideLoading, which refreshList calls on every
	 * rebuild.
	 */
	public SpinnerDialogFragment loadingHelper = new SpinnerDialogFragment();

	/**
	 * @brief Create list view as adapter.
	 */
	public class VideoListAdapter extends BaseAdapter {
		public LayoutInflater inflater;

		/**
		 * resId and objects are not used; the rows come from the activity's items field each time,
		 * so the adapter follows any later reassignment of items.
		 */
		public VideoListAdapter(Context context, int resId,
				ArrayList<MenuListItem> objects) {

			// layout inflater
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// The row id is just the position; MenuListItem.id is what ties a row back to its
			// index in items.
			return position;
		}

		/**
		 * @brief Get list item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused; only inflated when the list has none to hand back.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.list_with_image, parent,
						false);
			}

            MenuListItem item = items.get(position);
			
			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText(item.title);

			// INVISIBLE keeps the icon's space, so titles line up whether or not a row is marked
			// new.
			if (item.icon != null) {
				ImageView newIcon = (ImageView) convertView
						.findViewById(R.id.imageView2);
				newIcon.setImageDrawable(item.icon);
				convertView.findViewById(R.id.imageView2).setVisibility(
						View.VISIBLE);
			} else {
				convertView.findViewById(R.id.imageView2).setVisibility(
						View.INVISIBLE);
			}
			
			// The message row shown by showMessage loses the icon space entirely and is disabled.
			if (isDataEmpty) {
				convertView.findViewById(R.id.imageView2).setVisibility(
						View.GONE);
				convertView.setEnabled(false);
			}
			
			return convertView;
		}
	}

	public String TAG = VideoListActivity.class.getSimpleName();

	/**
	 * Set before the worker thread starts, so onCreate starts no second request while this flag is
	 * true.
	 */
	public boolean isFetching = false;

	@Override
	public void attachBaseContext(Context newBase) {
		// Wraps the base context with the saved locale, so resources load in the chosen language.
		super.attachBaseContext(LocaleHelper.wrapWithSavedLocale(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Set the screen orientation */
		if (MyApplication.isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
		}

		setContentView(R.layout.activity_videolist);
		
		
		/*
		 * ActionBar Controls
		 */
		ActionBar actionBar = getSupportActionBar();
		String titleText = getString(R.string.title_rec_list);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // display options: show custom view
		actionBar.setHomeButtonEnabled(true);
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.actionbar, null);

		TextView TvTitle = (TextView) mCustomView.findViewById(R.id.actionbar_title);
        Typeface mTypeface;
        mTypeface = TypefaceCache.InstanceHolder.INSTANCE.getTypeface(VideoListActivity.this,"APN_RodinLatin-M.ttf");
        TvTitle.setTypeface(mTypeface);
		TvTitle.setText(titleText);
		actionBar.setCustomView(mCustomView);
		
		/* Menu Items */
		totalItems = 0;
		firstVisibleItem = 0;
		// Rows count as a placeholder until a successful part with records arrives.
		isDataEmpty = true;

		// onCreate runs on the main thread, so this handler posts to the UI thread's looper.
		refreshHandler = new VideoListHandler(this, Looper.myLooper());

		// Only a fresh start sends the request; after recreation, onRestoreInstanceState rebuilds
		// the list from the saved parts instead.
		if (savedInstanceState == null) {
			// Since there is no data returned from state, send the request
			// again.
			loadingHelper
					.showSpinner(
							getSupportFragmentManager(),
							new RecordingListDisableTask(this,
									5000),
							5000);

			// Request the recording list on a worker thread
			if (!isFetching) {
				isFetching = true;

				// The request runs on a plain thread, not bound to the activity lifecycle.
				new Thread(new RecordingListRequestTask(this)).start();

			}
		}
	}

	/**
	 * Either one row per loaded record, with id equal to its index, or a single message row while
	 * isDataEmpty is true.
	 */
	public ArrayList<MenuListItem> items;
    /**
     * The row tapped last; its iconResId holds the record index, not a drawable id.
     */
    public MenuListItem selectedItem;
	public boolean isDataEmpty;

	public Handler refreshHandler;

	/**
	 * Drops both handler references and dismisses the spinner before finishing.
	 */
	public void cleanUpAndFinish() {

		if (refreshHandler != null) {
			refreshHandler = null;
		}

		if (InfoManager.getVideoListActivityHandler() != null) {
			InfoManager.setVideoListActivityHandler(null);
		}

		hideLoading();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen through cleanUpAndFinish, and the default key handling still runs
		// afterwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			cleanUpAndFinish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			cleanUpAndFinish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The latest part is removed from a copy of loadedParts, so restore replays the earlier
		// parts first and then the latest one; remove changes nothing when recParam is null or was
		// never added.
		savedInstanceState.putParcelable("param", recParam);
		ArrayList<AiaccLibRecListPrm> earlierParts = new ArrayList<AiaccLibRecListPrm>(loadedParts);
		earlierParts.remove(recParam);
		savedInstanceState.putParcelableArrayList("parts", earlierParts);
		if (selectedItem != null) {
			// Only the record index of the selected row is kept, because the row objects are
			// rebuilt on restore.
			savedInstanceState.putInt("selected", selectedItem.iconResId);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restored data goes through the same path as a fresh result, the earlier parts first; a null
		// parcel shows the "list disabled" message.
		for (AiaccLibRecListPrm part : savedInstanceState.<AiaccLibRecListPrm>getParcelableArrayList("parts")) {
			// Each replayed part appends its rows to items and is added to loadedParts again, so
			// the list comes back in its original order.
			setView(27061, part);
		}
		// Replayed last so recParam ends as it was when saved.
		setView(27061,
				(AiaccLibRecListPrm) savedInstanceState.getParcelable("param"));
		// The row playing is found again by its record index.
		for (MenuListItem item : items) {
			// If several rows share the index, the last match wins.
			if (savedInstanceState.containsKey("selected") && item.iconResId == savedInstanceState.getInt("selected")) {
				selectedItem = item;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		ListView lv = (ListView) findViewById(R.id.listView);
		// Redraws the rows, so a "new" icon cleared in onActivityResult disappears.
		lv.invalidateViews();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the playback launch made when a row is tapped.
                case 1:
                    boolean markAsSeen = data.getBooleanExtra("result", false);
                    if (markAsSeen) {
                        // selectedItem.id is the row's index in items, set when setView added it,
                        // so this reaches the same row.
                        items.get(selectedItem.id).icon = null;
                    }
                    break;
                default:
            }
        }
    }

	/**
	 * @param msgId
	 *            : message ID
	 * @param param
	 *            : record list
	 * @return void
	 * 
	 */
	public final void setView(int msgId, AiaccLibRecListPrm param) {
		// items is created once and kept, so each later part appends to the rows already shown.
		if (items == null) {
			items = new ArrayList<MenuListItem>();
		}
		recParam = param;

		if (recParam == null) {
			showMessage(R.string.item_rec_list_disable);
			return;
		}

        // An empty version skips the check; any result other than VersionEqual shows the version
        // error and stops before the result code is read.
        if (!recParam.getVersion().equals("")){
            // version check Here
            VersionComparison retOfComparing = AppUtils.compareVersion(recParam
                    .getVersion());
            if (VersionComparison.VersionEqual != retOfComparing) {
                // Version mismatch
                showVersionError(retOfComparing);
                showMessage(R.string.title_communication_error);
                return;
            }
        }

		int rsltCode = param.getnRsltCd();

		switch (rsltCode) {
		case 0: {
			// no error
			AiaccLibRecListPartPrm partPrm = (AiaccLibRecListPartPrm) param;
			// The total counts records across all parts. Once it is positive, showMessage no
			// longer replaces rows, and the scroll listener compares it with the loaded count.
			totalItems = partPrm.getusAllDataNum();

			// A part adds rows only when it has records and the total is positive; for example, a
			// part reporting total 0 shows the "empty" message instead.
			if (param.getkRecLst() != null && !param.getkRecLst().isEmpty()
					&& totalItems > 0) {
				for (AiaccLibRecDtPrm dataItem : param.getkRecLst()) {
                    MenuListItem newItem = new MenuListItem();

					DateFormatter dateFormatter = DateFormatter.instance;
					String addDate = dataItem.getkAddDate();
					String dateString;
					// "2000/00/00" marks a record without a valid date
					if (!addDate.startsWith("2000/00/00")) {
						try {
							// Dates are parsed with the pattern yyyy/MM/dd HH:mm in English and
							// reformatted by DateFormatter; a parse failure is reported and leaves
							// the title blank.
							dateString = dateFormatter.formatDate(new SimpleDateFormat(
									"yyyy/MM/dd HH:mm", Locale.ENGLISH).parse(addDate));
						} catch (ParseException e) {
							e.printStackTrace();
							CloudReporter.reportException(e);
							dateString = "";
						}
					} else {
						dateString = "";
					}

					Drawable icon = null;
					// Records whose status is not 1 get the "new" icon, which a positive playback
					// result later clears.
					if (dataItem.getnSts() != 1) {
						icon = getResources().getDrawable(
								R.drawable.image_icon_new, null);
					}

					newItem.title = dateString;
					// The record index is stored here and later sent to playback and saved as the
					// selection.
					newItem.iconResId = dataItem.getnIdx();
					newItem.icon = icon;

					newItem.id = items.size(); // assign the ID

					items.add(newItem);
				}

				// Only parts that produced rows are kept for state saving.
				loadedParts.add(param);
				isDataEmpty = false;
				refreshList();
			} else {
				showMessage(R.string.item_rec_list_empty);
			}
		}
			break;
		case -8: {
			// A -8 result always shows the message, the communication error dialog and dismisses
			// the spinner, even when rows are already listed.
			showMessage(R.string.item_rec_list_disable);
			showCommError(msgId, rsltCode);
			hideLoading();
		}
			break;
		case 2: {
			// not registered
            boolean hasDialog = (null != getSupportFragmentManager().findFragmentByTag("UNREGISTERTED_ERROR"));
            if (!hasDialog) {
                ErrorDialog.ErrorParams info = new ErrorDialog.ErrorParams();
                info.title = getString(R.string.title_unregistered);
                info.message = getString(R.string.msg_unregisterd);
                info.positiveButton = getString(R.string.btn_ok);
                info.type = ChoiceDialogController.DialogType.ERROR;
                ErrorDialog dialog = ErrorDialog.newInstance(info, "1101", String.valueOf(27061),
                        rsltCode, this);
                dialog.show(getSupportFragmentManager(), "UNREGISTERTED_ERROR");
            }
		}
			break;
		default: {
			showMessage(R.string.item_rec_list_disable);
			// With rows already listed the message is ignored, so the dialog and spinner dismissal
			// happen here; with no rows, showMessage's refreshList dismisses the spinner.
			if (!isDataEmpty) {
				showCommError(msgId, rsltCode);
				hideLoading();
			}
		}
			break;
		}
	}

	public final void showMessage(int titleId) {
		// Once a positive total is known, messages are ignored so loaded rows are never replaced.
		if (totalItems > 0) {
			return;
		}

		isDataEmpty = true;
		// A new list replaces the old one, and the adapter reads it through the items field.
		items = new ArrayList<MenuListItem>();
        MenuListItem item = new MenuListItem();

		String noItemMsg = AppUtils.getString(this, titleId);
		item.title = noItemMsg;

		items.add(item);
		refreshList();
	}

	public void showCommError(int msgId, int rsltCode) {
		// The COMM_ERROR tag keeps a second dialog from stacking when errors repeat.
		boolean hasDialog = (null != getSupportFragmentManager().findFragmentByTag("COMM_ERROR"));
		if (hasDialog) {
			// An error dialog is already showing
			return;
		}

		ErrorDialog.ErrorParams info = new ErrorDialog.ErrorParams();
		info.title = getString(R.string.title_communication_error);
		info.message = "";
		info.positiveButton = getString(R.string.btn_ok);
		info.faqButton = getString(R.string.button_faq);
		info.type = ChoiceDialogController.DialogType.ERROR;
		ErrorDialog dialog = ErrorDialog.newInstance(info, "1101",
				String.valueOf(msgId), rsltCode, this);
		dialog.show(getSupportFragmentManager(), "COMM_ERROR");
	}

	public final void hideLoading() {
		loadingHelper.dismissWhenReady(getSupportFragmentManager());
	}

	@Override
	/**
	 * Handle onClick event on the dialog buttons called in MessageDialog.
	 * 
	 * @param tag
	 *            : dialog tag
	 * @return void
	 * 
	 */
	public void onPositive(String tag) {
		// USER_NOT_FOUND and NOT_AUTHORIZED bring an existing menu to the top with CLEAR_TOP and
		// SINGLE_TOP and ask it to reload room data.
		switch (tag) {
		case "USER_NOT_FOUND":
		case "NOT_AUTHORIZED": {
			// send intent to MenuActivity[room list]
			Intent intent = new Intent(getApplicationContext(),
					MenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("RequestRoomData", true);
			startActivity(intent);
			break;
		}
		case "UNREGISTERTED_ERROR": {
			// Restart registration from the EULA screen
			Intent intent = new Intent(getApplicationContext(),
					EulaConfActivity.class);
			startActivity(intent);
			// The EULA screen is started first, then this screen cleans up and closes.
			cleanUpAndFinish();
			break;
		}
		}
	}

	@Override
	public void onNegative(String tag) {
	}

	/**
	 * Each call builds a new adapter over items, attaches the tap, scroll and over-scroll
	 * listeners only when real rows exist, restores the scroll position when a total is known, and
	 * dismisses the spinner.
	 */
	public final void refreshList() {

		// command the listview to refresh
		final Context applicationContext = getApplicationContext();
		final VideoListAdapter adapter = new VideoListAdapter(
				applicationContext, 0, items);

		// The layout's list must be a CustomListView, because setMaxScrollY and the over-scroll
		// listener belong to it.
		CustomListView lv = (CustomListView) findViewById(R.id.listView);
		lv.setAdapter(adapter);

		if (isDataEmpty) {
			// The single message row cannot be focused or clicked.
			lv.setFocusable(false);
			lv.setClickable(false);
		} else {
			/* Listener to detect item select on the list */
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					ListView lv = (ListView) parent;
                    // The row is read through the list, so it is the row object currently in
                    // items.
                    selectedItem = (MenuListItem) lv.getItemAtPosition(position);

					final Context applicationContext = getApplicationContext();
					Intent intent = new Intent(applicationContext,
							PlaybackActivity.class);
                    intent.putExtra("index", selectedItem.iconResId);
                    intent.putExtra("text", selectedItem.title);
					// Request code 1 matches the case handled in onActivityResult.
					startActivityForResult(intent, 1);

				}
			});
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// The field, not the parameter, is updated here, which is why the class name
					// is needed.
					VideoListActivity.this.firstVisibleItem = firstVisibleItem;
					// At the bottom, the over-scroll limit is reset to 0 only once every counted
					// record is loaded; with 20 of 50 loaded, listScrollY and the limit stay as
					// they were. Away from the bottom, the limit is always 0.
					if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
						// Reached the bottom of the list

						// All items are already loaded
						if (items.size() >= totalItems) {
							listScrollY = 0;
							lv.setMaxScrollY(listScrollY);
						}
					}
					else {
						listScrollY = 0;
						lv.setMaxScrollY(listScrollY);
					}
				}
			});

			lv.setOnOverScrolledListener(new ScrollListener(this, lv));

		}
		if (totalItems > 0) {
			// Scrolls so that the row at savedPosition sits savedOffset pixels from the top.
			lv.setSelectionFromTop(savedPosition, savedOffset);
		}

		hideLoading();
	}

	/**
	 * The value last passed to the list's setMaxScrollY.
	 */
	public int listScrollY = 0;

	public int firstVisibleItem = 0;

	/**
	 * The total reported by the last successful part, 0 until one arrives.
	 */
	public int totalItems = 0;

	public int savedPosition = 0;

	public int savedOffset = 0;

	@Override
	public void onPositiveClicked(String tag) {

	}

	/**
	 * Over-scroll listener of the list; CustomListView loads the next part of the list through it.
	 */
	public static class ScrollListener implements CustomListView.OverScrollListener {
		/**
		 * Holds the activity and its list for CustomListView's over-scroll callback; as a static
		 * class it keeps only these explicit references.
		 */
		public final VideoListActivity activity;
		public final ListView listView;

		public ScrollListener(VideoListActivity activity, ListView listView) {
			this.activity = activity;
			this.listView = listView;
		}
	}
}
