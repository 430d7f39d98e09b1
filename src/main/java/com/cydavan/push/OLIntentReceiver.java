package com.cydavan.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.cydavan.MainActivity;
import com.cydavan.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;

/**
 * Listens to push notifications messages that are sent towards this app
 * and shows them as notifications.
 */
public class OLIntentReceiver extends BroadcastReceiver {
	
	private static final String TAG = "DDI - OlAndroidLibrary";
	final static private String URI_EXTRAS_KEY = "uri";
	final static private String URI_EXTRAS_ICON = "icon";
	final static private String URI_EXTRAS_IMAGE = "image";
	final static private String URI_EXTRAS_TITLE = "title";
    		   
    @Override
	public void onReceive(Context context, Intent intent) {		
    	// Only GCM receive broadcasts are handled. A push without a non-empty payload extra is
    	// logged and posts nothing.
    	Log.i(TAG, "Received intent: " + intent.toString());
		String action = intent.getAction();	
		
		Bundle extras = intent.getExtras(); // All the elements of the push notification.
		
		// Check if we received a push message
		if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
			PackageManager pm = context.getPackageManager();		
			ApplicationInfo ai;
			try {
				ai = pm.getApplicationInfo( context.getPackageName(), 0);
			} catch (final PackageManager.NameNotFoundException e) {
				ai = null;
			}
							
			final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
			
			
			// Go through the keys we received, find the payload and log all the extras
			// If the payload was not the key method will return null later.
			String tickerText = null;
			
			// The payload key matches ignoring case, and a later match replaces an earlier one. A
			// null extras bundle, or a payload key whose value is not a string, throws here. The
			// catch then drops any payload already found, so no notification is shown.
			try {
				Iterator<String> iterator = extras.keySet().iterator();
				
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = extras.getString(key);
					if (key.compareToIgnoreCase("payload") == 0 && value.length() > 0) {
						tickerText = value;
					}
					
					Log.d(TAG, String.format("onMessage: %s=%s", key, value));					
				}
			} catch (NullPointerException e) {
				tickerText = null;
			}
			
			// No payload found no further processing is done.
			if (tickerText == null) {
				Log.d(TAG, "tickerText = null");				
			} else {				
				// Falls back to the app label, or to "(unknown)" when the package lookup failed.
				CharSequence title = extras.getString(URI_EXTRAS_TITLE);
				if (title == null) {
					title = applicationName;
				}
				
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);								
					
				// Create the intent for when the message is opened
				Intent activityIntent = new Intent(Intent.ACTION_MAIN);				
				activityIntent.setClass(context, MainActivity.class);
				
				// Pass the push extras on to the activity
				activityIntent.putExtras(extras);

				// Append deep link if clicked as URI resource
				try {
					// Uri.parse throws NullPointerException when the uri extra is absent, which
					// leaves the intent without data.
					Uri result = Uri.parse(extras.getString(URI_EXTRAS_KEY));					
					activityIntent.setData(result);
				} catch (NullPointerException e) {
					// nothing to do
				}

