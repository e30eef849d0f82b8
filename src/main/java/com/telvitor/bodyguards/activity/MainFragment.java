/*
 * Drives the vehicle main screen: command buttons send byte commands through mListener, and frames
 * arriving in recvData are parsed by ReceiveMessage and turned into what codes for the handler,
 * which makes the resulting view changes on its own looper. Send threads share the static
 * Parameter.isStopSend flag: the first send of a burst waits START_SLEEP, and the flag is cleared
 * after a pause. The fields shefang, jiesuo, qidong and jingying, set by the handler and the send
 * paths, choose the button styling that resetBtn applies. Speed drives an animated pointer through
 * setPointer, and battery voltage is mapped through per-pack threshold tables to a 10 percent
 * step. Weather comes from an AMap forecast callback, falling back to shared-preference values
 * when the forecast is empty or the device is offline.
 */
package com.telvitor.bodyguards.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocalDayWeatherForecast;
import com.amap.api.location.AMapLocalWeatherForecast;
import com.amap.api.location.AMapLocalWeatherListener;
import com.amap.api.location.AMapLocalWeatherLive;
import com.amap.api.location.LocationManagerProxy;
import com.telvitor.bodyguards.R;
import com.telvitor.bodyguards.entity.Data;
import com.telvitor.bodyguards.utils.DoubleClickObsever;
import com.telvitor.bodyguards.utils.ImageUtil;
import com.telvitor.bodyguards.utils.Parameter;
import com.telvitor.bodyguards.utils.ReceiveMessage;
import com.telvitor.bodyguards.utils.SendMessage;
import com.telvitor.bodyguards.utils.SpeedAndTempertura;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends BaseFrament implements AMapLocalWeatherListener{

	private final String TAG = "MainFragment";
	
	private TextView mTemperatureTextView;
	private TextView mEnergyTextView;
	private TextView mWeather;
	private ImageView mEnergyImageView;
	private ImageView mLockImageView;
	private ImageView mUnlockImageView;
	private ImageView mStartImageView;
	private ImageView mTipImageView;
	private ImageView mPointerImageView;
	private ImageView mCarConnectImageView;

	private Button mLockButton;
	private Button mUnlockButton;
	private Button mStartButton;
	private Button mFindCarButton;
	private Button mSoundOffButton;
	private Button mOpenSeatCushionButton;
	private TextView navigationTextView;

	/**
	 * Non-null only while the tip image is blinking; each path that stops the blink cancels it and
	 * sets it back to null, and state 0x0f replaces it with a new timer.
	 */
	private Timer mFlickerTimer;

	/**
	 * animation, mStartAnimationTime and lastDegress let setPointer work out where an interrupted
	 * sweep had got to; mEndAnimationTime is only a scratch value there.
	 */
	private RotateAnimation animation;
	private long mStartAnimationTime;
	private long mEndAnimationTime;
	private double lastDegress;

	/**
	 * Set by the second start press so that the delayed SEND_TOAST from the first press shows
	 * nothing.
	 */
	private boolean isStopShow = false;
	/**
	 * Static, so the armed state of the two-press start sequence is shared by every instance of
	 * this fragment and outlives one being recreated.
	 */
	private static boolean isSend = false;
	/**
	 * True only from a LIGHT_START message until the next lock, unlock, tip or dark-tip message;
	 * it makes a long press on lock send the lock command and stops a short press from sending it.
	 */
	private boolean isStart = false;
	/**
	 * Set by the long-press thread so that the ACTION_UP ending the same press skips its own lock
	 * command; that ACTION_UP clears it again.
	 */
	private boolean isLongPress = false;
	/**
	 * Raised before a running sweep is cancelled so that its end callback does not overwrite
	 * oldDegree with a target it never reached.
	 */
	private boolean isStopAnimation = false;

	/**
	 * Pointer angle the next sweep starts from, in the same degrees as
	 * SpeedAndTempertura.MAX_ANGLE.
	 */
	private double oldDegree = 0;

	/**
	 * Message what codes for handler; other threads post these so that view changes run on the
	 * handler's looper.
	 */
	private static final int DATA = 1;
	private static final int LIGHT_TIP = 2;
	private static final int DISCONNECTED = 3;
	private static final int LIGHT_LOCK = 4;
	private static final int LIGHT_UNLOCK = 5;
	private static final int LIGHT_START = 6;
	private static final int CONNECTED = 7;
	private static final int DARK_TIP = 8;
	private static final int SEND = 9;
	private static final int SEND_TOAST = 10;
	private static final int SPEED_ACTIVITY = 11;

	/**
	 * These four flags choose the highlighted background and green text for the lock, unlock,
	 * start and mute buttons in resetBtn(true); the handler sets them from state messages, and the
	 * send paths set or clear jingying.
	 */
	private boolean shefang =false;
    private boolean jiesuo=false; 
    private boolean qidong=false;
    private boolean jingying=false;
    private ImageView mDialImageView;
   
	/**
	 * Binds the views, starts an AMap weather request with this fragment as listener, shows cached
	 * weather when offline, and greys out all command buttons until a CONNECTED or state message
	 * calls resetBtn(true).
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_main, null);

		mLockButton = (Button) view.findViewById(R.id.lockButton_main);
		mUnlockButton = (Button) view.findViewById(R.id.unlockButton_main);
		mStartButton = (Button) view.findViewById(R.id.startButton_main);
		mFindCarButton = (Button) view.findViewById(R.id.findCarButton_main);
		mSoundOffButton = (Button) view.findViewById(R.id.soundOff_setting);
		mOpenSeatCushionButton = (Button) view.findViewById(R.id.openSeatCushion_setting);
		mTemperatureTextView = (TextView) view
				.findViewById(R.id.temperatureTextView_main);
		mEnergyTextView = (TextView) view
				.findViewById(R.id.energyTextView_main);
		mEnergyImageView = (ImageView) view
				.findViewById(R.id.energyImageView_main);
		mLockImageView = (ImageView) view.findViewById(R.id.lockStae_main);
		mUnlockImageView = (ImageView) view.findViewById(R.id.unlockStae_main);
		mStartImageView = (ImageView) view.findViewById(R.id.startStae_main);
		mTipImageView = (ImageView) view.findViewById(R.id.tipStae_main);
		mPointerImageView = (ImageView) view
				.findViewById(R.id.pointerImageView_main);
		mCarConnectImageView = (ImageView) view
				.findViewById(R.id.carConnectImageView_main);
		mDialImageView =  (ImageView) view.findViewById(R.id.dialView);
	    mWeather=(TextView)view.findViewById(R.id.weatheraa);
		navigationTextView = (TextView)view.findViewById(R.id.navigation_main);
		navigationTextView.setOnClickListener(this);

		// Kept in a field so that destroyAMapLocationListener or onDestroy can release it later.
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		mLocationManagerProxy.requestWeatherUpdates(2, this);
		mWeatherImage=(ImageView)view.findViewById(R.id.weather_image);
		initWeather();


		if (Parameter.isConnected) {
			mCarConnectImageView.setImageResource(R.drawable.car_line_on);
		}

		int resId;
		// Below a Parameter.HEIGHT of 1000 the smaller pointer image is used and the temperature
		// text is shrunk to 10.
		if (Parameter.HEIGHT<1000) {
			resId=R.drawable.zhizhen800;
			mTemperatureTextView.setTextSize(10.0f);
		}else {
			resId=R.drawable.zhizhen03;
		}
		mPointerImageView.setImageResource(resId);
		mLockButton.setOnTouchListener(onTouchListener);
		// The long-click thread waits another 1.5 s before marking the press; it sends lock only
		// while isStart is set, otherwise the release path decides.
		mLockButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				new Thread() {
					public void run() {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isLongPress = true;
						mLockButton.post(new Runnable() {
							
							@Override
							public void run() {
								mLockButton.setPressed(false);
							}
						});
						if (isStart) {
							sendMessage(SendMessage.lock);
						}
					}; 
				}.start();
				return true;
			}
		});
		mUnlockButton.setOnTouchListener(onTouchListener);
		mStartButton.setOnTouchListener(onTouchListener);
		mFindCarButton.setOnTouchListener(onTouchListener);
		mSoundOffButton.setOnTouchListener(onTouchListener);
		mOpenSeatCushionButton.setOnTouchListener(onTouchListener);
		mDialImageView.setOnClickListener(this);
		// Buttons start disabled and grey; only the handler makes them active.
		resetBtn(false);

		return view;
	}

	private boolean isIntoSpeedActivity = false;
	
	/**
	 * A dial tap does nothing while disconnected. The first tap arms a five-second window that
	 * SPEED_ACTIVITY closes; a second tap inside it, if not already landscape and mListener
	 * exists, sets Parameter.isLandscape and sends the text landscape as bytes. For example, taps
	 * at 0 s and 3 s send it, while taps at 0 s and 6 s only arm again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialView:
			if (!Parameter.isConnected) return;
			if (!isIntoSpeedActivity) {
				isIntoSpeedActivity = true;
				handler.sendEmptyMessageDelayed(SPEED_ACTIVITY, 5 * 1000);
			} else {
				isIntoSpeedActivity = false;
				if (!Parameter.isLandscape) {
					if (mListener != null) {
						Parameter.isLandscape = true;
						mListener.sendMessage("landscape".getBytes());
					}
				}
			}
			break;
		case R.id.navigation_main:
			Intent intent = new Intent(getActivity(), MyNaviActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Set in onCreateView; onDestroy checks it for null because destroyAMapLocationListener may
	 * already have released and cleared it.
	 */
	LocationManagerProxy mLocationManagerProxy;

	/**
	 * Cancelling the timer stops its thread from posting LIGHT_TIP and DARK_TIP after the fragment
	 * is gone; destroying the location proxy stops a late forecast from reaching it.
	 */
	public void onDestroy() {
		if (mFlickerTimer != null) {
			mFlickerTimer.cancel();
			mFlickerTimer = null;
		}
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.destory();
		}
		super.onDestroy();
	}

	/**
	 * Runs on a new thread because the gate may sleep. If connected and no send is in progress, it
	 * raises Parameter.isStopSend and waits START_SLEEP first; either way it then sends, sets
	 * jingying when mListener exists, and holds the flag for STOP_SLEEP before clearing it.
	 */
	private void clickSendMessage(final byte[] message) {
		new Thread() {
			public void run() {
				if (Parameter.isConnected) {
					if (!Parameter.isStopSend) {
						Parameter.isStopSend = true;
						SystemClock.sleep(Parameter.START_SLEEP);

					}
				}
				if (mListener != null) {
					mListener.sendMessage(message);
					jingying=true;
				}
				SystemClock.sleep(Parameter.STOP_SLEEP);
				Parameter.isStopSend = false;
			};
		}.start();
	}

	/**
	 * Shared by all six command buttons. Each release inside the button starts a thread that sends
	 * that button's command, then holds Parameter.isStopSend for a pause (1000 ms after lock,
	 * STOP_SLEEP otherwise) before clearing it. It returns false so the button still runs its own
	 * touch handling, which the lock button's long-click listener depends on.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			int left = v.getLeft();
			int top = v.getTop();
			int right = v.getRight();
			int bottom = v.getBottom();
			float x = event.getX();
			float y = event.getY();

			// Any pending toast is cancelled on every touch event, including moves.
			cancelToast();
			switch (event.getAction()) {
			// Pressing lock, unlock, start or find-car disables the other three of those four, so
			// only one of them can be held at a time; mute and seat-cushion disable nothing.
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				switch (v.getId()) {
				case R.id.lockButton_main:
					mUnlockButton.setEnabled(false);
					mFindCarButton.setEnabled(false);
					mStartButton.setEnabled(false);
					break;
				case R.id.unlockButton_main:
					mFindCarButton.setEnabled(false);
					mStartButton.setEnabled(false);
					mLockButton.setEnabled(false);
					break;
				case R.id.startButton_main:
					mUnlockButton.setEnabled(false);
					mFindCarButton.setEnabled(false);
					mLockButton.setEnabled(false);
					break;
				case R.id.findCarButton_main:
					mUnlockButton.setEnabled(false);
					mStartButton.setEnabled(false);
					mLockButton.setEnabled(false);
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Every release re-enables and un-presses all four, whichever button was touched.
				mUnlockButton.setEnabled(true);
				mFindCarButton.setEnabled(true);
				mStartButton.setEnabled(true);
				mLockButton.setEnabled(true);
				mUnlockButton.setPressed(false);
				mFindCarButton.setPressed(false);
				mStartButton.setPressed(false);
				mLockButton.setPressed(false);
				// Releasing outside the button's bounds cancels the press: everything is
				// re-enabled, but no command is sent. The event's x and y are the button's own.
				if (x < 0 || x > right - left || y < 0 || y > bottom - top) {
					return true;
				}
				new Thread() {
					public void run() {
						if (mListener != null) {
							switch (v.getId()) {
							// A short lock press sends only while isStart is false; after a long
							// press the long-click thread owns the command, and this release only
							// resets isLongPress.
							case R.id.lockButton_main:
								if (!isLongPress) {
									if (!isStart) {
										sendMessage(SendMessage.lock);
										jingying=false;
									}
								} else {
									isLongPress = false;
								}
								break;
							case R.id.unlockButton_main:
								sendMessage(SendMessage.unlock);
								jingying=false;
								break;
							// Start needs two presses; send decides whether this one arms or
							// fires.
							case R.id.startButton_main:
								send();
								break;
							case R.id.findCarButton_main:
								sendMessage(SendMessage.findCar);
								break;
							case R.id.soundOff_setting:
								// clickSendMessage sets jingying, which resetBtn reads the next
								// time the handler restyles the buttons.
								clickSendMessage(SendMessage.mute(true));
								break;
							case R.id.openSeatCushion_setting:
								// The observer is made on the first release and reused afterwards;
								// each release is reported to it, and the listener below sends the
								// seat-cushion command on a double click or shows a hint toast on
								// timeout.
								if (mViewClickObsever == null) {
									mViewClickObsever = new DoubleClickObsever(
											v, mOnDoubleClickListener);
								}
								 mViewClickObsever.clicked(); 
								break;
							
							}

						}; 
						if (v.getId()==R.id.lockButton_main) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}else {
							try {
								Thread.sleep(Parameter.STOP_SLEEP);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}							
						}

						Parameter.isStopSend = false;
					};
				}.start();
				break;
			case MotionEvent.ACTION_MOVE:
				if (x < left || x > right || y < top || y > bottom) {
					v.setPressed(false);
				}
				break;
			}

			return false;
		}
	};
	private DoubleClickObsever mViewClickObsever = null;
	private DoubleClickObsever.OnDoubleClickListener mOnDoubleClickListener = new DoubleClickObsever.OnDoubleClickListener() {

		@Override
		public void onDoubleClick(View v) {
			Log.i(TAG, "双击！！开坐垫锁");
			clickSendMessage(SendMessage.seatCushion(true));
		}

		@Override
		public void onClickTimeout() {
			showToast(R.string.toast_doubleclick_open);
		}
	};

	/**
	 * Blocks its caller, and in this class it is only called from background threads. When
	 * connected and no send is in progress it raises Parameter.isStopSend and waits START_SLEEP; a
	 * send arriving while the flag is up goes out at once. Clearing the flag is left to the
	 * caller.
	 */
	private void sendMessage(byte[] data) {
		if (Parameter.isConnected) {
			if (!Parameter.isStopSend) {
				Parameter.isStopSend = true;
				try {
					Thread.sleep(Parameter.START_SLEEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}
		mListener.sendMessage(data);
	}

	/**
	 * Start needs two presses within 2.5 s. The first sets isSend and posts SEND_TOAST at 500 ms
	 * to prompt for another press and SEND at 2500 ms to disarm. A second press before that sets
	 * isStopShow so the prompt stays hidden, disarms, and sends start on its own thread. Presses
	 * at 0 and 300 ms send with no toast; presses at 0 and 3000 ms only arm again.
	 */
	private void send() {
		if (!isSend) {
			isSend = true;
			isStopShow = false;
			handler.sendEmptyMessageDelayed(SEND_TOAST, 500);
			handler.sendEmptyMessageDelayed(SEND, 2500);
		} else {
			isStopShow = true;
			isSend = false;
			cancelToast();
			new Thread() {
				public void run() {
					if (Parameter.isConnected) {
						if (!Parameter.isStopSend) {
							Parameter.isStopSend = true;
							try {
								Thread.sleep(Parameter.START_SLEEP);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
						}
					}
					mListener.sendMessage(SendMessage.start);
					jingying=false;
					SystemClock.sleep(Parameter.STOP_SLEEP);
					Parameter.isStopSend = false;
				};
			}.start();
		}
	}

	/**
	 * Receives each raw frame, on whichever thread delivers it, so it only posts handler messages.
	 * A 9-byte frame equal to the text connected, or a 12-byte one equal to disConnected, is a
	 * link event and returns early; other frames of those lengths fall through as data.
	 */
	@Override
	public void recvData(byte[] data) {
		super.recvData(data);

		switch (data.length) {
		case 9:
			String strConnect = new String(data);
			if ("connected".equals(strConnect)) {
				Message messageConnect = handler.obtainMessage(CONNECTED);
				messageConnect.sendToTarget();
				return;
			}
			break;
		case 12:
			String strDisConnect = new String(data);
			if ("disConnected".equals(strDisConnect)) {
				Message messageDisConnected = handler
						.obtainMessage(DISCONNECTED);
				messageDisConnected.sendToTarget();
				return;
			}
			break;
		}

		// While connected, every data frame also posts CONNECTED, which re-enables the buttons.
		if (Parameter.isConnected) {
			Message messageConnect = handler.obtainMessage(CONNECTED);
			messageConnect.sendToTarget();
		}

		// The frame is tried as detail data first, then as a stop-alarm, then as a voice
		// broadcast; only the first match acts.
		String address = Parameter.getToShareStr(mContext, "address");
		ReceiveMessage receiveMessage = new ReceiveMessage(data, mContext,
				address, activity);
		// 控制器状态 energy,temperature , speed,Temperature,mstate
		if (receiveMessage.setDetailData()) {
			
				Data mData = new Data();
				mData.setmTemperature(receiveMessage.getTemperature());
				mData.setmEnergy(receiveMessage.getMenergy());
				mData.setmSpeed(receiveMessage.getSpeed());
				mData.setmState(receiveMessage.getmState());
				Message messageData = handler.obtainMessage(DATA, mData);
				messageData.sendToTarget();
		
		} else if (receiveMessage.isStopAlarm()) {
			// A stop-alarm ends the blinking and clears Parameter.isAlarm, then waits STOP_SLEEP
			// on the receiving thread before posting DARK_TIP.
			if (mFlickerTimer != null) {
				Parameter.isAlarm = false;
				mFlickerTimer.cancel();
				mFlickerTimer = null;
			}
			try {
				Thread.sleep(Parameter.STOP_SLEEP);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message message = handler.obtainMessage(DARK_TIP);
			message.sendToTarget();
		} else if (receiveMessage.voiceBroadcast(false, false)) {
			// Only two exact three-byte frames change the state images here; any other
			// voice-broadcast frame posts nothing.
			if (Arrays.equals(data, new byte[] { -61, 1, 13 })) {
				Message messageUnlock = handler.obtainMessage(LIGHT_UNLOCK);
				messageUnlock.sendToTarget();
			} else if (Arrays.equals(data, new byte[] { -61, 1, 12 })) {
				Message messageLock = handler.obtainMessage(LIGHT_LOCK);
				messageLock.sendToTarget();
			}
		}
	}

	/**
	 * Created without a looper argument, so it runs on the looper of the thread that constructs
	 * this fragment; view changes requested by receive, timer and send threads all come through
	 * here.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA:
				mCarConnectImageView.setImageResource(R.drawable.car_line_on);
				Data mData = (Data) msg.obj;
				 // State 0x0f restarts the blink timer; 0x10, 0x11 and 0x12 re-post LIGHT_LOCK,
				 // LIGHT_UNLOCK and LIGHT_START to this handler; any other value leaves the state
				 // images alone. Speed and energy are updated in every case.
				 int state=mData.getmState();
				 switch (state) {
					case 0x0f:
						// Cancelling first means a repeated 0x0f replaces the timer instead of
						// stacking a second one; the new timer fires at once and then every 1000
						// ms.
						if (mFlickerTimer != null) {
							mFlickerTimer.cancel();
							mFlickerTimer = null;
						}
						if (mFlickerTimer == null) {
							mFlickerTimer = new Timer();
							mFlickerTimer.schedule(new FlickerTimerTask(), 0L,
									1000L);
						}
						break;
					case 0x10:
						// 锁车
						Message messageLock = handler.obtainMessage(LIGHT_LOCK);
						messageLock.sendToTarget();
						break;
					case 0x11:
						// 开
						Message messageUnlocke = handler
								.obtainMessage(LIGHT_UNLOCK);
						messageUnlocke.sendToTarget();

						break;
					case 0x12:
						// 启动
						Message messageStart = handler.obtainMessage(LIGHT_START);
						messageStart.sendToTarget();
						break;
					}
				int temperatureAd = mData.getmTemperature();
				int energy = mData.getmEnergy();
				
				// Raw energy goes through SpeedAndTempertura.getEnergy to a voltage, then through
				// the pack's threshold table to a multiple of 10 percent.
				int temperature = (int) SpeedAndTempertura.getTemperrature(temperatureAd);
				energy = setVoltagePercent(SpeedAndTempertura.getEnergy(energy));

				int speed = mData.getmSpeed();
				setSpeed(speed );
				setTempertura(temperature);
				setEnergy(energy);
				break;
			// The lit phase of the blink also switches the unlock, lock and start images off.
			case LIGHT_TIP:
				isStart = false;
				 if (mTipImageView!=null) {
				 mTipImageView.setImageResource(R.drawable.zhuangtai_tips_on);
				 mUnlockImageView.setImageResource(R.drawable.zhuangtai_jiesuo_off);
				 mLockImageView.setImageResource(R.drawable.zhuangtai_sock_off);
				 mStartImageView.setImageResource(R.drawable.zhuangtai_qidong_off);
				  
				}
				break;
			case DARK_TIP:
				isStart = false;
				if (mTipImageView != null) {
					mTipImageView
							.setImageResource(R.drawable.zhuangtai_tips_off);
				}
				break;
			// Lock, unlock and start messages each stop any blinking, clear Parameter.isAlarm,
			// send the text stopAlarm to mListener, and set the flags resetBtn styles from. Here
			// shefang becomes the opposite of jingying, so after a mute command the lock button
			// keeps its plain style.
			case LIGHT_LOCK:
				isStart = false;
				if (mFlickerTimer != null) {
					mFlickerTimer.cancel();
					mFlickerTimer = null;
					Parameter.isAlarm  = false;
				}
				if (mListener != null) {
					mListener.sendMessage("stopAlarm".getBytes());

				}
				// The flags change only once the views exist, that is, after onCreateView.
				if (mLockImageView != null) {
					if (jingying) {
						shefang =false;
					}else {
						shefang =true;
						
					}
					qidong=false;
					jiesuo=false;
				}
				resetBtn(true);
				break;
			case LIGHT_UNLOCK:
				isStart = false;
				if (mFlickerTimer != null) {
					mFlickerTimer.cancel();
					mFlickerTimer = null;
					Parameter.isAlarm  = false;
				}
				if (mListener != null) {
					mListener.sendMessage("stopAlarm".getBytes());
				}
				if (mUnlockImageView != null) {
					  jiesuo=true;
					  shefang =false;
				      qidong=false;
				      jingying=false;
				      
				}
				resetBtn(true);
				break;
			case LIGHT_START:
				// Only this message sets isStart, which switches the lock button over to sending
				// on a long press.
				isStart = true;
				if (mFlickerTimer!= null) {
					mFlickerTimer.cancel();
					mFlickerTimer = null;
					Parameter.isAlarm  = false;
				}
				if (mListener != null) {
					mListener.sendMessage("stopAlarm".getBytes());
				}
				if (mStartImageView != null) {
					 qidong=true;
					 shefang =false;
					 jiesuo=false;
					 jingying=false;
				}
				resetBtn(true);
				break;
			// Disconnect greys and disables all buttons, sweeps the pointer back to 0 over 915 ms,
			// sends stopAlarm, turns every state image off and shows 0 percent energy.
			case DISCONNECTED:
				resetBtn(false);
				setPointer(0, 915);

				if (mListener != null) {
					mListener.sendMessage("stopAlarm".getBytes());
				}

				if (mTipImageView != null) {
					mTipImageView
							.setImageResource(R.drawable.zhuangtai_tips_off);
				}
				if (mUnlockImageView != null) {
					mUnlockImageView
							.setImageResource(R.drawable.zhuangtai_jiesuo_off);
				}
				if (mLockImageView != null) {
					mLockImageView
							.setImageResource(R.drawable.zhuangtai_sock_off);
				}
				if (mStartImageView != null) {
					mStartImageView
							.setImageResource(R.drawable.zhuangtai_qidong_off);
				}

				if (mCarConnectImageView != null) {
					mCarConnectImageView
							.setImageResource(R.drawable.car_line_off);
				}
				if (mEnergyImageView != null) {
					mEnergyImageView.setImageResource(R.drawable.energy_0);
				}
				setEnergy(0);
				setTempertura(0);
				break;
			// Re-enables the buttons and shows the link icon, but leaves the state flags as they
			// were, so resetBtn restores the last highlighted button.
			case CONNECTED:
				resetBtn(true);
				if (mCarConnectImageView != null) {
					mCarConnectImageView
							.setImageResource(R.drawable.car_line_on);
				}
				break;
			// Closes the two-press start window that send opened.
			case SEND:
				isSend = false;
				break;
			case SEND_TOAST:
				// isStopShow is true when the second start press has already arrived.
				if (!isStopShow) {
					showToast(R.string.again_start);
				}
				break;
			// Closes the dial's five-second window that onClick opened.
			case SPEED_ACTIVITY:
				isIntoSpeedActivity = false;
				break;
			}
		};
	};

	/**
	 * Each run posts LIGHT_TIP, sleeps 500 ms on the timer thread, then posts DARK_TIP, so with a
	 * 1000 ms period the tip is lit for about half of each second.
	 */
	class FlickerTimerTask extends TimerTask {

		public void run() {
			Message message = handler.obtainMessage(LIGHT_TIP);
			message.sendToTarget();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.obtainMessage(DARK_TIP).sendToTarget();
		}

	}

	/**
	 * Clamps to 0..100, then picks the icon for the 10-point band the value falls in; the text is
	 * red below 20 and green from 20 up. For example, 57 selects energy_50 with green text 57%,
	 * and 150 shows energy_100 with 100%.
	 */
	private void setEnergy(int voltagePercent) {

		if (voltagePercent > 100) {
			voltagePercent = 100;
		}
		if (voltagePercent < 0) {
			voltagePercent = 0;
		}
		if (voltagePercent < 10) {
			mEnergyImageView.setImageResource(R.drawable.energy_0);
			mEnergyTextView.setTextColor(Color.RED);
		} else if (voltagePercent < 20) {
			mEnergyTextView.setTextColor(Color.RED);
			mEnergyImageView.setImageResource(R.drawable.energy_10);
		} else if (voltagePercent < 30) {
			mEnergyTextView.setTextColor(Color.GREEN);
			mEnergyImageView.setImageResource(R.drawable.energy_20);
		} else if (voltagePercent < 40) {
			mEnergyTextView.setTextColor(Color.GREEN);
			mEnergyImageView.setImageResource(R.drawable.energy_30);
		} else if (voltagePercent < 50) {
			mEnergyTextView.setTextColor(Color.GREEN);
			mEnergyImageView.setImageResource(R.drawable.energy_40);
		} else if (voltagePercent < 60) {
			mEnergyTextView.setTextColor(Color.GREEN);
			mEnergyImageView.setImageResource(R.drawable.energy_50);
		} else if (voltagePercent < 70) {
			mEnergyTextView.setTextColor(Color.GREEN);
			mEnergyImageView.setImageResource(R.drawable.energy_60);
		} else if (voltagePercent < 80) {
			mEnergyTextView.setTextColor(Color.GREEN);
			mEnergyImageView.setImageResource(R.drawable.energy_70);
		} else if (voltagePercent < 90) {
			mEnergyTextView.setTextColor(Color.GREEN);
			mEnergyImageView.setImageResource(R.drawable.energy_80);
		} else if (voltagePercent < 100) {
			mEnergyTextView.setTextColor(Color.GREEN);
			mEnergyImageView.setImageResource(R.drawable.energy_90);
		} else {
			mEnergyTextView.setTextColor(Color.GREEN);
			mEnergyImageView.setImageResource(R.drawable.energy_100);
		}

		mEnergyTextView.setText(voltagePercent + "%");
	}

	private void setTempertura(int temperature) {
	}

	/**
	 * A negative angle from speed2Angle is ignored, so the pointer keeps its last position;
	 * otherwise it sweeps to that angle over 915 ms.
	 */
	private void setSpeed(int receSpeed) {
		int angle = SpeedAndTempertura.speed2Angle(mContext, receSpeed);
		if (angle >= 0) {
			setPointer(angle, 915);
		}
	}

	/**
	 * The pack voltage comes from the shared preference carVoltage; a missing, empty or unlisted
	 * value falls back to 60. Each pack passes ten rising thresholds to setEnergyPercent. For
	 * example, with 48V stored, 47.3 V is at least 47.1 but below 47.5, giving 50.
	 */
	private int setVoltagePercent(double voltage) {
		int packVoltage = 60;
		int voltagePercent = 0;
		String carVoltage = Parameter.getToShareStr(mContext, "carVoltage");
		if (carVoltage == null || "".equals(carVoltage)) {
			packVoltage = 60;
		} else {
			if (carVoltage.equals("36V")) {
				packVoltage = 36;
			} else if (carVoltage.equals("48V")) {
				packVoltage = 48;
			} else if (carVoltage.equals("60V")) {
				packVoltage = 60;
			} else if (carVoltage.equals("72V")) {
				packVoltage = 72;
			} else if (carVoltage.equals("84V")) {
				packVoltage = 84;
			}
		}

		switch (packVoltage) {
		case 36:
			voltagePercent = setEnergyPercent(voltage, 32.2, 33.3, 34.1, 34.6,
					35.0, 35.4, 35.7, 36.0, 36.2, 36.4);
			break;
		case 48:
			voltagePercent = setEnergyPercent(voltage, 43.7, 45.0, 46.0, 46.7,
					47.1, 47.5, 47.8, 48.1, 48.3, 48.5);
			break;
		case 60:
			voltagePercent = setEnergyPercent(voltage, 54.4, 55.9, 57.1, 58.0,
					58.8, 59.5, 60.1, 60.6, 61.0, 61.2);
			break;
		case 72:
			voltagePercent = setEnergyPercent(voltage, 65.8, 67.8, 69.2, 70.4,
					71.4, 72.2, 72.8, 73.3, 73.7, 74.0);
			break;
		case 84:
			voltagePercent = setEnergyPercent(voltage, 76.4, 78.8, 80.6, 81.7,
					82.7, 83.6, 84.4, 85.1, 85.5, 85.8);
			break;
		}

		return voltagePercent;
	}

	/**
	 * The thresholds must rise from v1 to v10; the result is 10 times the number of thresholds the
	 * voltage reaches. Below v1 gives 0, at or above v10 gives 100, and NaN matches no branch and
	 * also gives 0.
	 */
	private int setEnergyPercent(double voltage, double v1, double v2, double v3,
			double v4, double v5, double v6, double v7, double v8, double v9,
			double v10) {
		int voltagePercent = 0;
		if (voltage < v1) {
			voltagePercent = 0;
		} else if (voltage >= v1 && voltage < v2) {
			voltagePercent = 10;
		} else if (voltage >= v2 && voltage < v3) {
			voltagePercent = 20;
		} else if (voltage >= v3 && voltage < v4) {
			voltagePercent = 30;
		} else if (voltage >= v4 && voltage < v5) {
			voltagePercent = 40;
		} else if (voltage >= v5 && voltage < v6) {
			voltagePercent = 50;
		} else if (voltage >= v6 && voltage < v7) {
			voltagePercent = 60;
		} else if (voltage >= v7 && voltage < v8) {
			voltagePercent = 70;
		} else if (voltage >= v8 && voltage < v9) {
			voltagePercent = 80;
		} else if (voltage >= v9 && voltage < v10) {
			voltagePercent = 90;
		} else if (voltage >= v10) {
			voltagePercent = 100;
		}
		return voltagePercent;
	}

	/**
	 * degree is a pointer angle, clamped to 0..MAX_ANGLE, and time is the sweep in ms. A new
	 * target can arrive mid-sweep, so the current angle is estimated before starting from there.
	 */
	private void setPointer(double degree, final long time) {
		if (degree < 0) {
			degree = 0;
		} else if (degree > SpeedAndTempertura.MAX_ANGLE) {
			degree = SpeedAndTempertura.MAX_ANGLE;
		}
		final double targetDegree = degree;
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Raised before the old sweep is cancelled; the new sweep's start callback
					// lowers it again.
					isStopAnimation = true;
					mEndAnimationTime = System.currentTimeMillis();
					// On the first call mStartAnimationTime is 0, so the sweep starts from
					// oldDegree's initial 0. Later calls estimate the start linearly from elapsed
					// time: a 0-to-100 sweep of 915 ms interrupted after 457 ms makes the next one
					// start from about 49.9. A sweep that has run its full time starts the next
					// from its own target.
					if (mStartAnimationTime != 0) {
						long deltTime = mEndAnimationTime - mStartAnimationTime;
						if (deltTime < time) {
							oldDegree = oldDegree + deltTime
									* ((lastDegress - oldDegree) / time);
						} else {
							oldDegree = lastDegress;
						}
					}
					lastDegress = targetDegree;
					if (animation != null) {
						animation.cancel();
						animation = null;
					}

					animation = new RotateAnimation((float) oldDegree,
							(float) targetDegree, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(time);
					// FillAfter keeps the pointer drawn at the target once the sweep ends.
					animation.setFillAfter(true);
					animation
							.setInterpolator(new AccelerateDecelerateInterpolator());
					animation.setAnimationListener(new MyAnimationListener(
							(float) targetDegree));
					mPointerImageView.startAnimation(animation);
					mStartAnimationTime = System.currentTimeMillis();
				}
			});
		}
	}

	/**
	 * The target angle becomes oldDegree only when the sweep ends without being superseded.
	 */
	class MyAnimationListener implements Animation.AnimationListener {

		private float targetDegree;

		public MyAnimationListener(float targetDegree) {
			this.targetDegree = targetDegree;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			isStopAnimation = false;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (!isStopAnimation)
				oldDegree = targetDegree;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	};

	/**
	 * When isActive is true, lock, unlock, start and mute each get their highlighted background
	 * and green text if their flag is set, or the normal background with textColor if not;
	 * find-car and seat-cushion always get the normal look. When it is false, each button's normal
	 * image is decoded and turned grey through ImageUtil.toGray, with grey text. All six are then
	 * enabled or disabled to match.
	 */
	private void resetBtn(boolean isActive) {
		// getResources needs the fragment to be attached to an activity; this method is reached
		// from onCreateView and from handler messages.
		Resources resources = getResources();
		int disableColor = Color.GRAY;
		if (isActive) {
			int textColorWhite = resources.getColor(R.color.textColor);
			if (shefang) {
		 		 int textColorGreen = resources.getColor(R.color.textColorgre);
		         mLockButton.setTextColor(textColorGreen);
		 		 Drawable background2 = resources.getDrawable(R.drawable.selecor_lockbutton);
		 		 mLockButton.setBackground(background2);
		 		 mLockButton.setTextColor(textColorGreen);
			}else {
				Drawable background = resources.getDrawable(R.drawable.selector_lock);
				 mLockButton.setBackground(background);
				 mLockButton.setTextColor(textColorWhite);
			}
			if (jiesuo) {
		 		 int textColorGreen = resources.getColor(R.color.textColorgre);
		         mUnlockButton.setTextColor(textColorGreen);
		 		 Drawable background2 = resources.getDrawable(R.drawable.selectorunlock);
		 		mUnlockButton.setBackground(background2);
		 		mUnlockButton.setTextColor(textColorGreen);
			}else {
				Drawable background = resources.getDrawable(R.drawable.selector_unlock);
				mUnlockButton.setBackground(background);
				mUnlockButton.setTextColor(textColorWhite);
			}
			if (qidong) {
		 		 int textColorGreen = resources.getColor(R.color.textColorgre);
		         mStartButton.setTextColor(textColorGreen);
		         Drawable background2 = resources.getDrawable(R.drawable.selector_start_anxia);
		 		 mStartButton.setBackground(background2);
		 		 mStartButton.setTextColor(textColorGreen);
			}else {
				Drawable background = resources.getDrawable(R.drawable.selector_start);
				 mStartButton.setBackground(background);
				 mStartButton.setTextColor(textColorWhite);	
			}
			if (jingying) {
		 		 int textColorGreen = resources.getColor(R.color.textColorgre);
		         mSoundOffButton.setTextColor(textColorGreen);
		         Drawable background2 = resources.getDrawable(R.drawable.selector_mute);
		 		 mSoundOffButton.setBackground(background2);
		 		 mSoundOffButton.setTextColor(textColorGreen);
			}else {
				Drawable background = resources.getDrawable(R.drawable.selete_mute);
				 mSoundOffButton.setBackground(background);
				 mSoundOffButton.setTextColor(textColorWhite);
				
			}
			Drawable background8 = resources.getDrawable(R.drawable.selector_find_car);
			 mFindCarButton.setBackground(background8);
		   Drawable background11 = resources.getDrawable(R.drawable.selete_openseatcushio);
		   mOpenSeatCushionButton.setBackground(background11);
		   mFindCarButton.setTextColor(textColorWhite);
		   mOpenSeatCushionButton.setTextColor(textColorWhite); 
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.button_sock_normal);
			Drawable drawable = ImageUtil.toGray(getActivity(), bitmap);
			mLockButton.setBackground(drawable);

			Bitmap bitmap2 = BitmapFactory.decodeResource(resources, R.drawable.button_jiesuo_notmal);
			Drawable drawable2 = ImageUtil.toGray(getActivity(), bitmap2);
			mUnlockButton.setBackground(drawable2);

			Bitmap bitmap4 = BitmapFactory.decodeResource(resources,
					R.drawable.button_qidong_normal);
			Drawable drawable4 = ImageUtil.toGray(getActivity(), bitmap4);
			mStartButton.setBackground(drawable4);

			Bitmap bitmap6 = BitmapFactory.decodeResource(resources,
					R.drawable.button_xunche_normal);
			Drawable drawable6 = ImageUtil.toGray(getActivity(), bitmap6);
			mFindCarButton.setBackground(drawable6);
			
			Bitmap bitmap10 = BitmapFactory.decodeResource(resources,
					R.drawable.openseatcushio);
			Drawable drawable10 = ImageUtil.toGray(getActivity(),bitmap10);
			mOpenSeatCushionButton.setBackground(drawable10);
			
			Bitmap bitmap8 = BitmapFactory.decodeResource(resources,
					R.drawable.mute_blue);
			Drawable drawable8 = ImageUtil.toGray(getActivity(),bitmap8);
			mSoundOffButton.setBackground(drawable8);
			
			mLockButton.setTextColor(disableColor);
			mUnlockButton.setTextColor(disableColor);
			mStartButton.setTextColor(disableColor);
			mFindCarButton.setTextColor(disableColor);
			mOpenSeatCushionButton.setTextColor(disableColor);
			mSoundOffButton.setTextColor(disableColor);
		}
		mLockButton.setEnabled(isActive);
		mUnlockButton.setEnabled(isActive);
		mStartButton.setEnabled(isActive);
		mFindCarButton.setEnabled(isActive);
		mOpenSeatCushionButton.setEnabled(isActive);
		mSoundOffButton.setEnabled(isActive);
	}
	  private ImageView  mWeatherImage;
	  /**
	   * Uses only the first day of the forecast and schedules the AMap proxy to be released 5 s
	   * later. An empty temperature or weather text falls back to the value cached in shared
	   * preferences; a non-empty one is shown and cached. The weather text picks an icon by exact
	   * match or by containing the snow or rain character, and each match returns at once, so the
	   * console line at the end prints only when no icon matched.
	   */
	  @Override
		public void onWeatherForecaseSearched(
				AMapLocalWeatherForecast aMapLocalWeatherForecast) {
			AMapLocalDayWeatherForecast forecastFirst = aMapLocalWeatherForecast
					.getWeatherForecast().get(0);

			// 取消经纬度监听
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					destroyAMapLocationListener();
					
				}
			}, 5000);
            
			if (forecastFirst.getDayTemp()==null||forecastFirst.getDayTemp().equals("")) {
				mTemperatureTextView.setText(Parameter.getToShareStr(mContext,"dayWeather.getDayTemp")+"℃");
			}else {
				mTemperatureTextView.setText(forecastFirst.getDayTemp()+"℃");
				Parameter.savaToSharedStr(mContext, "dayWeather.getDayTemp", forecastFirst.getDayTemp());
			}
			if (forecastFirst.getDayWeather()==null||forecastFirst.getDayWeather().equals("")) {
				String weather=Parameter.getToShareStr(mContext,"dayWeather.getDayWeather");
				mWeather.setText(weather);
				if (weather.equals("雷阵雨")) {
			    mWeatherImage.setImageResource(R.drawable.rain);
			    return;
				}else if(weather.equals("晴")){
		    	mWeatherImage.setImageResource(R.drawable.sunny);
		    	return;
				}else if (weather.equals("多云")) {
					mWeatherImage.setImageResource(R.drawable.cloudy);
					return;
				}else if(weather.indexOf("雪")>-1){
					mWeatherImage.setImageResource(R.drawable.snow);
					return;
				}else if (weather.indexOf("雨")>-1) {
					mWeatherImage.setImageResource(R.drawable.rain);
					return;
				}else if(weather.equals("中雨")){
	    		mWeatherImage.setImageResource(R.drawable.rain);
	    		return;
				}else if (weather.equals("阵雨")) {
					mWeatherImage.setImageResource(R.drawable.rain);
					return;
				}else if(weather.equals("阴")){
	    		mWeatherImage.setImageResource(R.drawable.overcast);
	    		return;
				}
			}else {
				mWeather.setText(forecastFirst.getDayWeather());
				Parameter.savaToSharedStr(mContext, "dayWeather.getDayWeather", forecastFirst.getDayWeather());
				if (forecastFirst.getDayWeather().equals("雷阵雨")) {
			    mWeatherImage.setImageResource(R.drawable.rain);
			    return;
				}else if(forecastFirst.getDayWeather().equals("晴")){
		    	mWeatherImage.setImageResource(R.drawable.sunny);
		    	return;
				}else if (forecastFirst.getDayWeather().equals("多云")) {
					mWeatherImage.setImageResource(R.drawable.cloudy);
					return;
				}else if(forecastFirst.getDayWeather().indexOf("雪")>-1){
					mWeatherImage.setImageResource(R.drawable.snow);
					return;
				}else if (forecastFirst.getDayWeather().indexOf("雨")>-1) {
					mWeatherImage.setImageResource(R.drawable.rain);
					return;
				}else if(forecastFirst.getDayWeather().equals("中雨")){
	    		mWeatherImage.setImageResource(R.drawable.rain);
	    		return;
				}else if (forecastFirst.getDayWeather().equals("阵雨")) {
					mWeatherImage.setImageResource(R.drawable.rain);
					return;
				}else if(forecastFirst.getDayWeather().equals("阴")){
	    		mWeatherImage.setImageResource(R.drawable.overcast);
	    		return;
				}
			}
			
			System.out.println("天气 "+forecastFirst.getDayWeather()+" 温度 "+forecastFirst.getDayTemp()+"℃");
		}
		
		public void onWeatherLiveSearched(AMapLocalWeatherLive aMapLocalWeatherLive) {
			
		}
		
		/**
		 * Called from the delayed task posted in the forecast callback; nulling the field
		 * afterwards lets onDestroy tell that the proxy is already gone.
		 */
		public void destroyAMapLocationListener(){
			mLocationManagerProxy.destory();
			mLocationManagerProxy = null;
			System.out.println("//取消经纬度监听");
			
		}
		
		
		
		
		/**
		 * 初始化天气
		 */
		private void initWeather(){
			// Acts only when offline: it shows the cached temperature, weather text and matching
			// icon, and shows nothing when no weather was cached. Online, the display waits for
			// the forecast callback. Here the two shower texts select the shower icon, whereas the
			// forecast callback maps them to rain.
			if (!isConnect(mContext)) {
				String weather=Parameter.getToShareStr(mContext,"dayWeather.getDayWeather");
				if (weather==null||weather.equals("")) {
					
				}else {
					mTemperatureTextView.setText(Parameter.getToShareStr(mContext,"dayWeather.getDayTemp")+"℃");
					mWeather.setText(weather);
					if (weather.equals("雷阵雨") || weather.equals("阵雨")) {
				    mWeatherImage.setImageResource(R.drawable.shower);
					}else if(weather.equals("晴")){
			    	mWeatherImage.setImageResource(R.drawable.sunny);
					}else if (weather.equals("多云")) {
						mWeatherImage.setImageResource(R.drawable.cloudy);
					}else if(weather.indexOf("雪")>-1){
						mWeatherImage.setImageResource(R.drawable.snow);
					}else if (weather.indexOf("雨")>-1) {
						mWeatherImage.setImageResource(R.drawable.rain);
					}else if(weather.equals("中雨")){
		    		mWeatherImage.setImageResource(R.drawable.rain);
					}else if (weather.equals("阵雨")) {
						mWeatherImage.setImageResource(R.drawable.shower);
					}else if(weather.equals("阴")){
		    		mWeatherImage.setImageResource(R.drawable.overcast);
					}
				}	
			}	
		}
		
		/**
		 * 判断网络是否连接
		 * 
		 * @param mContext
		 * @return
		 */
		public boolean isConnect(Context mContext) {
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns true only when an active network exists, reports itself connected and is in
			// state CONNECTED; a missing service or network gives false.
			if (connectivityManager != null) {
				// 获取网络连接管理的对象
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						// 判断当前网络是否已经连接
						return true;
					}
				}
			}
			return false;
		}
}
