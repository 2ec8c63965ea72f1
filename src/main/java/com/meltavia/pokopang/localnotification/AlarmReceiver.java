/*
 * Schedules, cancels and inspects one-shot local notification alarms for Unity code, and turns
 * each fired alarm into a status bar notification. startAlarm stores title, label and due time as
 * extras in a broadcast PendingIntent keyed by requestCode. releaseAlarm and getAlarmData rebuild
 * a PendingIntent for the same receiver and request code to find that alarm again. When the alarm
 * fires, onReceive builds a notification that opens UnityPlayerProxyActivity when tapped.
 */
package com.meltavia.pokopang.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Unity", "Alarm Recieved!");

		Bundle extras = intent.getExtras();

		Class<?> unityPlayerProxyActivity = null;
		
		try {
			// The tap target is loaded by name; if the class is absent, no notification is shown.
			unityPlayerProxyActivity = context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerProxyActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}

		ApplicationInfo appInfo;
		PackageManager pkmgr = context.getPackageManager();
		try {
			appInfo = pkmgr.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		int iconId = appInfo.icon;

		// From Lollipop on, the app icon is replaced by the ic_noti drawable; getIdentifier yields
		// 0 when no such drawable exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			iconId = context.getResources().getIdentifier("ic_noti", "drawable", context.getPackageName());
		}

		// Math.random() gives 0 up to just under 1, so the id falls between 1 and 10000; for
		// example 0.42317 gives 4231 + 1 = 4232, and the same id also serves as the request code
		// of the tap PendingIntent.
		int notiId = (int)(Math.random() * 10000) + 1;

		int resIntro = context.getResources().getIdentifier("introse", "raw", context.getPackageName());

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, notiId,
				new Intent(context, unityPlayerProxyActivity), 0);

		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(iconId);
		builder.setTicker((String)extras.get("title"));
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle((String)extras.get("title"));
		builder.setContentText((String)extras.get("label"));
		// The sound URI points at the raw resource introse by its numeric id.
		builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + resIntro));
		builder.setDefaults(Notification.DEFAULT_VIBRATE);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);

		manager.notify(notiId, builder.build());
	}

	public static void startAlarm(String gcmID, String title, String label, int rTime, int requestCode) {
		Activity ctx = UnityPlayer.currentActivity;
		Log.i("Unity", "startAlarm...");

		Calendar c = Calendar.getInstance();
		// rTime is a delay in seconds from now; for rTime 3600 the alarm is due one hour after the
		// call.
		c.add(Calendar.SECOND, rTime);
		long dateTime = c.getTimeInMillis();

		Log.i("Unity", "alarm time +" + rTime);

		AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(ctx.ALARM_SERVICE);
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		intent.putExtra("name", gcmID);
		intent.putExtra("title", title);
		intent.putExtra("label", label);
		intent.putExtra("time", dateTime);
		// requestCode is the key that releaseAlarm and getAlarmData reuse; their intents carry no
		// extras, yet they match because extras are not part of PendingIntent matching.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, requestCode, intent, 0);
		// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP, dateTime, sender);
	}

	public static void releaseAlarm(int requestCode) {

		Activity ctx = UnityPlayer.currentActivity;
		AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(ctx.ALARM_SERVICE);
		PendingIntent sender = PendingIntent.getBroadcast(ctx, requestCode,
				new Intent(ctx, AlarmReceiver.class), 0);
		if (sender != null) {
			// Both the scheduled alarm and the PendingIntent itself are cancelled, so the alarm
			// for this request code no longer fires.
			alarmManager.cancel(sender);
			sender.cancel();
		}
	}
	
	public static String getAlarmData(int requestCode){
		
		Activity ctx = UnityPlayer.currentActivity;
		AlarmManager alarmManager = (AlarmManager)ctx.getSystemService(ctx.ALARM_SERVICE);
		PendingIntent sender = PendingIntent.getBroadcast(ctx, requestCode, 
				new Intent(ctx, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE);
		
		Intent intent = sender == null ? null : getIntent(sender);
		// Callers get "{}" when no intent is available or the JSON cannot be built; a missing time
		// reads as 0.
		String ret = "{}";
		if(intent != null){

			JSONObject jobj = new JSONObject();
			
			try{
			jobj.put("title", intent.getStringExtra("title"));
			jobj.put("label", intent.getStringExtra("label"));
			jobj.put("time", intent.getLongExtra("time",0));
			ret = jobj.toString();
		}catch(JSONException e){
			e.printStackTrace();
		}	
		}
		return ret;
	}
	
	// Reads the hidden PendingIntent.getIntent() through reflection
	public static Intent getIntent(PendingIntent pendingIntent) throws IllegalStateException {
		try {
			Method getIntent = PendingIntent.class.getDeclaredMethod("getIntent");
			return (Intent)getIntent.invoke(pendingIntent);
		} catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
			// Reflection failures surface as an unchecked IllegalStateException, which
			// getAlarmData does not catch.
			throw new IllegalStateException(e);
		}
	}

}
