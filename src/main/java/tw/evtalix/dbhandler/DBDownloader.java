/*
 * Downloads a database zip from a URL and then unpacks it into the database folder, each step as
 * an AsyncTask that holds a wake lock and shows a non-cancelable progress dialog while it runs.
 * The downloader saves the zip under the zip folder, named after the URL's last path segment. On
 * success it starts an UnZiper that reads that same zipFile field, and it records the zip's name
 * as the stored version. The UnZiper then moves on to MainActivity. A failed download goes
 * straight to MainActivity, and a failed unpack removes the stored version again.
 */
package tw.evtalix.dbhandler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import zenlero.tbroc.gov.tw.MainActivity;
import zenlero.tbroc.gov.tw.R;

public class DBDownloader extends AsyncTask<String, Integer, String>{
	private Activity activity;
	public WakeLock mWakeLock;
	public ProgressDialog mProgressDialog;
	/**
	 * Set in doInBackground and read by onPostExecute and the inner UnZiper, so it stays null
	 * until a download has got far enough to create the local file.
	 */
	public File zipFile;
	
	public DBDownloader(Activity activity){
		this.activity = activity;
		
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		// setCancelable(false) keeps the back key from cancelling, so this listener runs only if
		// the dialog is cancelled from code.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				DBDownloader.this.cancel(true);
			}
			
		});
	}

	@Override
	protected String doInBackground(String... params) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			// Built from the URL string only to take its last segment: for a URL ending in
			// /tour_2.zip, file.getName() is tour_2.zip, which names the local copy and later the
			// stored version.
			File file = new File(params[0]);
			URL url = new URL(params[0]);
			Log.i("FileName","URL:"+url.toString());
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			
			// Any status other than 200 ends the task with a non-null message, which onPostExecute
			// treats as failure.
			if(connection.getResponseCode()!= HttpURLConnection.HTTP_OK)
				return "Server returned Http"+ connection.getResponseCode()+" "+connection.getResponseMessage();
				
			int fileLength = connection.getContentLength();
			mProgressDialog.setMax(fileLength);
			
			input = url.openStream();
			// The zip_file_path string is joined directly with the name, so it needs a trailing
			// separator for the file to land inside that folder.
			zipFile = new File(activity.getResources().getString(R.string.zip_file_path)+file.getName());
			if(!zipFile.getParentFile().exists())zipFile.getParentFile().mkdirs();
			output = new FileOutputStream(zipFile.getPath());
			
			// content length is -1 when the server does not report it
			byte data[] = new byte[fileLength > 0 ? fileLength : 1024];
			long total = 0;
			int count;
			// Each read fills at most one buffer, which is the whole reported length, or 1024
			// bytes when the server reports -1.
			while((count = input.read(data))!= -1){
				// Cancellation is checked once per chunk; a cancelled AsyncTask delivers its
				// result to onCancelled instead of onPostExecute, so no unpack starts.
				if(isCancelled()){
					input.close();
					return null;
				}
				total+=count;
				// Progress is published only when the length is known, since the dialog's max came
				// from it; with an unknown length the dialog stays indeterminate.
				if(fileLength>0){
					publishProgress((int)total);
					
				}
				output.write(data, 0 ,count);
			}
		}catch (IOException ex){
			// Network and file errors become the result string, so onPostExecute takes the failure
			// path.
			ex.printStackTrace();
			return ex.toString();
		}finally{
			// Output is closed before input; a close failure is ignored and the connection is
			// still disconnected.
			try{
				if(output!=null)
					output.close();
				if(input!=null)
					input.close();
			}catch(IOException ignored){}
			if(connection !=null)
				connection.disconnect();
		}
		return null;
	}

	/**
	 * Resolves both paths canonically, which removes .. segments and follows links, then requires
	 * the target to start with the folder plus a separator. For folder /a/db, /a/db/x.db passes;
	 * /a/db/../x.db resolves to /a/x.db and fails; /a/dbx.db shares the prefix /a/db but not
	 * /a/db/, so it fails too.
	 */
	private static boolean isInsideFolder(String folder, File file) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		
		PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on, dimmed, and wakes it for the whole download; onPostExecute releases
		// it.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|
				PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());
		mWakeLock.acquire();
		
		mProgressDialog.show();
	}
	@Override
	protected void onProgressUpdate(Integer... values){
		super.onProgressUpdate(values);
		// The first progress value switches the bar from indeterminate to a byte count against the
		// content length.
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgress(values[0]);
	}
	@Override
	protected void onPostExecute(String result){
		super.onPostExecute(result);
		mWakeLock.release();
		mProgressDialog.dismiss();
		
		if(result!=null){
			// Nothing complete to unpack: the app goes on with the database it has, and its
			// version stays, so the next start offers the update again.
			Log.i("DBDownload", "Download error:"+result);
			Toast.makeText(activity, R.string.cant_find_traffic_data, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setClass(activity, MainActivity.class);
			activity.startActivityForResult(intent, 0);
			activity.overridePendingTransition(R.anim.activity_in, 0);
			return;
		}
		Log.i("DBDownload", "File downloaded");
		// UnZiper is an inner class, so it reads this task's zipFile; the target folder is the
		// db_file_path resource.
		UnZiper unziper = new UnZiper(activity);
		unziper.execute(activity.getResources().getString(R.string.db_file_path));
		
		// The version is committed before the unpack finishes. UnZiper.onPostExecute runs later on
		// the same UI thread and removes the version if unpacking failed, so that removal always
		// comes after this write.
		SharedPreferences dbVersion = activity.getSharedPreferences("dbVersion", Context.MODE_PRIVATE);
		Log.i("FileName", "ZipFileName:"+zipFile.getName());
		dbVersion.edit().putString("version",zipFile.getName()).commit();
	}
	
	/**
	 * Unpacks zipFile into the folder given as the first parameter, deletes the zip, and goes on
	 * to MainActivity whether or not unpacking succeeded.
	 */
	public class UnZiper extends AsyncTask<String, Integer, String>{
		Activity activity;
		public ProgressDialog mProgressDialog;
		public WakeLock mWakeLock;
		
		public UnZiper(Activity activity){
			this.activity = activity;
			mProgressDialog = new ProgressDialog(activity);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage(activity
					.getResources().getString(R.string.please_wait));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					UnZiper.this.cancel(true);
				}
			});
		}
		@Override
		protected String doInBackground(String... params) {
			ZipInputStream zin;
			String path = params[0];
			
			try{
				File unzipPath = new File(path);
				if(!unzipPath.isDirectory())unzipPath.mkdirs();
				zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
				try{
					byte[] buffer = new byte[1024];
					int size;
					// Counts bytes written across all entries, not per entry; each chunk publishes
					// the running sum.
					int total = 0;
					ZipEntry ze;
					while((ze = zin.getNextEntry())!=null){
						// Entry names are appended to the folder without a separator, so the
						// folder string must end with one; otherwise every entry resolves beside
						// the folder and isInsideFolder skips it.
						String entryPath = path + ze.getName();
						File unzipFile = new File(entryPath);
						// Entries whose names climb out of the folder, such as ../x, are logged
						// and skipped without writing anything.
						if(!isInsideFolder(path, unzipFile)){
							Log.e("Zip", "Skipped entry outside target folder:"+ze.getName());
							zin.closeEntry();
							continue;
						}
						// Directory entries only create the folder; the files inside them come as
						// separate entries.
						if(ze.isDirectory()){
							unzipFile.mkdirs();
							continue;
						}
						
						if(!unzipFile.getParentFile().exists()){
							unzipFile.getParentFile().mkdirs();
						}
						FileOutputStream fout = new FileOutputStream(entryPath);
						
						try{
							while((size=zin.read(buffer))!=-1){
								fout.write(buffer,0,size);
								total+=size;
								this.publishProgress(total);
							}
							zin.closeEntry();
						}finally{
							fout.close();
						}
						
					}
				}finally{
					zin.close();
				}
			}catch(Exception e){
				// Any failure, including a missing zip, returns a non-null result that
				// forgetVersion acts on; entries written before the failure stay on disk.
				Log.e("Zip", "Unzip Exception:"+e.getMessage(),e);
				return e.toString();
			}
			
			return null;
		}
		
		/**
		 * After a failed unzip the downloaded version is not installed: it is forgotten, so the
		 * next start offers the update again.
		 */
		protected void forgetVersion(String result){
			if(result!=null)
				activity.getSharedPreferences("dbVersion", Context.MODE_PRIVATE).edit().remove("version").commit();
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
			PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			// A partial lock keeps the CPU running but lets the screen turn off, unlike the
			// download's screen lock.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, 
					getClass().getName());
			mWakeLock.acquire();
			
			mProgressDialog.show();
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			
			mWakeLock.release();
			mProgressDialog.dismiss();
			// The downloaded zip is removed whether or not unpacking succeeded.
			zipFile.delete();
			forgetVersion(result);

			Intent intent = new Intent();
			intent.setClass(activity, MainActivity.class);
			activity.startActivityForResult(intent, 0);
			activity.overridePendingTransition(R.anim.activity_in, 0);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values){
			super.onProgressUpdate(values);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setProgress(values[0]);
		}
	}

}
