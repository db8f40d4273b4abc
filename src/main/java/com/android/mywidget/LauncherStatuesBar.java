/*
 * Keeps a row of launcher status icons in step with the device's network state. Construction
 * inflates the layout, finds the Wi-Fi, wired and Bluetooth icons, registers a broadcast receiver
 * and calls freshNetworkState once. Each connectivity or Wi-Fi state broadcast then calls
 * freshNetworkState again, which reads the active network and shows at most one of the Wi-Fi or
 * wired icons. A flag pairs registration with window attach and detach, so the receiver is never
 * registered twice or unregistered while not registered.
 */
package com.android.mywidget;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher.R;

//在launcher中显示状态的列表
public class LauncherStatuesBar extends LinearLayout {
	/**
	 * Static, so every construction overwrites it for all instances; freshNetworkState reads
	 * system services through whichever context was stored last.
	 */
	private static Context mContext;
	private ImageView wifiStatues;
	private ImageView lanStatues;
	private ImageView bluetoothStatues;
	private IntentFilter statuesFilter;
	/**
	 * Set by initView and onAttachedToWindow, cleared by onDetachedFromWindow; it decides whether
	 * those callbacks register or unregister.
	 */
	private boolean receiverRegistered;

	/**
	 * Only these two actions trigger a refresh; the other actions in the filter are delivered here
	 * and ignored. The refresh reads the current state again rather than reading the intent's
	 * extras.
	 */
	private final BroadcastReceiver statuesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				freshNetworkState();

			} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				freshNetworkState();
			}
		};
	};

	public LauncherStatuesBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mContext must be set before initView, which registers the receiver and reads services
		// through it.
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.launcher_statues_bar,
				this, true);
		initView();
	}

	public LauncherStatuesBar(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.launcher_statues_bar,
				this, true);
		mContext = context;
		initView();
	}

	/**
	 * The receiver is registered here on each construction; it is unregistered when the view is
	 * detached from its window and registered again when it is reattached.
	 */
	private void initView() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		mContext.registerReceiver(statuesReceiver, filter);
		statuesFilter = filter;
		receiverRegistered = true;
		// The setters only assign the same fields again, so these ids must exist in the inflated
		// layout or later refreshes dereference null.
		wifiStatues = (ImageView) findViewById(R.id.wifi_statues);
		this.setWifiStatues(wifiStatues);
		lanStatues = (ImageView) findViewById(R.id.lan_statues);
		this.setLanStatues(lanStatues);
		bluetoothStatues = (ImageView) findViewById(R.id.bluetooth_statues);
		this.setBluetoothStatues(bluetoothStatues);
		// Runs after the lookups above because freshNetworkState writes to wifiStatues and
		// lanStatues.
		freshNetworkState();
	}

	private void setWifiSatateChange(Intent intent) {
		// A missing extra reads as 0, and any value other than 1, 3 or 4 leaves the icon
		// untouched.
		int wifiStatuesVlaue = intent.getIntExtra("wifi_state", 0);
		switch (wifiStatuesVlaue) {
		case 1:
			wifiStatues.setVisibility(View.GONE);
			break;
		case 3:
			ConnectivityManager connectivityManager3 = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager3
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo.isConnected()) {
				wifiStatues.setVisibility(View.VISIBLE);
				WifiManager WifiManager = (WifiManager) mContext
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = WifiManager.getConnectionInfo();
				wifiStatues.setVisibility(View.VISIBLE);
				final int numLevels = 4;
				// With 4 levels the RSSI is bucketed into 0 to 3, so level 2 shows wifi03 and
				// level 3 shows wifi04.
				int level = WifiManager.calculateSignalLevel(
						wifiInfo.getRssi(), numLevels);
				switch (level) {
				case 0:
					wifiStatues.setImageResource(R.drawable.wifi01);
					break;
				case 1:
					wifiStatues.setImageResource(R.drawable.wifi02);
					break;
				case 2:
					wifiStatues.setImageResource(R.drawable.wifi03);
					break;
				case 3:
					wifiStatues.setImageResource(R.drawable.wifi04);
					break;
				default:
					if (level < 0) {
						wifiStatues.setImageResource(R.drawable.wifi);
					} else if (level > 3) {
						wifiStatues.setImageResource(R.drawable.wifi04);
					}
					break;
				}
			} else {
				wifiStatues.setVisibility(View.GONE);
				wifiStatues.setImageResource(R.drawable.net_fail);
			}

			break;
		case 4:
			wifiStatues.setImageResource(R.drawable.net_fail);
			wifiStatues.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void setbluetoothStatuesIcon() {
		// A null default adapter leaves the icon as it is. Only the on and off states are handled,
		// so intermediate states keep the last visibility.
		BluetoothAdapter btad = BluetoothAdapter.getDefaultAdapter();
		if (btad != null) {
			switch (btad.getState()) {
			case BluetoothAdapter.STATE_ON:
				bluetoothStatues.setVisibility(View.VISIBLE);
				break;
			case BluetoothAdapter.STATE_OFF:
				bluetoothStatues.setVisibility(View.GONE);
				break;
			}
		}

	}

	public void freshNetworkState() {
		// Both icons start hidden on each refresh. A null active network, or a type other than
		// Wi-Fi or Ethernet, leaves them hidden.
		lanStatues.setVisibility(View.GONE);
		wifiStatues.setVisibility(View.GONE);
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activityNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activityNetworkInfo != null) {
			switch (activityNetworkInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				lanStatues.setVisibility(View.GONE);
				wifiStatues.setVisibility(View.GONE);
				if (activityNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					NetworkInfo networkInfo = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (networkInfo.isConnected()) {
						wifiStatues.setVisibility(View.VISIBLE);
						WifiManager WifiManager = (WifiManager) mContext
								.getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = WifiManager.getConnectionInfo();
						final int numLevels = 4;
						// Worked through: if the RSSI falls in the top of 4 buckets, the level is
						// 3 and wifi04 is shown.
						int level = WifiManager.calculateSignalLevel(
								wifiInfo.getRssi(), numLevels);
						switch (level) {
						case 0:
							wifiStatues.setImageResource(R.drawable.wifi01);
							break;
						case 1:
							wifiStatues.setImageResource(R.drawable.wifi02);
							break;
						case 2:
							wifiStatues.setImageResource(R.drawable.wifi03);
							break;
						case 3:
							wifiStatues.setImageResource(R.drawable.wifi04);
							break;
						default:
							if (level < 0) {
								wifiStatues.setImageResource(R.drawable.wifi);
							} else if (level > 3) {
								wifiStatues.setImageResource(R.drawable.wifi04);
							}
							break;
						}
					}
				} else {
					wifiStatues.setVisibility(View.GONE);
				}
				break;
			case ConnectivityManager.TYPE_ETHERNET:
				NetworkInfo networkInfo1 = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
				// A connected wired network shows the lan icon and keeps the Wi-Fi icon hidden.
				if (networkInfo1.isConnected()) {
					lanStatues.setVisibility(View.VISIBLE);
					wifiStatues.setVisibility(View.GONE);
					lanStatues.setImageResource(R.drawable.net);
				} else {
					lanStatues.setVisibility(View.GONE);
					lanStatues.setImageResource(R.drawable.net_fail);
				}
				break;
			}
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor has already registered, so the first attach does nothing. After a
		// detach, reattaching registers again and refreshes to pick up changes missed while
		// unregistered.
		if (!receiverRegistered) {
			getContext().registerReceiver(statuesReceiver, statuesFilter);
			receiverRegistered = true;
			freshNetworkState();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (receiverRegistered) {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which the flag check prevents.
			getContext().unregisterReceiver(statuesReceiver);
			receiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}

	// 蓝牙图标
	public void setBluetoothStatues(ImageView bluetoothStatues) {
		this.bluetoothStatues = bluetoothStatues;
	}

	// 有线网络
	public void setLanStatues(ImageView lanStatues) {
		this.lanStatues = lanStatues;
	}

	public void setWifiStatues(ImageView wifiStatues) {
		this.wifiStatues = wifiStatues;
	}
}
