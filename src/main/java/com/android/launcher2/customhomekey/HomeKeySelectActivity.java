/*
 * Lists the apps the home key can be assigned to and saves the tapped one as the home key target.
 * When a customizable launcher exists, onCreate fills a PickAdapter with just the launcher's
 * default entry. Otherwise it adds the allocatable apps for the current mode. It then sorts them
 * so the launcher comes first and the rest follow by label. Each row's check mark is worked out
 * when the row is drawn, by comparing the item with the app the manager reports as allocated. A
 * tap passes the item's intent URI to HomekeyCustomManager and closes the screen. A static flag,
 * set in onResume and cleared in onPause, lets other code ask whether this screen is in front.
 */
package com.android.launcher2.customhomekey;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.android.launcher.R;
import com.android.launcher2.LauncherSettingPreferences;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class HomeKeySelectActivity extends ListActivity implements OnItemClickListener {
	private static final String TAG = "Launch:HKSelect";
	/**
	 * Static so it can be read through isActive() without an instance; reads and writes go through
	 * synchronized static methods, which lock on the class.
	 */
	private static boolean isActive = false;
	private PackageManager mPackageManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final HomekeyMode mode;
		final Context context = getApplicationContext();
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		ListView listView = getListView();

		// The adapter takes this list as its own storage; add and sort change it in place.
		PickAdapter adapter = new PickAdapter(this, new ArrayList<HomeKeyAppInfo>());
		// Only the launcher itself is offered when CustomizableLauncher exists
		if (LauncherSettingPreferences.customizableLauncherExists(this)){
			setLauncher(adapter);
		}else{
			mode = HomekeyCustomManager.getInstance().getMode(context);

			List<HomeKeyAppInfo> appList = HomekeyUtil.getAllocatableAppList(context, mode);
			Iterator<HomeKeyAppInfo> it = appList.iterator();
			while (it.hasNext()) {
				HomeKeyAppInfo appInfo = it.next();
				adapter.add(appInfo);
			}
		}

		// Must be set before sort, because the comparator and getView both read mPackageManager to
		// resolve labels.
		mPackageManager = getPackageManager();

		adapter.sort(new Comparator<HomeKeyAppInfo>() {
			@Override
			public int compare(HomeKeyAppInfo leftAppInfo, HomeKeyAppInfo rightAppInfo) {
				Context context = getApplicationContext();
				// Null items and items without a label sort after the others. The launcher's own
				// package sorts ahead of other labelled items. The rest compare by label with
				// String.compareTo, which is case-sensitive: the labels Zed and apple plus the
				// launcher sort as launcher, Zed, apple, because uppercase letters come before
				// lowercase.
				if (leftAppInfo == null || leftAppInfo.getLabel(context, mPackageManager) == null) {
					return 1;
				}
				if (rightAppInfo == null || rightAppInfo.getLabel(context, mPackageManager) == null) {
					return -1;
				}

				String launcherPackageName = HomekeyCustomManager.DEF_VALUE_APP_INFO.getPackageName();
				if (launcherPackageName.equals(leftAppInfo.getPackageName())) {
					return -1;
				}
				if (launcherPackageName.equals(rightAppInfo.getPackageName())) {
					return 1;
				}
				return (leftAppInfo.getLabel(context, mPackageManager).compareTo(
						rightAppInfo.getLabel(context, mPackageManager)));
			}
		});
		listView.setOnItemClickListener(this);
		setListAdapter(adapter);

		// Reads the saved intent in multi-process mode; if none is saved, it falls back to the URI
		// of the launcher start intent.
		SharedPreferences prefs = getSharedPreferences("homekey",
				MODE_MULTI_PROCESS);
		// Set the initial value
		String intentString = prefs.getString("intent",
				HomeKeyAppInfo.LAUNCHER_START_INTENT.toUri(0));
		try {
			adapter.appIntent = Intent.parseUri(intentString, 0);
			// appIntent and packageName record the saved selection; a parse failure is only logged
			// and leaves both unset.
			adapter.packageName = adapter.appIntent.getComponent().getPackageName();
		} catch (URISyntaxException e) {
			Log.e(TAG, "adapter.appIntent:" + adapter.appIntent + " adapter.packageName:"
					+ adapter.packageName, e);
		}
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		// Marks the screen as in front while resumed; read through isActive().
		setIsActive(true);
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		setIsActive(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Detaches the click listener first, so a second tap before finish takes effect cannot
		// store another app.
		getListView().setOnItemClickListener(null);

		HomeKeyAppInfo appInfo = (HomeKeyAppInfo) getListAdapter().getItem(position);
		Log.i(TAG, "FuncKey App: " + appInfo);
		String IntentString = appInfo.getIntent().toUri(0);
		// The selection is saved in the intent's URI form, the same form onCreate parses back.
		HomekeyCustomManager.getInstance().setAllocatedApp(this, IntentString);
		finish();
	}

	/**
	 * Adds only the manager's default app entry; a null adapter adds nothing.
	 */
	private void setLauncher(PickAdapter adapter) {
		if (adapter != null){
			adapter.add(HomekeyCustomManager.DEF_VALUE_APP_INFO);
			return ;
		}
	}

	/**
	 * Adapter over a mutable list of HomeKeyAppInfo whose item id equals its position; rows are
	 * CheckedTextViews inflated from priorityapp_row.
	 */
	private class PickAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		private final List<HomeKeyAppInfo> mItems;

		Intent appIntent;
		String packageName;

		public PickAdapter(Context context, List<HomeKeyAppInfo> appList) {
			mItems = appList;

			mInflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		public void add(HomeKeyAppInfo info) {
			mItems.add(info);
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			// Reuses a recycled row when one is given; the layout's root must be a
			// CheckedTextView, because it is cast directly.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.priorityapp_row, parent, false);
			} else {
				view = convertView;
			}

			HomeKeyAppInfo item = (HomeKeyAppInfo) getItem(position);
			CheckedTextView text = (CheckedTextView) view;
			String label = item.getLabel(getApplicationContext(), mPackageManager);
			text.setText(label);
			// The check state is set in both branches because a recycled row keeps the previous
			// item's state.
			if (isHomeKeyApp(item)) {
				text.setChecked(true);
			} else {
				text.setChecked(false);
			}

			return view;
		}

		public void sort(Comparator<HomeKeyAppInfo> cpr) {
			Collections.sort(mItems, cpr);
		}

		private boolean isHomeKeyApp(HomeKeyAppInfo appInfo) {
			// Asks the manager for the allocated app on every call, so each row drawn makes its
			// own lookup.
			HomeKeyAppInfo homekeyAppInfo = HomekeyCustomManager.getInstance().getAllocatedApp(getApplicationContext(), HomekeyCustomManager.SettingRequestType.FROM_PREFERENCE);
			return HomekeyUtil.isSameApp(appInfo, homekeyAppInfo);
		}
	}

	/**
	 * True between onResume and onPause of any instance of this screen.
	 */
	public static synchronized boolean isActive() {
		return isActive;
	}

	private static synchronized void setIsActive(boolean isActive) {
		HomeKeySelectActivity.isActive = isActive;
	}
}
