/*
 * Posts status-bar notifications for incoming IM data, driven by settings held by the
 * XmppManager's ImManager. The constructor takes the context, shared preferences and system
 * NotificationManager from the XmppManager, so that manager must already hold them. notify()
 * checks the master switch, then the sound and vibrate switches, and reads the icon and the
 * callback activity class name from preferences. Tapping a notification opens that activity with
 * the NotificationData attached. cancelAll() clears every notification this manager has posted.
 */
package com.jalrarix.im.client.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.jalrarix.core.R;
import com.jalrarix.im.client.XmppManager;
import com.jalrarix.im.client.dto.NotificationData;
import com.jalrarix.im.client.util.LogUtil;

import java.util.Random;

public class Notifier {
	
	private final static String LOGTAG = LogUtil.makeLogTag(Notifier.class);
	
	private Context context;
	
	private SharedPreferences sharedPrefs;

	private NotificationManager notificationManager;
	
	private XmppManager xmppManager;
	
	/**
	 * Notification ids come from this generator, so each post normally adds a new entry instead of
	 * replacing the previous one.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	
  public Notifier(XmppManager xmppManager) {
      this.xmppManager = xmppManager;
      this.sharedPrefs = xmppManager.getImManager().getSharedPrefs();
      this.context = xmppManager.getContext();
      this.notificationManager = (NotificationManager) xmppManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
  }
  
  public void notify(NotificationData notificationData) {
  	Log.d(LOGTAG, "notify()...");			
  	// With notifications disabled the data is dropped and nothing is posted.
  	if(xmppManager.getImManager().isNotificationEnabled()) {				
  	    Notification notification = new Notification();
        notification.icon = getNotificationIcon();
        
         // Sound, Vibrate, Lights
        notification.defaults = Notification.DEFAULT_LIGHTS;	
        if(xmppManager.getImManager().isNotificationSoundEnabled()) {
            notification.sound =  Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.msg2);  
        }
        if(xmppManager.getImManager().isNotificationVibrateEnabled()) {
        	notification.defaults |= Notification.DEFAULT_VIBRATE;
        }  

        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        notification.when = System.currentTimeMillis();
        
        // set the latest event information and send 
        notification.tickerText = notificationData.getMessage();
        
        // With the key unset the default "" fails in Class.forName; the exception is only printed,
        // the class stays null, and the intent is still built.
        String callbackActivityClassName = sharedPrefs.getString("CALLBACK_ACTIVITY_CLASS_NAME", "");
		Class<?> callbackActivityClazz = null;
		try {
			callbackActivityClazz = Class.forName(callbackActivityClassName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Intent notificationIntent = new Intent(context, callbackActivityClazz);    
	    notificationIntent.putExtra("NOTIFICATION_DATA", notificationData);    
	    // NEW_TASK is needed because the activity is started from a non-activity context;
	    // SINGLE_TOP with CLEAR_TOP reuses an existing instance of it.
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  	    // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
  	    // PendingIntent whose extras are replaced by the latest data.
  	    PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  	    notification.setLatestEventInfo(context, notificationData.getTitle(), notificationData.getMessage(), intent);
  	    notificationManager.notify(random.nextInt(), notification);
  	}		
  }
  
	private int getNotificationIcon() {
		// Holds an icon resource id stored in preferences, or 0 when none was saved.
		return sharedPrefs.getInt("NOTIFICATION_ICON", 0);
	}
  
  public void cancelAll(){
     if (notificationManager!=null){
      notificationManager.cancelAll();
     }
  }
  
}
