/*
 * Lists nearby Bluetooth LE devices for the user to pick and connect, and tries once to reconnect
 * automatically to a MAC address saved in shared preferences. Every scan uses one LeScanCallback:
 * in auto mode it sends the saved address to mListener when that device shows up, and otherwise it
 * posts matching devices to the handler for the list. Timers bound each phase: 1 s before
 * auto-connect starts, 30 s for auto-connect, 15 s for a manual connect, and 10 s per scan.
 * recvData parses device replies on worker threads, and status codes and UI changes reach the UI
 * thread through the handler. Fields here and static flags in Parameter are shared between the UI,
 * timer and worker threads.
 */
package com.telvitor.bodyguards.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telvitor.bodyguards.R;
import com.telvitor.bodyguards.adapter.BluetoothDeviceListAdapter;
import com.telvitor.bodyguards.app.MyApp;
import com.telvitor.bodyguards.constant.Actions;
import com.telvitor.bodyguards.entity.BluetoothDeviceInfo;
import com.telvitor.bodyguards.entity.User;
import com.telvitor.bodyguards.stack.StackInteger;
import com.telvitor.bodyguards.stack.StackReader;
import com.telvitor.bodyguards.utils.LoginUtils;
import com.telvitor.bodyguards.utils.MD5Util;
import com.telvitor.bodyguards.utils.Parameter;
import com.telvitor.bodyguards.utils.ReceiveMessage;
import com.telvitor.bodyguards.utils.SendMessage;
import com.telvitor.bodyguards.utils.StringUtil;
import com.telvitor.bodyguards.utils.VolleyUtils;
import com.telvitor.bodyguards.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for location updates so the latest address text can be sent with the device upload.
 */
public class QuitFragment extends BaseFrament implements AMapLocationListener {

	// 自动连接
	private static final int AUTO_CONNECT = 5;
	/**
	 * Posted when the short status "4" arrives; shows the progress views again while auto-connect
	 * runs.
	 */
	private static final int AUTO_CONNECT_2 = 8;
	// 取消自动连接
	private static final int CANCEL_AUTO_CONNECT = 1;
	// 连接超时
	private static final int CONNECT_TIME_OUT = 4;
	/**
	 * Carries a BluetoothDeviceInfo in msg.obj from the scan thread.
	 */
	private static final int REFRESH_LIST = 3;
	/**
	 * Posted by recvData when a frame reports the device as not verified; the handler clears the
	 * saved address and resets the row state.
	 */
	private static final int NO_VERIFY = 6;
	// 隐藏进度条
	private static final int INVISIABLE_PROCESS = 7;

	// 关闭蓝牙
	private static final int CLOSE_BLUETOOTH = 9;
	private final String TAG = "QuitFragment";
	/**
	 * One-shot timer started in onCreateView on first access that runs AutoConnectTimerTask after
	 * 1 s.
	 */
	private Timer mAutoConnectTimer;
	/**
	 * Ends an active scan after 10 s; each new scan cancels and replaces it, so only one stop task
	 * is pending.
	 */
	private Timer mStopScanTimer;
	/**
	 * MAC address the scan callback compares against in auto mode; set from the pairing dialog or
	 * from shared preferences, and cleared by NO_VERIFY.
	 */
	private String address;

	private BluetoothDeviceListAdapter mDeviceListAdapter;
	private ImageView mSearchButton;
	private MyListView mDevicesListView;
	private TextView mTipTextView;
	private ProgressBar mProgressBar;

	/**
	 * Request code checked in onActivityResult; a RESULT_OK reply must carry a BluetoothDevice
	 * under EXTRA_DEVICE.
	 */
	private final int REQUEST_SUBMIT_VEHICLE_INFO = 9;

	private VolleyUtils volleyUtils;

