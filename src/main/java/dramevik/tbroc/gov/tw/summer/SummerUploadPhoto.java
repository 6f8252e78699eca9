/*
 * Lets the user pick a photo, then sends it together with their Facebook profile data to an upload
 * service. onCreateView reads the "select" argument to choose the header image and resets the
 * picked-photo state. Tapping the photo starts an image picker that writes to tempFile. Another
 * class must then call the static setImage, which loads that file and sets hasPhoto. Tapping
 * upload requires hasPhoto, opens a Facebook session, requests the user's profile, and then runs
 * Summer_Link, which hands the file and profile values to UploadFile. The reply code decides which
 * dialog is shown and whether the screen pops back.
 */
package dramevik.tbroc.gov.tw.summer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;

import zenlero.tbroc.gov.tw.R;
import zenlero.tbroc.gov.tw.Screen;

public class SummerUploadPhoto extends Fragment implements View.OnClickListener
{
	private Bundle bundle;
	/**
	 * The static photo, tempFile and hasPhoto fields let setImage be called without an instance.
	 * They hold whatever the most recent findviews assigned.
	 */
	private static ImageView photo;
	/**
	 * Index into pic_id taken from the arguments. It is also sent to the server as text by
	 * Summer_Link.
	 */
	private int select = 0;
	private static File tempFile;
	private static Boolean hasPhoto = false ;
	ProgressDialog progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.summer_uploadphoto, null);

		// onCreateView must receive arguments, because findviews calls getInt on this bundle
		// without a null check.
		bundle = this.getArguments();
		
		findviews(view);

		return view;
	}

	private void findviews(View view)
	{
		Button back = (Button) view.findViewById(R.id.back);
		back.getLayoutParams().width = Screen.scaled(64);
		back.getLayoutParams().height = Screen.scaled(64);
		back.setOnClickListener(this);
		
		ImageView background = (ImageView) view.findViewById(R.id.background);
		background.getLayoutParams().width = Screen.scaled(640);
		background.getLayoutParams().height = Screen.scaled(1136);
		
		ImageView title = (ImageView) view.findViewById(R.id.logo);
		title.getLayoutParams().width = Screen.scaled(420);
		title.getLayoutParams().height = Screen.scaled(300);
		
		// Entry 0 is a placeholder, so an index matches the number in the drawable name, for
		// example select 3 gives people_3. Any select outside 0 to 20 throws
		// ArrayIndexOutOfBoundsException.
		int[] pic_id = {	0,
				R.drawable.people_1,R.drawable.people_2,R.drawable.people_3,R.drawable.people_4,R.drawable.people_5,
				R.drawable.people_6,R.drawable.people_7,R.drawable.people_8,R.drawable.people_9,R.drawable.people_10,
				R.drawable.people_11,R.drawable.people_12,R.drawable.people_13,R.drawable.people_14,R.drawable.people_15,
				R.drawable.people_16,R.drawable.people_17,R.drawable.people_18,R.drawable.people_19,R.drawable.people_20};
		// Bundle.getInt returns 0 when the key is missing, which picks the placeholder entry 0.
		select = bundle.getInt("select");
		Log.i("e01", "selece = "+ select);
		title.setImageResource(pic_id[select]);
		
		photo = (ImageView) view.findViewById(R.id.photo);
		((LinearLayout.LayoutParams)photo.getLayoutParams()).width = Screen.scaled(490);
		((LinearLayout.LayoutParams)photo.getLayoutParams()).height = Screen.scaled(490);
		photo.setLayoutParams(photo.getLayoutParams());
		photo.setOnClickListener(this);
		// Each new view starts with no photo, so upload is refused until setImage runs again.
		hasPhoto = false;
		
		// Fixed path on external storage. The picker is asked to write here, and both setImage and
		// the upload read it back.
		tempFile = new File(Environment.getExternalStorageDirectory(), "summer235.jpg");
		
		TextView sp1 = (TextView) view.findViewById(R.id.sp1);
		((LinearLayout.LayoutParams)sp1.getLayoutParams()).width = Screen.scaled(80);
		((LinearLayout.LayoutParams)sp1.getLayoutParams()).height = Screen.scaled(100);
		sp1.setLayoutParams(sp1.getLayoutParams());
		
		TextView sp2 = (TextView) view.findViewById(R.id.sp2);
		((LinearLayout.LayoutParams)sp2.getLayoutParams()).width = Screen.scaled(0);
		((LinearLayout.LayoutParams)sp2.getLayoutParams()).height = Screen.scaled(150);
		sp2.setLayoutParams(sp2.getLayoutParams());
		
		Button upload = (Button) view.findViewById(R.id.upload);
		((LinearLayout.LayoutParams)upload.getLayoutParams()).width = Screen.scaled(210);
		((LinearLayout.LayoutParams)upload.getLayoutParams()).height = Screen.scaled(70);
		upload.setLayoutParams(upload.getLayoutParams());
		upload.setOnClickListener(this);
		
		Button cancle = (Button) view.findViewById(R.id.cancle);
		((LinearLayout.LayoutParams)cancle.getLayoutParams()).width = Screen.scaled(210);
		((LinearLayout.LayoutParams)cancle.getLayoutParams()).height = Screen.scaled(70);
		cancle.setLayoutParams(cancle.getLayoutParams());
		cancle.setOnClickListener(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onClick(View v)
	{
		Intent intent;
		
		switch(v.getId())
		{
			case R.id.back:
			case R.id.cancle:
				// Back and cancel pop one entry from the child fragment manager of the fragment in
				// R.id.tabcontent, which is the manager that holds this screen's entry.
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				Fragment fragment = fragmentManager.findFragmentById(R.id.tabcontent);
				FragmentManager subfm = fragment.getChildFragmentManager();
				subfm.popBackStack();
				break;
				
			case R.id.photo:
				// Asks the picker for a square (1:1) crop saved as JPEG into tempFile. Honouring
				// these extras is up to the app that answers the intent.
				intent = new Intent();
				intent.setType("image/*");  
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);

				intent.putExtra("output", Uri.fromFile(tempFile));
				intent.putExtra("outputFormat", "JPEG");
				// The request is started on the activity, so the result is delivered to the
				// activity's onActivityResult, not to this fragment's.
				getActivity().startActivityForResult(Intent.createChooser(intent, "選擇圖片"), 235);
				
				break;
			
			case R.id.upload:
				getFBId();
				break;
		}
	}
	
	private void getFBId()
	{
		// hasPhoto is true only after setImage, so no login is attempted without a picked image.
		if(hasPhoto)	//	Already choose a photo
		{
			ArrayList<String> permissions = new ArrayList<String>();
			permissions.add("email");
			permissions.add("id");
			permissions.add("picture");
			permissions.add("name");
			
			// The true argument allows the login screen to appear. The callback may fire several
			// times as the session changes state, and each call with a non-empty token sends a new
			// profile request.
			Session.openActiveSession(getActivity(), true, new Session.StatusCallback()
			{
				@Override
				public void call(Session session, SessionState state, Exception exception)
				{
					Log.i("e01", "state = "+state+" ,exception = "+exception);
					
					if (session.getAccessToken().length() > 0)
					{
						final Request request = Request.newMeRequest(session, new Request.GraphUserCallback()
						{
							@Override
							public void onCompleted(GraphUser user, Response response)
							{
								Log.i("e01", "response.getGraphObject() = " + response.getRequest() + " , response.getError() = " + response.getError());
								
								// A null user means the profile request failed, and nothing is
								// uploaded.
								if (user != null)
								{
									String id = "", name = "", email = "", imageUrl = "";
									id = user.getId();		//	Get user's ID
									name = user.getName();	//	Get user's name
									try
									{
										// Encodes the name as a URL form value in UTF-8, so for
										// example "Ann Lee" becomes "Ann+Lee". The ID, email and
										// image URL are sent unencoded.
										name = URLEncoder.encode(name,"UTF-8");
										// Throws JSONException when the profile has no email, for
										// example when that permission was not granted. The catch
										// then skips the upload.
										email = user.getInnerJSONObject().getString("email");
										imageUrl = user.getInnerJSONObject().getJSONObject("picture").getJSONObject("data").getString("url");
										
										Log.i("e01", "id = "+id+" , name = "+name+" ,email = "+email+" ,imageUrl = "+imageUrl);
										// The order name, email, imageUrl, id must match the
										// params[0] to params[3] order that doInBackground passes
										// to UploadFile.Upload.
										new Summer_Link().execute(name,email,imageUrl,id);
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}
									catch (UnsupportedEncodingException e)
									{
										e.printStackTrace();
									}
								}
							}
						});
						Bundle params = new Bundle();
						// Without this field list the inner JSON would not be required to contain
						// email or picture, which the callback reads.
						params.putString("fields", "id,name,picture,email");
						request.setParameters(params);
						RequestAsyncTask task = new RequestAsyncTask(request);
						task.execute();
					}
				}
			});
		}
		else	//	Don't choose any photo
			returnMessage(getString(R.string.summer235_choose_photo));
 	}
	
	/**
	 * After the user confirms, pops the child back stack up to and including the
	 * "SummerSolsticeFragment" entry. This undoes every transaction made since
	 * SummerSolsticeFragment opened its body screen.
	 */
	private void returnMessage_back(String msg)
	{
		AlertDialog.Builder errBuilder = new AlertDialog.Builder(getActivity());
		errBuilder.setMessage(msg).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				Fragment fragment = fragmentManager.findFragmentById(R.id.tabcontent);
				FragmentManager subfm = fragment.getChildFragmentManager();
				subfm.popBackStack("SummerSolsticeFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}).show();
	}
	/**
	 * Informational only. The confirm button just closes the dialog and the screen stays.
	 */
	private void returnMessage(String msg)
	{
		AlertDialog.Builder errBuilder = new AlertDialog.Builder(getActivity());
		errBuilder.setMessage(msg).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only logs, because the picker result goes to the activity (see the photo case in
		// onClick).
		Log.i("e01", "resultCode Fragment = " + resultCode);

	}
	/**
	 * Precondition: findviews must have run so that photo and tempFile are set, otherwise this
	 * throws NullPointerException. Setting hasPhoto here is what unlocks upload.
	 */
	public static void setImage()
	{
		photo.setImageDrawable(Drawable.createFromPath(tempFile.getAbsolutePath()));
		hasPhoto = true;
	}
	
	class Summer_Link extends AsyncTask<String, Integer, String>
	{
		ProgressDialog progress;

		public Summer_Link()
		{
			progress = new ProgressDialog(getActivity());
			progress.setCancelable(false);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage(getString(R.string.loading));
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Runs on a worker thread. The URL comes from a string resource and the file from
			// tempFile, and the upload is sent under the name "summer235.JPEG".
			UploadFile uploadfile = new UploadFile();
			String urlString = getString(R.string.summer235_upload_path);
			String srcPath = tempFile.getAbsolutePath();
			
			// Arguments after the file name are select as text, then the four profile values in
			// the order they were passed to execute.
			String resultjson = uploadfile.Upload(urlString, srcPath, "summer235.JPEG",String.valueOf(select),params[0],params[1],params[2],params[3]);
			Log.i("e01", "result = " + resultjson);
			
			return resultjson;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progress.show();
		}
		
		@Override
		protected void onPostExecute(String resultjson)
		{
			super.onPostExecute(resultjson);
			
			// An empty reply is treated as failure and shows only a toast.
			if(resultjson.equals(""))
				Toast.makeText(getActivity(), R.string.cant_find_traffic_data, Toast.LENGTH_SHORT).show();
			else
			{
				// Replies "1" and "3" show a message and then return past SummerSolsticeFragment.
				// Reply "2" shows a message and stays. Any other non-empty reply shows nothing.
				if(resultjson.equals("1"))
					returnMessage_back(getString(R.string.summer235_return_1));
				else if(resultjson.equals("2"))
					returnMessage(getString(R.string.summer235_return_2));
				else if(resultjson.equals("3"))
					returnMessage_back(getString(R.string.summer235_return_3));
			}
				
			// Dismissed on every path, including when no message was shown.
			progress.dismiss();
		}
	}
}
