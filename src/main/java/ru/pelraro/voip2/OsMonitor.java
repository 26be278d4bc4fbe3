/*
 * Forwards Android system events to a native component identified by a long handle: headset
 * plugging, phone call state, data and connectivity changes, screen on/off, proximity readings and
 * memory pressure. start registers this object as broadcast receiver, sensor listener, activity
 * lifecycle callback and, optionally, component callback. stop removes those registrations. The
 * fields _cur_net_type/_cur_net_subtype, _gsmCallActive and _proximityClose hold the last
 * forwarded values so that repeated system events are not forwarded twice. Deferred notifications
 * run through a main-looper Handler. The expected order of calls is construct, start, stop, then
 * destroy.
 */
package ru.pelraro.voip2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.b.a.Log;

public class OsMonitor extends BroadcastReceiver implements
		Application.ActivityLifecycleCallbacks,
		android.content.ComponentCallbacks2,
		android.hardware.SensorEventListener
{
	private static final String			LOG_TAG									= "os_monitor";

	/**
	 * Also used by tooFrequentlyMemoryWarning as the minimum spacing between forwarded memory
	 * warnings.
	 */
	private static final long			CHECK_APPLICATION_FOREGROUND_DELAY_MS	= 1000L;
	/**
	 * start writes this into both network fields so that the next connectivity check differs from
	 * the stored pair and is forwarded.
	 */
	private static final int			VALUE_UNINITIALIZED						= -256;
	private static final float			TYPICAL_PROXIMITY_THRESHOLD_CENTIMETERS	= 5.0f;

	/**
	 * Raw action string, used both to build phoneSvcFilter and to match the action in onReceive.
	 */
	private final String				ANY_DATA_STATE_ACTION					= "android.intent.action.ANY_DATA_STATE";
	private final IntentFilter			headsetConnectFilter					= new IntentFilter(Intent.ACTION_HEADSET_PLUG);
	private final IntentFilter			gsmEventFilter							= new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
	private final IntentFilter			phoneSvcFilter							= new IntentFilter(ANY_DATA_STATE_ACTION);
	private final IntentFilter			connectivityFilter						= new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	private final IntentFilter			screenOnFilter							= new IntentFilter(Intent.ACTION_SCREEN_ON);
	private final IntentFilter			screenOffFilter							= new IntentFilter(Intent.ACTION_SCREEN_OFF);

	private final Context				_context;
	/**
	 * Bound to the main looper, so the startup probe and the debounced proximity notification run
	 * on the main thread.
	 */
	private final Handler				_handler								= new Handler(Looper.getMainLooper());

	private AudioManager				_audioManager;
	private ConnectivityManager			_connectivityManager;
	private android.hardware.Sensor		_proximitySensor;
	private SensorManager				_sensorManager;
	private boolean						_running;
	/**
	 * Passed as the first argument of every native callback. destroy sets it to zero, and
	 * onReceive and onSensorChanged then stop notifying.
	 */
	private long						_nativeHandler;
	private boolean						_gsmCallActive;
	private List<Integer>				_activityIds							= new ArrayList<Integer>();
	private boolean						_foreground;
	private boolean						_listenProximityChanges;
	private boolean						_listenMemoryEvents;
	/**
	 * Boxed so that null can mean "no reading yet"; proximityNotifyProc skips the native call
	 * while it is null.
	 */
	private Boolean						_proximityClose;
	/**
	 * Set only in the constructor and stays 0 when there is no proximity sensor.
	 */
	private float						_proximityThreshold;
	private int							_cur_net_type;
	private int							_cur_net_subtype;
	/**
	 * elapsedRealtime of the last forwarded memory warning; it starts at 0, so the first warning
	 * after boot time is always passed.
	 */
	private long						_memoryWarningPrevMs;

	OsMonitor(final Context context, final long nativeHandler) {
		_nativeHandler = nativeHandler;
		_sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		_connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Initialize proximity related vars
		try {
			if (_sensorManager != null) {
				_proximitySensor = _sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_PROXIMITY);
				if (_proximitySensor != null) {
					// The threshold is capped by the sensor's own range. A sensor that reports
					// only 0 or its maximum of 1 cm gets a threshold of 1, so a reading of 0 is
					// close and 1 is far; an 8 cm sensor gets 5.
					_proximityThreshold = Math.min(_proximitySensor.getMaximumRange(), TYPICAL_PROXIMITY_THRESHOLD_CENTIMETERS);
				}
			}
		} catch (final Throwable e) {
			// If the sensor lookup fails, the failure is only logged and the monitor runs without
			// proximity support.
			Log.a(LOG_TAG, "OsMonitor.c-tor failed, err=" + e.getMessage());
		}
		_context = context;
		logProximitySensorInfo(_proximitySensor);
	}

	private void OnSystemConnectivityChanged() {
		if (_connectivityManager == null) {
			return;
		}
		// -1 with subtype 0 stands for "no connected network".
		int cur_net_type = -1;
		int cur_net_subtype = 0;
		NetworkInfo networkInfo = _connectivityManager.getActiveNetworkInfo();
		if (null != networkInfo && networkInfo.isConnected()) {
			cur_net_type = networkInfo.getType();
			cur_net_subtype = networkInfo.getSubtype();
		}
		// Right after start the stored pair is -256/-256, so the first check is always forwarded,
		// even when it reports -1/0.
		if (_cur_net_type != cur_net_type || _cur_net_subtype != cur_net_subtype) {
			_cur_net_type = cur_net_type;
			_cur_net_subtype = cur_net_subtype;
			Log.a(LOG_TAG, "OnSystemConnectivityChanged net_type=" + cur_net_type + ", net_subtype=" + cur_net_subtype);
			nativeOnNetworkChanged(_nativeHandler, cur_net_type, cur_net_subtype);
		}
	}

	/**
	 * Above API 21 this returns false at once. Otherwise it takes the single top running task and
	 * reports background unless that task's top activity class is declared in this package. An
	 * empty task list means background; any exception means foreground.
	 */
	private boolean goneToBackground(final Activity activity) {
		if (Build.VERSION.SDK_INT > 21) {
			return false;
		}
		@SuppressWarnings("deprecation")
		final List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		if (taskInfo.isEmpty()) {
			return true;
		}
		final ComponentName topActivity = taskInfo.get(0).topActivity;
		// Top activity in the system is one of our activities?
		try {
			final PackageManager pm = activity.getPackageManager();
			final PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
			for (final ActivityInfo info : packageInfo.activities) {
				if (topActivity.getClassName().equals(info.name)) {
					return false;
				}

			}
			return true;
		} catch (final Throwable ignored) {
		}
		return false;
	}

	/**
	 * Fetches the AudioManager lazily and reports false when the service is unavailable.
	 */
	private boolean isWiredHeadsetConnected() {
		if (_audioManager == null) {
			_audioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
		}
		boolean wiredHeadset = false;
		if (_audioManager != null) {
			wiredHeadset = _audioManager.isWiredHeadsetOn();
		}
		return wiredHeadset;
	}

	private static void logProximitySensorInfo(android.hardware.Sensor sensor) {
		if (sensor == null) {
			return;
		}
		final StringBuilder sb = new StringBuilder("Proximity sensor: ");
		sb.append(sensor);
		sb.append("name=");
		sb.append(sensor.getName());
		sb.append(", vendor: ");
		sb.append(sensor.getVendor());
		sb.append(", power: ");
		sb.append(sensor.getPower());
		sb.append(", resolution: ");
		sb.append(sensor.getResolution());
		sb.append(", max range: ");
		sb.append(sensor.getMaximumRange());
		sb.append(", min delay: ");
		sb.append(sensor.getMinDelay());
		// getStringType needs KITKAT_WATCH, and the delay, reporting-mode and wake-up fields need
		// LOLLIPOP, so they are appended only on those levels.
		if (Build.VERSION_CODES.KITKAT_WATCH <= Build.VERSION.SDK_INT) {
			sb.append(", type: ");
			sb.append(sensor.getStringType());
		}

		if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
			sb.append(", max delay: ");
			sb.append(sensor.getMaxDelay());
			sb.append(", reporting mode: ");
			sb.append(sensor.getReportingMode());
			sb.append(", isWakeUpSensor: ");
			sb.append(sensor.isWakeUpSensor());
		}
		Log.a(LOG_TAG, sb.toString());
	}

	/**
	 * A true result means the warning is suppressed, and it is always true when memory events are
	 * not being listened to. With warnings at 10000, 10500 and 11001 ms, the first passes, the
	 * second is dropped (500 is not over 1000) and the third passes.
	 */
	private boolean tooFrequentlyMemoryWarning() {
		if (!_listenMemoryEvents) {
			return true;
		}
		final long nowMs = SystemClock.elapsedRealtime();
		boolean processMemoryWarning = (nowMs - _memoryWarningPrevMs) > CHECK_APPLICATION_FOREGROUND_DELAY_MS;
		if (processMemoryWarning) {
			_memoryWarningPrevMs = nowMs;
		}
		return !processMemoryWarning;
	}

	/**
	 * Only the handle is cleared; receivers and listeners stay registered until stop.
	 */
	void destroy() {
		_nativeHandler = 0;
	}

	protected native void nativeOnAudioPathChanged(long nativeHandler, boolean wiredHeadset);

	protected native void nativeOnGoneToBackground(long nativeHandler, boolean background);

	protected native void nativeOnGsmCallStarted(long nativeHandler, boolean active);

	protected native void nativeOnMemoryWarning(long nativeHandler, boolean lowMemory, int to_level, int totalMemMB, int availMemMB);

	protected native void nativeOnNetworkChanged(long nativeHandler, int new_type, int new_subtype);

	protected native void nativeOnProximityChanged(long nativeHandler, boolean isClose);

	@Override
	public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		Log.a(LOG_TAG, "onActivityCreated");
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		Log.a(LOG_TAG, "onActivityDestroyed");
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Log.a(LOG_TAG, "onActivityPaused");
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Log.a(LOG_TAG, "onActivityResumed");
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	private final Runnable	_checkForegroundProc	= new Runnable() {
														@Override
														public void run() {
														}
													};

	@Override
	public void onActivityStarted(Activity activity) {
		int activityId = activity.hashCode();
		Log.a(LOG_TAG, "onActivityStarted activityId=" + activityId + ", _running=" + _running);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		int activityId = activity.hashCode();
		Log.a(LOG_TAG, "onActivityStopped activityId=" + activityId + ", _running=" + _running + ", activitiesCnt=" + _activityIds.size());
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		Log.a(LOG_TAG, "onConfigurationChanged");
	}

	/**
	 * Reads _proximityClose when it runs, not when it is posted, so a debounced post reports the
	 * latest reading.
	 */
	private final Runnable	proximityNotifyProc	= new Runnable() {
														@Override
														public void run() {
															Log.a(LOG_TAG, "proximityNotifyProc.run: _running=" + _running + ", _proximityClose=" + _proximityClose);
															if (!_running || _proximityClose == null) {
																return;
															}
															nativeOnProximityChanged(_nativeHandler, _proximityClose);
														}
													};

	@Override
	public void onLowMemory() {
		if (!_running || tooFrequentlyMemoryWarning()) {
			return;
		}
		// -1 in the level argument marks the onLowMemory path, which has no trim level, while
		// lowMemory=true tells it apart from onTrimMemory.
		final MemInfo memInfo = new MemInfo(_context);
		Log.a(LOG_TAG, "onLowMemory totalMemMB=" + memInfo.totalMemMB + ", availMemMB" + memInfo.availMemMB);
		nativeOnMemoryWarning(_nativeHandler, true, -1, memInfo.totalMemMB, memInfo.availMemMB);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts arriving after destroy or stop are dropped.
		if (_nativeHandler == 0 || !_running) {
			return;
		}
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			if (intent.getExtras() == null) {
				return;
			}
			// The "state" extra is 1 when a headset is plugged in; any other value is reported as
			// unplugged, and a missing value sends nothing.
			final Integer state = (Integer)intent.getExtras().get("state");
			if (state != null) {
				final boolean wiredHeadset = state == 1;
				Log.a(LOG_TAG, "ACTION_HEADSET_PLUG wiredHeadset=" + wiredHeadset);
				nativeOnAudioPathChanged(_nativeHandler, wiredHeadset);
			}
		} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			// RINGING or OFFHOOK counts as active; IDLE or a missing state counts as inactive.
			final boolean gsmCallActive = TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state);
			Log.a(LOG_TAG, "GSM monitor: _gsmCallActive=" + _gsmCallActive + ", gsmCallActive=" + gsmCallActive);
			// Only transitions are forwarded, so repeated broadcasts with the same state are
			// ignored.
			if (_gsmCallActive == gsmCallActive) {
				return;
			}
			_gsmCallActive = gsmCallActive;
			nativeOnGsmCallStarted(_nativeHandler, _gsmCallActive);
		}
		else if (ANY_DATA_STATE_ACTION.equals(intent.getAction()) || ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			OnSystemConnectivityChanged();
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			// Screen on/off is reported through the background callback: off sends true and on
			// sends false.
			nativeOnGoneToBackground(_nativeHandler, false);
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			nativeOnGoneToBackground(_nativeHandler, true);
		}
	}

	@Override
	public void onSensorChanged(android.hardware.SensorEvent event) {
		if (!_running || event.sensor != _proximitySensor || _proximitySensor == null) {
			return;
		}
		final Boolean oldProximity = _proximityClose;
		final float sensorCentimeters = event.values[0];
		// The comparison is strict: with a threshold of 5, a reading of 3 is close and a reading
		// of exactly 5 is far.
		_proximityClose = sensorCentimeters < _proximityThreshold;
		Log.a(LOG_TAG, "proximityClose _proximityClose=" + _proximityClose + ", oldProximity=" + oldProximity + ", sensorCentimeters=" + sensorCentimeters);
		// An unchanged value is skipped unless it is the very first reading, when oldProximity is
		// null.
		if (_proximityClose == oldProximity && oldProximity != null) {
			return;
		}
		if (_nativeHandler == 0 || !_listenProximityChanges) {
			return;
		}
		// Removing the pending post before reposting debounces changes: only the state left after
		// the last change inside 500 ms reaches native code.
		_handler.removeCallbacks(proximityNotifyProc);
		_handler.postDelayed(proximityNotifyProc, 500L);
	}

	@Override
	public void onTrimMemory(int to_level) {
		if (!_running || tooFrequentlyMemoryWarning()) {
			return;
		}
		final MemInfo memInfo = new MemInfo(_context);
		Log.a(LOG_TAG, "onTrimMemory level=" + to_level + ", totalMemMB=" + memInfo.totalMemMB + ", availMemMB" + memInfo.availMemMB);
		nativeOnMemoryWarning(_nativeHandler, false, to_level, memInfo.totalMemMB, memInfo.availMemMB);
	}

	/**
	 * Returns the current wired-headset state whether or not the monitor was already running.
	 * Memory events are switched on together with proximity listening.
	 */
	boolean start(boolean listenProximityChanges) {
		final boolean wiredHeadsetConnected = isWiredHeadsetConnected();
		Log.a(LOG_TAG, "start: _running=" + _running + ", listenProximityChanges=" + listenProximityChanges + ", wiredHeadsetConnected=" + wiredHeadsetConnected);
		if (_running) {
			return wiredHeadsetConnected;
		}
		_running = true;
		_listenProximityChanges = listenProximityChanges;
		_listenMemoryEvents = _listenProximityChanges;

		// make sure networkState gets to JNI as a first event
		_cur_net_type = _cur_net_subtype = VALUE_UNINITIALIZED;
		if (_sensorManager != null && _proximitySensor != null) {
			_sensorManager.registerListener(this, _proximitySensor, SensorManager.SENSOR_DELAY_UI);
		}
		// All six filters go to this same receiver; onReceive tells the events apart by their
		// action.
		_context.registerReceiver(this, headsetConnectFilter);
		_context.registerReceiver(this, gsmEventFilter);
		_context.registerReceiver(this, phoneSvcFilter);
		_context.registerReceiver(this, connectivityFilter);
		_context.registerReceiver(this, screenOnFilter);
		_context.registerReceiver(this, screenOffFilter);
		((Application)_context).registerActivityLifecycleCallbacks(this);

		// Posted rather than run inline, so it checks _running again in case stop was called
		// before it ran. It sends the initial call state and, when proximity is not listened to,
		// sends one "far" notification.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (!_running) {
					return;
				}
				final TelephonyManager tm = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					_gsmCallActive = tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
					Log.a(LOG_TAG, "start.run: _gsmCallActive=" + _gsmCallActive);
					nativeOnGsmCallStarted(_nativeHandler, _gsmCallActive);
				}
				if (!_listenProximityChanges) {
					nativeOnProximityChanged(_nativeHandler, false);
				}
			}
		});
		if (_listenProximityChanges) {
			// Forwards any reading that has already arrived; if none has, _proximityClose is null
			// and nothing is sent.
			_handler.post(proximityNotifyProc);
		}
		if (_listenMemoryEvents) {
			_context.registerComponentCallbacks(this);
		}
		return wiredHeadsetConnected;
	}

	void stop() {
		Log.a(LOG_TAG, "stop.run: _running=" + _running);
		if (!_running) {
			return;
		}
		_running = false;
		// Leaves a non-null false behind. After a restart, the first "far" reading then counts as
		// unchanged and is not forwarded.
		_proximityClose = false;
		if (_sensorManager != null && _proximitySensor != null) {
			_sensorManager.unregisterListener(this, _proximitySensor);
		}
		// removes every filter registered in start()
		_context.unregisterReceiver(this);
		if (_listenProximityChanges) {
			_handler.removeCallbacks(proximityNotifyProc);
		}
		_handler.removeCallbacks(_checkForegroundProc);
		// Clears the activity id list so that a later start begins with an empty list.
		_activityIds.clear();
		if (_listenMemoryEvents) {
			_context.unregisterComponentCallbacks(this);
		}
		((Application)_context).unregisterActivityLifecycleCallbacks(this);
	}
}