	/**
	 * scanDevices sets it true so the auto branch of the callback cannot send a connect during a
	 * manual scan; AutoConnectTimerTask resets it to false.
	 */
	private boolean isScaned = false;// 是否需要连接(已经扫描到目标设备)
	/**
	 * When true, AutoConnectTimerOut posts no failure message, and CANCEL_AUTO_CONNECT leaves the
	 * list views as they are.
	 */
	private boolean isCancelAutoConnect = false;// 自动连接总开关
	/**
	 * 30 s auto-connect timeout; recvData cancels it once the device confirms the session.
	 */
	private Timer timer;
	// 是否运行手动连接
	private boolean isRunning = false;
	/**
	 * 15 s manual-connect timeout armed by the pairing dialog.
	 */
	private Timer mConnectTimer;
	/**
	 * Set by recvData when the device answers; ConnectTimerOut reports a timeout only while this
	 * is still false.
	 */
	private boolean isConnected = false;
	/**
	 * Keeps scans from overlapping; scanDevices returns at once while it is true.
	 */
	private boolean isScaning = false;
	/**
	 * Last address text from the location callback, sent as buy_area and buy_address; empty until
	 * the first fix.
	 */
	private String mLocationStr = "";

	// 获取当前位置
	private LocationManagerProxy mLocationManagerProxy;

