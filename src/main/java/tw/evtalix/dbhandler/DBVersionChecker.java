/*
 * Decides at start-up whether to offer a database update. It fetches a text whose first line is
 * the URL of the newest zip and compares that zip's file name with the version name passed to
 * execute. If they differ, a yes/no dialog opens and yes starts DBDownloader on that URL. No, a
 * matching name, no network or any read error all go on to MainActivity.
 */
package tw.evtalix.dbhandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources.NotFoundException;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import zenlero.tbroc.gov.tw.MainActivity;
import zenlero.tbroc.gov.tw.R;

public class DBVersionChecker extends AsyncTask<String,Integer,Boolean>{
	Activity activity;
	SharedPreferences preferences;
	AlertDialog askWindow;
	String dbUrl;
	
	public DBVersionChecker(Activity activity){
		this.activity = activity;
		preferences = activity.getSharedPreferences("dbVersion",Context.MODE_PRIVATE);
		
		askWindow = new AlertDialog.Builder(activity).create();
		askWindow.setTitle(activity.getResources().getString(R.string.ask_update_db));
		askWindow.setCancelable(false);
		// updateClick is a field initializer, so it is already set when the constructor body
		// attaches it to both buttons.
		askWindow.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.yes),updateClick);
		askWindow.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getResources().getString(R.string.no), updateClick);
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		String[] urlParts;
		URL url;
		
		try {
			url = new URL(activity.getResources().getString(R.string.db_download_path));
			ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Without an active network the check is skipped and the task returns false.
			if(manager.getActiveNetworkInfo()!=null){
				//has internet
				BufferedReader reader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
			
				// Only the first line of the response is used.
				dbUrl = reader.readLine();
				reader.close();
				
				// DBisLite defaults to 1, so unless it was set otherwise every .zip in the line
				// becomes _lite.zip: a line ending in /tour_2.zip compares as tour_2_lite.zip.
				if(preferences.getInt("DBisLite", 1)==1)dbUrl=dbUrl.replace(".zip", "_lite.zip");
				urlParts =dbUrl.split("/");
				// params[0] is compared against the name DBDownloader stores after a download, so
				// a stored name equal to the newest zip means no update.
				if(urlParts[urlParts.length-1].equals(params[0]))
					return false;
				else
					return true;
			}
		} catch (MalformedURLException e) {
			//Bad URL
			e.printStackTrace();
		}catch (NotFoundException e){
			//No Resource
			e.printStackTrace();
		} catch (IOException e) {
			//Read Fail
			e.printStackTrace();
		}
		return false;
	}
	@Override
	protected void onPostExecute(Boolean result){
		super.onPostExecute(result);
		if(result){
			askWindow.show();
		}else{
			Intent intent = new Intent();
			intent.setClass(activity, MainActivity.class);
			activity.startActivityForResult(intent, 0);
			activity.overridePendingTransition(R.anim.activity_in , 0);
		}
	}
	DialogInterface.OnClickListener updateClick =  new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which){
			switch(which){
			case DialogInterface.BUTTON_POSITIVE:
				// The dialog closes before the download shows its own progress dialog; dbUrl is
				// the possibly lite-renamed URL from doInBackground.
				dialog.cancel();
				DBDownloader downloader = new DBDownloader(activity);
				downloader.execute(dbUrl);
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				Intent intent = new Intent();
				intent.setClass(activity, MainActivity.class);
				activity.startActivityForResult(intent, 0);
				activity.overridePendingTransition(R.anim.activity_in , 0);
				break;
			}
		}
	};
}
