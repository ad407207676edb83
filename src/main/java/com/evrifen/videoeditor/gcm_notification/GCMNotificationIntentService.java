/*
 * Turns incoming push message extras into a system notification on the IntentService worker
 * thread. onHandleIntent checks that the intent carries extras, hands them to handleMessage, and
 * then calls GcmBroadcastReceiver.completeWakefulIntent whether or not extras were present.
 * handleMessage picks one of three layouts from the extras. When "isCustom" is true it posts a
 * text notification that opens CloseActivity. Otherwise it posts a big-picture notification if
 * "image_url" ends in .png or .jpg, or a big-text one if not, and these last two open "play_link"
 * with ACTION_VIEW. All three post under the same id, so a new message replaces the one still
 * shown.
 */
package com.evrifen.videoeditor.gcm_notification;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evrifen.videoeditor.CloseActivity;
import com.evrifen.videoeditor.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GCMNotificationIntentService extends IntentService {

	public static final String TAG = "GCMIntentService";
	public static int NOTIFICATION_ID = 1;
	public static int REQUESTCODE = 111222;
	NotificationCompat.Builder builder;
	private NotificationManager notificationManager;
	private NotificationManager mNotificationManager;

	public GCMNotificationIntentService() {

		super("GcmIntentService");
	}

	@Override
	@SuppressLint("LongLogTag")
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		gcm.getMessageType(intent);
		if (extras != null && !extras.isEmpty()) {
			handleMessage(this.getApplicationContext(), extras);
			Log.i(TAG, "Received: " + extras.toString());
		}

		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void handleMessage(Context mContext, Bundle data) {
		Bitmap remote_picture = null;

		int icon = R.mipmap.ic_launcher;
		// Parsed with Integer.parseInt before each notify, giving id 0 on every branch; reusing
		// one id means each posted notification replaces the previous one rather than stacking.
		String nId = "0";

		Log.i(TAG, "handleMessage:  DEVICE_ID");

		// getBoolean returns false when the key is absent, so messages without "isCustom" take the
		// non-custom branches.
		boolean isCustomNotification = data.getBoolean("isCustom");

		if (isCustomNotification) {
			// A custom message with no "message" text is dropped without any notification.
			if (data.getString("message")!=null) {
				try {

					notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

					Intent gotoIntent = new Intent(this, CloseActivity.class);

					// The request code is a random value from 0 to 99 (for example, 0.537 gives
					// 53); with FLAG_UPDATE_CURRENT, an existing matching pending intent is kept
					// and gets the new extras.
					PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int) (Math.random() * 100), gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
					Notification notification = mBuilder.setSmallIcon(icon).setTicker(this.getString(R.string.app_name)).setWhen(0)
							.setAutoCancel(true).setContentTitle(this.getString(R.string.app_name))
							.setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message")))
							.setContentIntent(contentIntent).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
							.setContentText(data.getString("message")).setColor(getResources().getColor(R.color.colorPrimary))
							.setLargeIcon(BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.mipmap.ic_launcher)).build();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						mBuilder.setSmallIcon(R.mipmap.ic_launcher);
					}
					else{
						mBuilder.setSmallIcon(R.mipmap.ic_launcher);
					}
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(Integer.parseInt(nId), notification);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

		} else if (!isCustomNotification) {
			// The extension test is case-sensitive and checks the end of the whole string, so
			// "pic.PNG", or a URL with a query after ".jpg", falls through to the plain text
			// branch below.
			if (data.getString("message") != null && data.getString("image_url")!=null && (data.getString("image_url").endsWith(".png") || data.getString("image_url").endsWith(".jpg"))) {
				try {
					Log.v("TAG_IMAGE", "" + data.getString("message"));
					Log.v("TAG_IMAGE", "" + data.getString("image_url"));
					Log.v("TAG_IMAGE", "" + data.getString("play_link"));

					NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
					notiStyle.setSummaryText((data.getString("message")));

					URL url = null;
					try {
						// The picture is fetched synchronously over the network, which
						// onHandleIntent permits because it runs off the main thread. On
						// IOException, remote_picture stays null and the notification is still
						// built with that value.
						url = new URL(data.getString("image_url"));
						InputStream picture = (InputStream) url.getContent();
						remote_picture = BitmapFactory.decodeStream(picture);
						picture.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					notiStyle.bigPicture(remote_picture);
					notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

					String url1 = data.getString("play_link");
					Intent gotoIntent = new Intent(Intent.ACTION_VIEW);
					// Without "play_link" the intent gets no data, and the notification is still posted.
					if (url1 != null) {
						gotoIntent.setData(Uri.parse(url1));
					}
					PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int) (Math.random() * 100), gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
					// The second setStyle call replaces the BigTextStyle set earlier in the chain,
					// so the built notification uses the picture style with the message as its
					// summary text.
					Notification notification = mBuilder.setSmallIcon(icon).setTicker(this.getString(R.string.app_name)).setWhen(0)
							.setAutoCancel(true).setContentTitle(this.getString(R.string.app_name))
							.setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message")))
							.setContentIntent(contentIntent).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
							.setContentText(data.getString("message")).setColor(getResources().getColor(R.color.colorPrimary))
							.setLargeIcon(BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.mipmap.ic_launcher)).setStyle(notiStyle).build();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						mBuilder.setSmallIcon(R.mipmap.ic_launcher);
					}
					else{
						mBuilder.setSmallIcon(R.mipmap.ic_launcher);
					}
					// Assigning flags directly replaces any flags the builder set, leaving only
					// FLAG_AUTO_CANCEL.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(Integer.parseInt(nId), notification);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else if(data.getString("message") != null){
				try {
					Log.v("TAG_IMAGE", "" + data.getString("message"));
					Log.v("TAG_IMAGE", "" + data.getString("play_link"));

					notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

					String url = data.getString("play_link");
					Intent gotoIntent = new Intent(Intent.ACTION_VIEW);
					if (url != null) {
						gotoIntent.setData(Uri.parse(url));
					}
					PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int) (Math.random() * 100), gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
					Notification notification = mBuilder.setSmallIcon(icon).setTicker(this.getString(R.string.app_name)).setWhen(0)
							.setAutoCancel(true).setContentTitle(this.getString(R.string.app_name))
							.setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message")))
							.setContentIntent(contentIntent).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
							.setContentText(data.getString("message")).setColor(getResources().getColor(R.color.colorPrimary))
							.setLargeIcon(BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.mipmap.ic_launcher)).build();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						mBuilder.setSmallIcon(R.mipmap.ic_launcher);
					}
					else{
						mBuilder.setSmallIcon(R.mipmap.ic_launcher);
					}
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notificationManager.notify(Integer.parseInt(nId), notification);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
}