	/**
	 * On a local CLICK_DISCONNECT broadcast the row returns to state 0, the manual timeout is
	 * dropped and isRunning is cleared, so list clicks work again.
	 */
	private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Actions.CLICK_DISCONNECT.equals(action)) {
				mDeviceListAdapter.setCurrentDeviceState(0);
				cancelConnectTimer();
				isRunning = false;
			}
		}
	};

	private IntentFilter makeLocalFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Actions.CLICK_DISCONNECT);
		return intentFilter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment, not only as long as its view.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mLocalReceiver, makeLocalFilter());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_quit, null);
		mDevicesListView = (MyListView) view
				.findViewById(R.id.devicesListView_quit);
		mSearchButton = (ImageView) view.findViewById(R.id.searchImageView_quit);
		mTipTextView = (TextView) view.findViewById(R.id.reConnectTextView_quit);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		mDeviceListAdapter = new BluetoothDeviceListAdapter(
				MyApp.getmContext());
		mDevicesListView.setAdapter(mDeviceListAdapter);
		// The fragment itself handles the click; onClick starts a scan only for the search icon.
		mSearchButton.setOnClickListener(this);
		mDevicesListView.setOnItemClickListener(onItemClickListener);
		mDevicesListView.setonRefreshListener(onRefreshListener);
		isConnected = false;
		volleyUtils = new VolleyUtils(getActivity(),
				getString(R.string.submitting));

		// ----------获取定位
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		// 不使用GPS定位
		mLocationManagerProxy.setGpsEnable(false);
		// 网络定位
		mLocationManagerProxy.requestLocationData(
				"lbs", -1, 15, this);

		// This local, not the field, decides only whether the progress views change; the field is
		// filled later by AutoConnectTimerTask.
		String address = Parameter.getToShareStr(MyApp.getmContext(),
				"address");
		// AutoConnectTimerTask clears isFirstAccess, so only the first view creation schedules
		// auto-connect; later ones hide the progress views when an address is saved and call
		// disConnected.
		if (!Parameter.isFirstAccess) {
			if (!TextUtils.isEmpty(address)) {
				mProgressBar.setVisibility(View.GONE);
				mTipTextView.setVisibility(View.GONE);
			}
			disConnected();
		} else {
			if (!TextUtils.isEmpty(address)) {
				mProgressBar.setVisibility(View.VISIBLE);
				mTipTextView.setVisibility(View.VISIBLE);
			}
			mAutoConnectTimer = new Timer();
			mAutoConnectTimer.schedule(new AutoConnectTimerTask(), 1000);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; for the vehicle-info request the returned device
		// goes straight to the pairing dialog.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SUBMIT_VEHICLE_INFO:
				BluetoothDevice bluetoothDevice = data
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				showPairdDialog(bluetoothDevice.getAddress(),
						bluetoothDevice.getName());
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Confirming sets the row to state 1, blocks other clicks through isRunning, stores and sends
	 * the address bytes, saves the address, and arms a 15 s ConnectTimerOut. Cancelling sets the
	 * row back to state 0 and allows clicks again.
	 */
	private void showPairdDialog(final String savedAddress, String deviceName) {
		AlertDialog.Builder mPairingAlertDialog = new AlertDialog.Builder(getActivity());
		mPairingAlertDialog.setCancelable(false);// 设置是否能手动关闭，false的话，就没有点此提示窗口消失的方法了。(相当于模式窗口)
		mPairingAlertDialog.setTitle(getResources().getString(
				R.string.device_name)
				+ ": " + deviceName);
		mPairingAlertDialog.setMessage(getResources().getString(
				R.string.is_connect_the_device));
		mPairingAlertDialog.setPositiveButton(
				getResources().getString(R.string.pair),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDeviceListAdapter.setCurrentDeviceState(1);
						isRunning = true;
						address = savedAddress;
						Parameter.isClickConnect = true; // 是否手动点击连接按钮
						if (mListener != null) {
							mListener.sendMessage(savedAddress.getBytes());
							Parameter.savaToSharedStr(getActivity(), "address",
									savedAddress);
							Log.e(TAG, "showPairdDialog() - 连接：" + savedAddress);
						}
						// isConnected is cleared before arming, so the timeout fires unless
						// recvData confirms within 15 s; an older timer is cancelled first so only
						// one stays pending.
						isConnected = false;
						cancelConnectTimer();
						mConnectTimer = new Timer();
						mConnectTimer.schedule(new ConnectTimerOut(), 15000);
					}
				});
		mPairingAlertDialog.setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDeviceListAdapter.setCurrentDeviceState(0);
						isRunning = false;
					}
				});
		mPairingAlertDialog.show();
	}

	/**
	 * Does nothing when no manual-connect timeout is pending.
	 */
	public void cancelConnectTimer() {
		if (mConnectTimer != null) {
			mConnectTimer.cancel();
			mConnectTimer = null;
		}
	}

	/**
	 * Stops scanning and cancels the timers before the adapter is dropped, so no timer task or
	 * scan result posts work for a list that no longer exists.
	 */
	@Override
	public void onDestroy() {
		// 取消扫描
		MyApp.getBluetoothAdapter().stopLeScan(mLeScanCallback);
		isScaned = false;
		isCancelAutoConnect = false;
		isRunning = false;
		isConnected = false;
		isScaning = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mConnectTimer != null) {
			mConnectTimer.cancel();
			mConnectTimer = null;
		}
		if (mAutoConnectTimer != null) {
			mAutoConnectTimer.cancel();
		}
		if (mStopScanTimer != null) {
			mStopScanTimer.cancel();
			mStopScanTimer = null;
		}
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.destory();
		}

		if (mDeviceListAdapter != null) {
			mDeviceListAdapter.clearDeviceList();
			mDeviceListAdapter.notifyDataSetChanged();
			mDeviceListAdapter = null;
		}
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mLocalReceiver);
		super.onDestroy();
	}

	/**
	 * A new thread is used because handling sleeps. Messages longer than two bytes are protocol
	 * frames parsed by ReceiveMessage; shorter ones are text status codes "2" to "5", each mapped
	 * to a handler message.
	 */
	@Override
	public void recvData(final byte[] message) {

		new Thread() {
			public void run() {
				if (message.length > 2) { // 提示信息只有两个字节
					// Sets isStopSend and waits START_SLEEP ms before handling the frame; the flag
					// is cleared at the end of the isConnected branch, after STOP_SLEEP.
					if (Parameter.isConnected && !Parameter.isStopSend) {
						Parameter.isStopSend = true;
						try {
							Thread.sleep(Parameter.START_SLEEP);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}

					}
					isScaning = false;
					// The saved address, not the field, is the one checked and saved again below.
					String address = Parameter.getToShareStr(mContext,
							"address");
					ReceiveMessage receiveMessage = new ReceiveMessage(message,
							mContext, address, activity);

					// A tire-size or learn frame means the device answered: scanning stops,
					// isConnected is set, and a verify or learn request is sent back.
					if (receiveMessage.isTireSize() && mListener != null) {// 设置前/后胎尺寸
						// 取消扫描
						MyApp.getBluetoothAdapter().stopLeScan(mLeScanCallback);
						isConnected = true;
						mListener.sendMessage(SendMessage.verifyMacAddress());
					} else if (receiveMessage.isLearn()) {// 学习地址
						// 取消扫描
						MyApp.getBluetoothAdapter().stopLeScan(mLeScanCallback);
						isConnected = true;
						mListener.sendMessage(SendMessage.learnMacAddress());
					}
					// 设置、读取以及一些返回来清空操作
					if (isConnected && mListener != null) {

						// A detail-data or voice-broadcast frame confirms the session: "operation"
						// is sent, both connect timeouts are cancelled, scanning stops, the
						// address is saved, and the service is set to reconnect automatically to
						// it.
						if (receiveMessage.setDetailData()
								|| receiveMessage.voiceBroadcast(true, false)) {
							// 设置，读取设置信息
							mListener.sendMessage("operation".getBytes());
							// 取消前端的连接超时任务
							if (mConnectTimer != null) {
								mConnectTimer.cancel();
								mConnectTimer = null;
							}

							isRunning = false;

							// 取消扫描
							MyApp.getBluetoothAdapter().stopLeScan(
									mLeScanCallback);

							// 自动连接成功取消后端超时连接任务
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							// 连接成功后保存地址到本地
							if (address != null && !"".equals(address)) {
								Log.e(TAG, "recvData() - 保存了Mac地址");
								Parameter.savaToSharedStr(mContext,
										"address", address);
							}
							isConnected = true;
							MainActivity.mBluetoothService
									.setAutoConnect(address, true);// 连接成功从新设置断线状态
							cancelConnectTimer();
							Log.e(TAG, "可以正常操作了");
						}

						// 未验证
						if (receiveMessage.isNoVerify()) {
							Log.e(TAG, "未验证");
							MainActivity mainActivity = (MainActivity) getActivity();
							if (mainActivity != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showToast(R.string.no_verify);
									}
								});
							}
							Parameter.isConnected = false; // 此处要置为false
							Parameter.isAutoConnected = false;// 关闭自动连接
							Parameter.isInitiativeNotConnected = true; // 主动断连接
							Parameter.isAutoConnected = false;// 断开自动连接
							Parameter.savaToSharedStr(mContext,
									"address", ""); // 断开连接后存入的数据为空
							isCancelAutoConnect = true;// 不需要自动连接了
							disConnected();
							final Message msg = handler.obtainMessage(NO_VERIFY);
							msg.sendToTarget();
						}

						try {
							Thread.sleep(Parameter.STOP_SLEEP);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Parameter.isStopSend = false;
					}
				} else { // 提示信息
					// Short messages are read as text; a code other than these four changes
					// nothing.
					String text = new String(message);
					// "2" means auto-connect is no longer needed, so scanning stops and
					// AUTO_CONNECT hides the progress views.
					if ("2".equals(text)) {
						isScaning = false;
						isCancelAutoConnect = true;// 不需要自动连接了
						MyApp.getBluetoothAdapter().stopLeScan(mLeScanCallback);
						final Message msg = handler.obtainMessage(AUTO_CONNECT);
						msg.sendToTarget();
					}
					if ("3".equals(text)) { // "3" 手动连接超时
						final Message msg = handler
								.obtainMessage(CONNECT_TIME_OUT);
						msg.sendToTarget();
					}
					// "4" is ignored while isBackgroundRun is set; otherwise the progress views
					// are shown, and message 100 follows 10 s later to give up if the device is
					// still not connected.
					if ("4".equals(text) && !Parameter.isBackgroundRun) {
						// 取消扫描
						MyApp.getBluetoothAdapter().stopLeScan(mLeScanCallback);
						final Message msg = handler
								.obtainMessage(AUTO_CONNECT_2);
						msg.sendToTarget();
						handler.sendEmptyMessageDelayed(100, 10 * 1000);
					}
					if ("5".equals(text)) {
						final Message msg = handler
								.obtainMessage(CLOSE_BLUETOOTH);
						msg.sendToTarget();
					}
				}

			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Parameter.isBluetoothOpen gates scan requests; with Bluetooth off only a toast appears.
		if (!Parameter.isBluetoothOpen) {
			showToast(R.string.bluetooth_is_not_available);
		} else {
			switch (v.getId()) {
			case R.id.searchImageView_quit:
				scanDevices();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Starts a 10 s manual scan. Setting isScaned and isCancelAutoConnect turns off the auto
	 * branch of the callback and the auto-timeout toast, so found devices go to the list.
	 */
	private void scanDevices() {
		if (isScaning) {
			return;
		}
		isScaning = true;
		isCancelAutoConnect = true; // 手动扫描时关闭自动扫描
		isScaned = true;
		Parameter.isAutoConnected = false;
		mDevicesListView.onRefreshComplete();
		mDevicesListView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mTipTextView.setVisibility(View.GONE);
		if (mDeviceListAdapter != null) {
			mDeviceListAdapter.clearDeviceList();
		}
		// The stop, the 500 ms wait and the start run off the UI thread because of the sleep;
		// stopping first means the callback is not already registered when the scan starts.
		new Thread() {
			public void run() {
				MyApp.getBluetoothAdapter().stopLeScan(mLeScanCallback);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				MyApp.getBluetoothAdapter().startLeScan(mLeScanCallback);
				if (mStopScanTimer != null) {
					mStopScanTimer.cancel();
					mStopScanTimer = null;
				}
				mStopScanTimer = new Timer();
				mStopScanTimer.schedule(new StopScanBluetooth(), 10000);
			};
		}.start();
	}

	/**
	 * Runs on a timer thread, so the progress bar is hidden through the handler rather than
	 * directly.
	 */
	class StopScanBluetooth extends TimerTask {
		@Override
		public void run() {
			MyApp.getBluetoothAdapter().stopLeScan(mLeScanCallback);
			isScaning = false; // 已取消扫描
			final Message msg = handler.obtainMessage(INVISIABLE_PROCESS);
			msg.sendToTarget();
		}
	}

	/**
	 * Bound to the Looper of the thread that constructs the fragment, so messages from timers,
	 * scan threads and recvData are handled there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CANCEL_AUTO_CONNECT: // 取消自动连接
				disConnected();
				// When no manual scan has taken over, auto-connect has failed: a toast is shown
				// and the list is cleared and shown for a manual choice.
				if (!isCancelAutoConnect) {
					showToast(R.string.auto_connect_fail);
					mProgressBar.setVisibility(View.GONE);
					mTipTextView.setVisibility(View.GONE);
					mDeviceListAdapter.clearDeviceList();
					mDevicesListView.setVisibility(View.VISIBLE);
				}
				break;
			case REFRESH_LIST:
				BluetoothDeviceInfo found = (BluetoothDeviceInfo) msg.obj;
				// When addDevice returns false, the listed entry for that address gets the new
				// RSSI instead.
				if (!mDeviceListAdapter.addDevice(found)) {
					mDeviceListAdapter.updateRssi(found.getAddress(), found.getRssi());
				}
				Parameter.isAutoConnected = false; // 发现设备后关闭自动连接开关
				mProgressBar.setVisibility(View.GONE);
				mDevicesListView.setVisibility(View.VISIBLE);
				mDeviceListAdapter.notifyDataSetChanged();
				break;
			case CONNECT_TIME_OUT:
				// 弹出连接超时提示
				mDeviceListAdapter.setCurrentDeviceState(0);
				showToast(R.string.connect_time_out);
				break;
			case AUTO_CONNECT: // 取消自动连接
				mProgressBar.setVisibility(View.GONE);
				mTipTextView.setVisibility(View.GONE);
				mDevicesListView.setVisibility(View.VISIBLE);
				break;
			case INVISIABLE_PROCESS:
				mProgressBar.setVisibility(View.GONE);
				break;
			case AUTO_CONNECT_2:
				if (Parameter.isBluetoothOpen) {
					// 显示进度条
					Log.e(TAG, "mProgressBar:"+mProgressBar);
					mProgressBar.setVisibility(View.VISIBLE);
					mTipTextView.setVisibility(View.VISIBLE);
					mDevicesListView.setVisibility(View.GONE);
				}
				isScaning = false; // 已取消扫描
				break;
			case NO_VERIFY:
				Parameter.savaToSharedStr(mContext, "address", ""); // 断开连接后存入的数据为空
				mDevicesListView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mTipTextView.setVisibility(View.GONE);
				address = "";
				mDeviceListAdapter.setCurrentDeviceState(0);
				isRunning = false;
				break;
			// -1 carries the server's message text in obj, posted by uploadPositionAndTime.
			case -1: // 提交失败
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			// 0 is posted 1 s after a failed request or a response that cannot be parsed.
			case 0: // 无网络
				showToast(R.string.submit_failed);
				break;
			case CLOSE_BLUETOOTH:
				Log.e(TAG, "蓝牙关闭了Quit");
				mProgressBar.setVisibility(View.GONE);
				mTipTextView.setVisibility(View.GONE);
				break;
			/** 10秒后，断开auto2的自动连接 */
			case 100:
				if (!Parameter.isConnected
						&& !Parameter.isInitiativeNotConnected
						&& !Parameter.isBackgroundRun) {
					if (Parameter.isBluetoothOpen) {
						Parameter.isBackgroundRun = true;
						mProgressBar.setVisibility(View.GONE);
						mTipTextView.setVisibility(View.GONE);
						mDevicesListView.setVisibility(View.VISIBLE);
						showToast(R.string.cancel_auto_connect);
					}
				}
			default:
				break;
			}
		}
	};

	/**
	 * Pull-to-refresh toggles scanning: if a scan is running it is stopped; otherwise the list is
	 * cleared and a new 10 s scan starts. In both cases a StopScanBluetooth is scheduled from the
	 * background step.
	 */
	MyListView.OnRefreshListener onRefreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if (!Parameter.isBluetoothOpen) {
				// 提示连接蓝牙
				showToast(R.string.bluetooth_is_not_available);
			} else {
				mProgressBar.setVisibility(View.GONE);
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							MyApp.getBluetoothAdapter().stopLeScan(
									mLeScanCallback);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							if (mStopScanTimer != null) {
								mStopScanTimer.cancel();
								mStopScanTimer = null;
							}
							mStopScanTimer = new Timer();
							mStopScanTimer.schedule(new StopScanBluetooth(),
									10000);

						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						MyApp.getBluetoothAdapter().stopLeScan(mLeScanCallback);
						// The state checked here is the one before this refresh; it decides
						// between stopping and starting.
						if (isScaning) {
							isScaning = false;
							Log.e(TAG, "正在刷新onPostExecute");
							mDevicesListView.onRefreshComplete();
						} else {
							if (mDeviceListAdapter != null) {
								mDeviceListAdapter.clearDeviceList();
							}
							MyApp.getBluetoothAdapter().startLeScan(
									mLeScanCallback);
							isScaning = true;
							mDevicesListView.onRefreshComplete();
							if (mStopScanTimer != null) {
								mStopScanTimer.cancel();
								mStopScanTimer = null;
							}
							mStopScanTimer = new Timer();
							mStopScanTimer.schedule(new StopScanBluetooth(),
									10000);
						}

					}
				}.execute(null, null, null);

			}
		}
	};

	/**
	 * Position 0 is not a device row, and clicks are ignored while a connect is in progress. Other
	 * positions are shifted by one, so position 3 selects adapter item 2, opens the pairing dialog
	 * and uploads that MAC.
	 */
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Scanning stops on every click, even on one that is ignored.
			MyApp.getBluetoothAdapter().stopLeScan(mLeScanCallback);
			if (isRunning || position == 0) {
				return;
			}
			mDeviceListAdapter.currentPos = position - 1;
			BluetoothDeviceInfo deviceInfo = mDeviceListAdapter
					.getItem(position - 1);
			showPairdDialog(deviceInfo.getAddress(), deviceInfo.getName());

			uploadPositionAndTime(deviceInfo.getAddress());
		}
	};

	/**
	 * Request tag handed to volleyUtils; a new object is made for each upload.
	 */
	private Object tag = null;

	/**
	 * Posts the user id, today's date as yyyy-MM-dd, the last location text and the chosen MAC;
	 * fields with no data are sent empty. The sign is the MD5 of "smartphone" plus the user's sign
	 * key, passed through StringUtil.stringChange.
	 */
	protected void uploadPositionAndTime(String mac) {
		tag = new Object();
		User saveUser = LoginUtils.getUser(getActivity());

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String time = sdf.format(new Date());// 当前

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", String.valueOf(saveUser.getUser_id()));
		map.put("product_key", "YOUR_PRODUCT_KEY");
		map.put("framenum", "");
		map.put("buy_date", time);
		map.put("buy_area", mLocationStr);
		map.put("buy_address", mLocationStr);
		map.put("dealer", "");
		map.put("tel_no", "");
		map.put("style", "");
		map.put("color", "");
		map.put("specs", "");
		map.put("ble_mac", mac);

		String sign = MD5Util.GetMD5Code("smartphone" + saveUser.getSign_key());
		sign = StringUtil.stringChange(sign);
		map.put("sign", sign);
		volleyUtils.postNoProgress(tag, "http://server.example/index.php?g=Api&m=User&a=edit&", new Response.Listener<String>() {

			@Override
			public void onResponse(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					String tips = jsonObject.getString("message");
					int status = jsonObject.getInt("status");
					// Status 0 is logged as success and status 2 cancels pending volley requests.
					// Any other status with a non-empty message is shown as a toast through
					// handler code -1.
					if (status == 0) {
						Log.i(TAG, "####信息提交成功");
					} else if (status == 2) {// 签名错误
						volleyUtils.cancel();
						Log.i(TAG, "####签名错误，登录失效");
					} else {
						if (!TextUtils.isEmpty(tips)) {
							Message msg = handler.obtainMessage(-1, tips);
							msg.sendToTarget();
							Log.i(TAG, "####信息提交失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessageDelayed(0, 1000);
					Log.i(TAG, "######无网络1");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				handler.sendEmptyMessageDelayed(0, 1000);
				Log.i(TAG, "######无网络2");
			}
		}, map);
	}

	// ---------------------
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			// Each result is handled on its own thread because the auto branch sleeps 500 ms
			// before sending.
			new Thread() {
				@Override
				public void run() {
					// Only advertisements whose byte at index 15 is 0xc3 are handled; byte 16 is
					// kept as the device version.
					int dataHead = StackReader.ReadUint8(scanRecord, 15,
							new StackInteger(0));
					if (dataHead == 0xc3) { // 0xc3=195

						int version = StackReader.ReadUint8(scanRecord, 16,
								new StackInteger(0));
						// In auto mode with a saved address, the matching device triggers one
						// connect. isScaned is set before the send, so later results for the same
						// address are skipped.
						if (Parameter.isAutoConnected && address != null
								&& !"".equals(address)) {

							String scanAddress = device.getAddress();
							if (address.equals(scanAddress)
									&& mListener != null && !isScaned) {
								isScaned = true;

								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								mListener.sendMessage(address.getBytes());
							}

						} else {
							// Otherwise the first 8 characters of the MAC, its first three octets,
							// must contain the prefix in either letter case for the device to be
							// listed.
							String head = device.getAddress().substring(0, 8);
							if (head.contains("44:A6:E5")
									|| head.contains("44:a6:e5")) {
								Log.e(TAG, "device name: " + device.getName());
								BluetoothDeviceInfo bluetoothDeviceInfo = new BluetoothDeviceInfo();
								bluetoothDeviceInfo.setName(device.getName());
								bluetoothDeviceInfo.setAddress(device
										.getAddress());
								bluetoothDeviceInfo.setVersion(version);
								bluetoothDeviceInfo.setRssi(rssi);

								// the list changes on the UI thread only, or ListView throws
								final Message msg = handler
										.obtainMessage(REFRESH_LIST, bluetoothDeviceInfo);
								msg.sendToTarget();
							} else {
								Log.e(TAG, "不是公司的设备");
							}

						}
					}
				}
			}.start();
		}
	};

	/**
	 * Only the AMapLocation overload updates state; these inherited listener callbacks do nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// The address text is stored whatever the outcome and replaces the previous value.
		int errorCode = amapLocation.getAMapException().getErrorCode();
		if (errorCode == 0) { // 0 表示定位成功
			Log.i(TAG, "定位。。。成功： " + amapLocation.getAddress());
		} else {
			Log.w(TAG, "onLocationChanged() - error code: " + errorCode);
			Log.i(TAG, "定位...失败： " + amapLocation.getAddress());
		}
		mLocationStr = amapLocation.getAddress();
	}

	/**
	 * Runs on a timer thread, so the progress views are changed through runOnUiThread. With a
	 * saved address it enables auto mode, starts scanning and arms the 30 s AutoConnectTimerOut;
	 * without one it only clears isFirstAccess.
	 */
	class AutoConnectTimerTask extends TimerTask {
		@Override
		public void run() {
			Parameter.isFirstAccess = false;
			address = Parameter.getToShareStr(MyApp.getmContext(),
					"address");
			if (address != null && !"".equals(address)) {
				MainActivity mainActivity = (MainActivity) getActivity();
				if (mainActivity != null) {
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 显示进度条
							mProgressBar.setVisibility(View.VISIBLE);
							mTipTextView.setVisibility(View.VISIBLE);
						}
					});
				}

				// 开启自动连接
				Parameter.isAutoConnected = true;
				isScaned = false;
				isCancelAutoConnect = false;
				MyApp.getBluetoothAdapter().startLeScan(mLeScanCallback);
				isScaning = true;
				timer = new Timer();
				// 后端,到自动连接时间后移除任务

				timer.schedule(new AutoConnectTimerOut(), 30000);
			}

		}
	}

	/**
	 * 自动连接超时Timer 30秒后超时
	 */
	private class AutoConnectTimerOut extends TimerTask {
		/**
		 * Auto-connect has given up: scanning stops, the flags mark a deliberate disconnect
		 * running in background, and the saved address is erased, so AutoConnectTimerTask finds
		 * none next time. The failure message is posted only if no manual scan took over.
		 */
		@Override
		public void run() {
			MyApp.getBluetoothAdapter().stopLeScan(mLeScanCallback);
			Parameter.isInitiativeNotConnected = true; // 主动断连接
			Parameter.isAutoConnected = false;// 断开自动连接
			Parameter.isClickConnect = false; // 取消手动连接
			Parameter.isBackgroundRun = true;// 在后台运行
			isScaning = false; // 取消扫描
			Parameter.savaToSharedStr(mContext, "address", ""); // 断开连接后存入的数据为空
			disConnected();

			Parameter.isConnected = false;// 此处要置为false
			Parameter.isAutoConnected = false;// 断开自动连接

			// 弹出自动连接失败提示
			if (!isCancelAutoConnect) {
				Message msg = handler.obtainMessage(CANCEL_AUTO_CONNECT);
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Fires 15 s after the pairing dialog is confirmed. isRunning is always cleared so rows can be
	 * clicked again, but the state is reset, the saved address erased and CONNECT_TIME_OUT posted
	 * only if recvData never set isConnected.
	 */
	private class ConnectTimerOut extends TimerTask {
		@Override
		public void run() {
			isRunning = false;
			if (!isConnected) {
				Log.w(TAG, "手动连接超时");
				Parameter.isConnected = false;// 此处要置为false
				Parameter.isAutoConnected = false;// 断开自动连接
				Parameter.isClickConnect = false; // 取消手动连接
				Parameter.isBackgroundRun = true;// 在后台运行
				Parameter.isInitiativeNotConnected = true; // 主动断连接

				Parameter.savaToSharedStr(mContext, "address", ""); // 断开连接后存入的数据为空
				disConnected();
				final Message msg = handler.obtainMessage(CONNECT_TIME_OUT);
				msg.sendToTarget();
			}
		}
	}

}
