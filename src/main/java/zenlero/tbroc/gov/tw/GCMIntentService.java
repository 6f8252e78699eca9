/*
 * Receives push messages through the GCM client library, URL-decodes the "message" extra, saves
 * it, and shows it as a notification. onMessage stores the decoded text under "message" in the
 * private "message" preferences, then posts a notification with sound that opens IndexActivity.
 * Registering and unregistering only log the id.
 */
package zenlero.tbroc.gov.tw;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GCMIntentService extends GCMBaseIntentService {

	static String MESSAGE_KEY_ONE = "msg";
	// 註冊推播裝置成功(收的是GCM Server所產生的)
	@Override
	protected void onRegistered(Context context, String registrationId) {
	    Log.i("@@@", "Reg: " +registrationId);
	    
	}
	
	// 收到推播訊息
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("@@@", "Recv msg");
		if(intent != null){
			String msg = intent.getStringExtra("message");
		    
			// If a push carries no "message" extra, nothing is saved or shown.
			if (msg == null)
				return;
		    	String decodedString="";
		    	
			try {
				// If decoding throws the caught UnsupportedEncodingException, the empty string is
				// saved and shown instead.
				decodedString = URLDecoder.decode(msg, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IllegalArgumentException e1) {
				// A '%' that starts no escape: the message is kept as it came.
				decodedString = msg;
			}
			System.out.println("msg="+decodedString);
			
			// 另存一份
			SharedPreferences share = getSharedPreferences("message", MODE_PRIVATE);
			SharedPreferences.Editor edit = share.edit();
			edit.putString("message", decodedString);
			// The key is fixed, so each new message overwrites the one saved before it.
			edit.commit();

			// 通知欄通知
			NotificationManager noteManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Intent startIntent = new Intent(this, IndexActivity.class);
			PendingIntent pendIntent = PendingIntent.getActivity(this, 0, startIntent, 0);
			Notification notification = new Notification.Builder(this).setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.ic_launcher)	// 顯示圖示
					.setTicker(decodedString)	// 通知欄的提示文字
					.setContentTitle(getString(R.string.app_name)).setContentText(decodedString).setContentIntent(pendIntent).build();
			
			// Assigning rather than OR-ing means only the default sound is used, with no default
			// vibration or lights.
			notification.defaults = Notification.DEFAULT_SOUND;
			// The id is fixed, so each new push replaces the previous notification instead of
			// adding another.
			noteManager.notify(0x0, notification);
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("@@@", "unReg: " +registrationId);
	}

}
