/*
 * Arms a single wake-up alarm that broadcasts to NotificationReceiver at the next entry of a fixed
 * date list, but only when push notifications are enabled. After boot it always re-arms, since
 * Android clears alarms on reboot. On the start action it arms only if a preference flag shows no
 * earlier setup.
 */
package com.jalrarix.bdecoration.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.jalrarix.androidpn.client.receiver.NotificationReceiver;
import com.jalrarix.bdecoration.application.DecorationApplication;
import com.jalrarix.core.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FirstStartBroadcastRecevier extends BroadcastReceiver {
	public static final String BOOT_ACTION="android.intent.action.BOOT_COMPLETED";
	public static final String START_ACTION="com.jalrarix.newhouse.startup";
	
	/**
	 * Entries must match the "yyyy_MM_dd HH:mm:ss" pattern used in setNotify. The last entry is
	 * never scheduled and only marks the end of the list.
	 */
	public static final String[] notify_dates={
		"2013_09_19 10:00:00","2013_10_01 10:00:00","2013_10_15 10:00:00"
	};
	private SharedPreferences sharedPref;
	@Override
	public void onReceive(Context context, Intent intent) {
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		DecorationApplication mApplication=(DecorationApplication)context.getApplicationContext();
		if(intent.getAction().equals(BOOT_ACTION)){
			//boot
			boolean isNotify=mApplication.isEnablePushNotification();
			if(isNotify){
				setNotify(context);
			}
		}else if(intent.getAction().equals(START_ACTION)){
			//first start
			//打开状态下
			boolean isNotify=mApplication.isEnablePushNotification();
			if(isNotify){
				//如果已经设置了闹铃，则不再设置
				boolean isSetted=sharedPref.getBoolean("PREFERENCE_MESSAGE_NOTIFY_HAS_SETTED", false);
				if(!isSetted){
					setNotify(context);
				}
			}
		}
	}
	private void setNotify(Context context) {
		// The flag becomes true before any date is checked. Even when no future date remains and
		// no alarm is set, later start broadcasts will not try again.
		sharedPref.edit().putBoolean("PREFERENCE_MESSAGE_NOTIFY_HAS_SETTED", true).commit();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);//获取闹铃管理器
		Intent toIntent = new Intent(context, NotificationReceiver.class);
		//过滤日期
		Date date=new Date();
		String nextNotify=null;
		// The loop finds the first entry after now. If now falls between entries 0 and 1, i
		// becomes 1, and since 1 is below 2 that entry is chosen. If only the last entry is still
		// ahead, i equals 2, so nextNotify stays null. If all entries have passed, it also stays
		// null.
		for(int i=0;i<notify_dates.length;i++){
			Date recordDate=TimeUtil.parseDate(notify_dates[i],"yyyy_MM_dd HH:mm:ss");
			if(recordDate.after(date)){
				//如果是最后一天，不再推送
				if(i<notify_dates.length-1){
					nextNotify=notify_dates[i];
				}
				break;
			}
		}
		Calendar cal = Calendar.getInstance();
		// A null nextNotify means no alarm is set.
		if(!TextUtils.isEmpty(nextNotify)){
			Date nextDate=TimeUtil.parseDate(nextNotify,"yyyy_MM_dd HH:mm:ss");
			cal.setTime(nextDate);
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Log.e("下次通知时间：", ""+sdf.format(cal.getTime()));
			// With request code 0, flags 0 and the same target, repeated calls produce a matching
			// PendingIntent, so AlarmManager.set replaces the earlier alarm instead of adding
			// another one.
			PendingIntent alarmContentIntent = PendingIntent.getBroadcast(context, 0, toIntent, 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmContentIntent);
		}
	}
}
