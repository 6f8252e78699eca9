/*
 * Asks the user whether to download the full database and, on yes, runs a chain of three
 * asynchronous steps: read the database address as one line of text, download the file with
 * DBDownloader, then unzip it with DBDownloader.UnZiper and reload DBHelper. Each step starts the
 * next from its onPostExecute on the main thread, and a failed step shows a toast and ends the
 * chain. The context passed in must be an Activity, because both downloader steps cast it.
 */
package zenlero.tbroc.gov.tw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import tw.evtalix.dbhandler.DBDownloader;
import tw.evtalix.dbhandler.DBHelper;

public class ShowBigDBDownloadAlert{
	public ShowBigDBDownloadAlert(final Context context){
		new AlertDialog.Builder(context)
		.setMessage(R.string.download_db_alert_message)
		.setPositiveButton(context.getResources().getString(R.string.yes), new OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// First fetch the actual database URL, then download and unzip it
				AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {					
					String dbUrl;
					@Override
					protected String doInBackground(String... params) {
						try {
							URL url = new URL(context.getResources().getString(R.string.db_download_path));
							ConnectivityManager nw = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
							// Without an active network, on any caught exception, or on an empty
							// response, dbUrl stays null and onPostExecute reports the failure.
							if(nw.getActiveNetworkInfo() != null){
								BufferedReader reader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
								// Only the first line of the response is taken as the database
								// address.
								dbUrl =  reader.readLine();
								reader.close();
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return dbUrl;
					}

					@Override
					protected void onPostExecute(String result) {
						// Without the database's address there is nothing to download.
						if(result == null){
							Toast.makeText(context, R.string.cant_find_traffic_data, Toast.LENGTH_SHORT).show();
							return;
						}
						new DBDownloader((Activity)context){
							@Override
							protected void onPostExecute(String result) {
								mWakeLock.release();
								mProgressDialog.dismiss();
								// A non-null result from the downloader is treated as an error
								// message.
								if(result != null){
									// The lite database stays in use, with its version.
									Log.i("DBDownload", "Download error:"+result);
									Toast.makeText(context, R.string.cant_find_traffic_data, Toast.LENGTH_SHORT).show();
									return;
								}else{
									Log.i("DBDownload", "File downloaded");
								}
								new DBDownloader.UnZiper((Activity)context){
									@Override
									protected void onPostExecute(String result) {
										mWakeLock.release();
										mProgressDialog.dismiss();
										// Once unzipping finishes, the zip file is deleted,
										// forgetVersion gets the unzip result, and DBHelper is
										// reloaded.
										zipFile.delete();
										forgetVersion(result);
										DBHelper.reload();
									}
								}.execute(context.getResources().getString(R.string.db_file_path));

								// execute returns at once, so these preferences are written as
								// soon as the unzip starts, before its onPostExecute runs;
								// DBisLite becomes 2 and version becomes the zip file's name.
								SharedPreferences dbVersion = context.getSharedPreferences("dbVersion", Context.MODE_PRIVATE);
								dbVersion.edit().putInt("DBisLite", 2).commit();
								Log.i("FileName","ZipFileName:"+zipFile.getName());
								dbVersion.edit().putString("version",zipFile.getName()).commit();
							}
						}.execute(result);
					}
				};
				task.execute("");		
			}
		})
		.setNegativeButton(context.getResources().getString(R.string.no), new OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing no only closes the dialog, and nothing is downloaded.
				dialog.dismiss();
			}
		})
		.show();
	}
}