				// NEW_TASK is needed to start an activity from a receiver context. SINGLE_TOP
				// reuses an activity already on top, which then gets the intent through
				// onNewIntent.
				activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// The end intent is a unique ID (based on current timestamp)
				int uniqueID = (int)new Date().getTime();				
		    	PendingIntent contentIntent = PendingIntent.getActivity(context, uniqueID, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				// Generate a notification here
				String icon = extras.getString(URI_EXTRAS_ICON);
				String image = extras.getString(URI_EXTRAS_IMAGE);
				
				// When an image is provided we always display that.
				if (image != null) {
					// An image takes precedence over an icon, and the payload doubles as the
					// big-picture summary text.
					createNotification(context, notificationManager, uniqueID, title, tickerText, tickerText, contentIntent, image);
				} else if (icon != null) {
					// When no image, then we try to look for an icon.
					createNotification(context, notificationManager, uniqueID, title, tickerText, contentIntent, icon);
				} else {
					// Fall back to Android local icon
					createNotification(context, notificationManager, uniqueID, title, tickerText, contentIntent);
				}
			}				
		}
	}	
    
	/**
	 * Create a notification when no icon is received.
	 * 
	 * @param context Current context
	 * @param nm NotificationManager
	 * @param uniqueID Notification id
	 * @param title Title
	 * @param tickerText Used for the ticker, content and Big Text style if possible.
	 * @param contentIntent Content Intent to open on selection
	 */
    private void createNotification(Context context, NotificationManager nm, int uniqueID, CharSequence title, CharSequence tickerText, PendingIntent contentIntent) {
		int icon = R.drawable.ic_ddi_push_notification;

		Notification.Builder builder = new Notification.Builder(context.getApplicationContext()).setSmallIcon(icon).setContentTitle(title)
				.setContentText(tickerText).setContentIntent(contentIntent).setTicker(tickerText).setWhen(System.currentTimeMillis());
		
		Notification notification;
		// BigTextStyle and build() need API 16. Older versions fall back to getNotification() with
		// plain text only.
		if (Build.VERSION.SDK_INT >= 16) {
			builder.setStyle(new Notification.BigTextStyle().bigText(tickerText));
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}

    	// This assignment replaces any flags the builder set. Auto-cancel removes the notification
    	// once it is tapped.
    	notification.flags = Notification.FLAG_AUTO_CANCEL;
    	notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        // Posting with an id already shown replaces that notification instead of adding a new one.
        nm.notify(uniqueID, notification);
	}
    
    /**
     * Create a notification when an icon image is received.
     * 
     * @param context Current context
     * @param nm NotificationManager
     * @param uniqueID Notification id
     * @param title Title
     * @param tickerText Will be used for the ticker, content and Big Text style if possible.  
     * @param contentIntent Content Intent to open on selection
     * @param iconUrl URL to fetch the icon image from
     */
    private void createNotification(final Context context, final NotificationManager nm, final int uniqueID, final CharSequence title, final CharSequence tickerText, final PendingIntent contentIntent, final String iconUrl) {

		// The icon is fetched off the main thread, and onPostExecute then posts the notification
		// on the main thread.
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... voids) {
				Bitmap icon = null;
				try {
					URL url = new URL(iconUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					// decodeStream returns null for undecodable data. A null or failed download
					// still posts a notification, just without a large icon.
					icon = BitmapFactory.decodeStream(input);
				} catch (MalformedURLException e) {
					Log.w(TAG, "Unable to download icon" + e.getMessage());
				} catch (IOException e) {
					Log.w(TAG, "Unable to download icon" + e.getMessage());
				}
				return icon;
			}

			@Override
			protected void onPostExecute(Bitmap icon) {
				Notification.Builder builder = new Notification.Builder(context.getApplicationContext()).setSmallIcon(R.drawable.ic_ddi_push_notification).setTicker(tickerText)
						.setContentTitle(title).setContentText(tickerText).setContentIntent(contentIntent).setWhen(System.currentTimeMillis());

				if (icon != null) {
					builder.setLargeIcon(icon);
				}

				Notification notification;
				if (Build.VERSION.SDK_INT >= 16) {
					builder.setStyle(new Notification.BigTextStyle().bigText(tickerText));
					notification = builder.build();
				} else {
					notification = builder.getNotification();
				}

				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= Notification.DEFAULT_SOUND;

				nm.notify(uniqueID, notification);
			}
		};
		task.execute();
    }
    
    /**
     * Create a notification when an image is received.
     * 
     * @param context Current context
     * @param nm NotificationManager
     * @param uniqueID Notification id
     * @param title Title
     * @param tickerText Will be used for the ticker and content.
     * @param summaryText Summary text shown with the big picture if available.
     * @param contentIntent Content Intent to open on selection
     * @param imageUrl URL to fetch the image from
     */
    private void createNotification(final Context context, final NotificationManager nm, final int uniqueID, final CharSequence title, final CharSequence tickerText, final CharSequence summaryText, final PendingIntent contentIntent, final String imageUrl) {

		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... voids) {
				Bitmap icon = null;
				try {
					URL url = new URL(imageUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					icon = BitmapFactory.decodeStream(input);
				} catch (MalformedURLException e) {
					Log.w(TAG, "Unable to download image" + e.getMessage());
				} catch (IOException e) {
					Log.w(TAG, "Unable to download image" + e.getMessage());
				}
				return icon;
			}

			@Override
			protected void onPostExecute(Bitmap image) {
				Notification.Builder builder = new Notification.Builder(context.getApplicationContext()).setSmallIcon(R.drawable.ic_ddi_push_notification).setTicker(tickerText)
						.setContentTitle(title).setContentText(tickerText).setContentIntent(contentIntent).setWhen(System.currentTimeMillis());

				// The big-picture style is used only on API 16 and up, and only when the download
				// decoded. Otherwise the notification shows plain text with no expanded style.
				if (image != null) {
					if (Build.VERSION.SDK_INT >= 16) {
						Notification.BigPictureStyle bigPicStyle = new Notification.BigPictureStyle().bigPicture(image).setSummaryText(summaryText);
						builder.setStyle(bigPicStyle);						
					}
				}

				Notification notification;
				if (Build.VERSION.SDK_INT >= 16) {
					notification = builder.build();
				} else {
					notification = builder.getNotification();
				}

				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
				notification.defaults |= Notification.DEFAULT_SOUND;

				nm.notify(uniqueID, notification);
			}
		};
		task.execute();
    }
}
