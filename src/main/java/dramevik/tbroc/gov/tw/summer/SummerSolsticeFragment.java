/*
 * Shows a menu screen whose four link buttons open web addresses, and whose body button slides in
 * a SummerRDLineFragment. The addresses are not built in: onCreateView lays out the views and then
 * starts the nested Summer_Link task, which downloads a JSON text on a worker thread. Back on the
 * UI thread it copies the found values into the menu fields. onClick reads those fields, so any
 * click before the download finishes, or after it fails, finds null and shows a toast instead of
 * opening a link.
 */
package dramevik.tbroc.gov.tw.summer;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import zenlero.tbroc.gov.tw.R;
import zenlero.tbroc.gov.tw.Screen;

public class SummerSolsticeFragment extends Fragment implements View.OnClickListener
{
	/**
	 * These start as null and are filled only by Summer_Link.onPostExecute. menuA2 to menuA5 are
	 * the addresses for the reports, luck, link and note buttons. menuB1 and menuB2 are forwarded
	 * to SummerRDLineFragment as arguments under the same key names.
	 */
	private String menuA1,menuA2,menuA3,menuA4,menuA5,menuB1,menuB2;
	private Button link,luck,reports,note;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.summer_solstice_fragment, null);
		// Must run before returning the view, because it also wires the click listeners and starts
		// the download that fills the menu fields.
		findviews(view);
		return view;
	}
	
	void findviews(View view)
	{
		TextView back = (TextView) view.findViewById(R.id.back);
		((LinearLayout.LayoutParams)back.getLayoutParams()).width = Screen.scaled(64);
		((LinearLayout.LayoutParams)back.getLayoutParams()).height = Screen.scaled(64);
		// Passing the same params object back through setLayoutParams asks the view to lay itself
		// out again with the new width and height.
		back.setLayoutParams(back.getLayoutParams());
		
		ImageView background = (ImageView) view.findViewById(R.id.background);
		background.getLayoutParams().width = Screen.scaled(640);
		background.getLayoutParams().height = Screen.scaled(1136);
		
		ImageView title = (ImageView) view.findViewById(R.id.title);
		((LinearLayout.LayoutParams)title.getLayoutParams()).width = Screen.scaled(583);
		((LinearLayout.LayoutParams)title.getLayoutParams()).height = Screen.scaled(255);
		title.setLayoutParams(title.getLayoutParams());
		title.setBackgroundResource(R.drawable.index_logo_en);
		
		ImageView content = (ImageView) view.findViewById(R.id.content);
		((LinearLayout.LayoutParams)content.getLayoutParams()).width = Screen.scaled(365);
		((LinearLayout.LayoutParams)content.getLayoutParams()).height = Screen.scaled(120);
		content.setLayoutParams(content.getLayoutParams());
		
		TextView sp1 = (TextView) view.findViewById(R.id.sp1);
		((LinearLayout.LayoutParams)sp1.getLayoutParams()).width = Screen.scaled(10);
		((LinearLayout.LayoutParams)sp1.getLayoutParams()).height = Screen.scaled(30);
		sp1.setLayoutParams(sp1.getLayoutParams());
		
		TextView sp2 = (TextView) view.findViewById(R.id.sp2);
		((LinearLayout.LayoutParams)sp2.getLayoutParams()).width = Screen.scaled(60);
		((LinearLayout.LayoutParams)sp2.getLayoutParams()).height = Screen.scaled(5);
		sp2.setLayoutParams(sp2.getLayoutParams());
		
		TextView sp3 = (TextView) view.findViewById(R.id.sp3);
		((LinearLayout.LayoutParams)sp3.getLayoutParams()).width = Screen.scaled(30);
		((LinearLayout.LayoutParams)sp3.getLayoutParams()).height = Screen.scaled(5);
		sp3.setLayoutParams(sp3.getLayoutParams());
		
		TextView sp4 = (TextView) view.findViewById(R.id.sp4);
		((LinearLayout.LayoutParams)sp4.getLayoutParams()).width = Screen.scaled(30);
		((LinearLayout.LayoutParams)sp4.getLayoutParams()).height = Screen.scaled(10);
		sp4.setLayoutParams(sp4.getLayoutParams());
		
		Button body = (Button) view.findViewById(R.id.body);
		((LinearLayout.LayoutParams)body.getLayoutParams()).width = Screen.scaled(143);
		((LinearLayout.LayoutParams)body.getLayoutParams()).height = Screen.scaled(255);
		body.setLayoutParams(body.getLayoutParams());
		// The body button is handled in onClick by swapping in a child fragment, not by opening a
		// URL.
		body.setOnClickListener(this);
	
		
		TextView sp5 = (TextView) view.findViewById(R.id.sp5);
		((LinearLayout.LayoutParams)sp5.getLayoutParams()).width = Screen.scaled(30);
		((LinearLayout.LayoutParams)sp5.getLayoutParams()).height = Screen.scaled(50);
		sp5.setLayoutParams(sp5.getLayoutParams());
		
		TextView sp6 = (TextView) view.findViewById(R.id.sp6);
		((LinearLayout.LayoutParams)sp6.getLayoutParams()).width = Screen.scaled(60);
		((LinearLayout.LayoutParams)sp6.getLayoutParams()).height = Screen.scaled(10);
		sp6.setLayoutParams(sp6.getLayoutParams());
		link = (Button) view.findViewById(R.id.link);
		((LinearLayout.LayoutParams)link.getLayoutParams()).width = Screen.scaled(86);
		((LinearLayout.LayoutParams)link.getLayoutParams()).height = Screen.scaled(96);
		link.setLayoutParams(link.getLayoutParams());
		link.setOnClickListener(this);
		
		TextView sp7 = (TextView) view.findViewById(R.id.sp7);
		((LinearLayout.LayoutParams)sp7.getLayoutParams()).width = Screen.scaled(60);
		((LinearLayout.LayoutParams)sp7.getLayoutParams()).height = Screen.scaled(10);
		sp7.setLayoutParams(sp7.getLayoutParams());
		
		luck = (Button) view.findViewById(R.id.luck);
		((LinearLayout.LayoutParams)luck.getLayoutParams()).width = Screen.scaled(86);
		((LinearLayout.LayoutParams)luck.getLayoutParams()).height = Screen.scaled(96);
		luck.setLayoutParams(luck.getLayoutParams());
		luck.setOnClickListener(this);
		
		TextView sp8 = (TextView) view.findViewById(R.id.sp8);
		((LinearLayout.LayoutParams)sp8.getLayoutParams()).width = Screen.scaled(60);
		((LinearLayout.LayoutParams)sp8.getLayoutParams()).height = Screen.scaled(10);
		sp8.setLayoutParams(sp8.getLayoutParams());
		
		reports = (Button) view.findViewById(R.id.reports);
		((LinearLayout.LayoutParams)reports.getLayoutParams()).width = Screen.scaled(86);
		((LinearLayout.LayoutParams)reports.getLayoutParams()).height = Screen.scaled(96);
		reports.setLayoutParams(reports.getLayoutParams());
		reports.setOnClickListener(this);
	
		
		TextView sp9 = (TextView) view.findViewById(R.id.sp9);
		((LinearLayout.LayoutParams)sp9.getLayoutParams()).width = Screen.scaled(60);
		((LinearLayout.LayoutParams)sp9.getLayoutParams()).height = Screen.scaled(10);
		sp9.setLayoutParams(sp9.getLayoutParams());
			
		note = (Button) view.findViewById(R.id.note);
		((LinearLayout.LayoutParams)note.getLayoutParams()).width = Screen.scaled(86);
		((LinearLayout.LayoutParams)note.getLayoutParams()).height = Screen.scaled(96);
		note.setLayoutParams(note.getLayoutParams());
		note.setOnClickListener(this);
			
		// The Summer_Link constructor calls getActivity() and getString(), so it must be created
		// while the fragment is attached, as it is here during onCreateView. Each new view starts
		// a fresh download that overwrites the fields.
		new Summer_Link().execute("");
	}

	@Override
	public void onClick(View v)
	{
		Uri uri;
		switch(v.getId())
		{
		case R.id.reports:
			// A null field means no address has arrived yet, and OpenUrl turns that into a toast.
			// Uri.parse is never handed null.
			uri = (menuA2 == null) ? null : Uri.parse(menuA2);
			OpenUrl(uri);
			break;
			
		case R.id.luck:
			uri = (menuA3 == null) ? null : Uri.parse(menuA3);
			OpenUrl(uri);
			break;
			
		case R.id.link:
			uri = (menuA4 == null) ? null : Uri.parse(menuA4);
			OpenUrl(uri);
			break;
			
		case R.id.note:
			uri = (menuA5 == null) ? null : Uri.parse(menuA5);
			OpenUrl(uri);
			break;
			
		// SummerRDLineFragment receives menuB1 and menuB2 as they stand at click time, which may
		// still be null if the download has not finished.
		case R.id.body:
			Bundle bundle=new Bundle();
			SummerRDLineFragment frag=new SummerRDLineFragment();
			bundle.putString("menuB1", menuB1);
			bundle.putString("menuB2", menuB2);
			frag.setArguments(bundle);
			FragmentManager fm = getChildFragmentManager();
			// The transaction is named "SummerSolsticeFragment" on the back stack, and
			// SummerUploadPhoto pops back to that name inclusively. Because it is added to the
			// back stack, commit returns the id of the new back-stack entry, which is what gets
			// logged.
			int i = fm.beginTransaction().addToBackStack("SummerSolsticeFragment").setCustomAnimations(R.anim.right_in, R.anim.left_out,
					R.anim.left_in, R.anim.right_out)
					.replace(R.id.realcontent, frag, "SummerSolsticeFragment").commit();
			Log.i("e01", "i = " + i);
			break;
		}
	}
	
	private void OpenUrl(Uri uri)
	{
		// No link until the menu download brought one; it may have failed.
		if (uri == null)
		{
			Toast.makeText(getActivity(), R.string.cant_find_traffic_data, Toast.LENGTH_SHORT).show();
			return;
		}
		// ACTION_VIEW leaves it to the system to pick an app, such as a browser for an http
		// address.
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}
	
	// Downloads the menu links as JSON and stores them in the menu fields
	class Summer_Link extends AsyncTask<String, Integer, String>
	{
		/**
		 * This single address is the only source of the menu values.
		 */
		final String urlString = "https://menu.example/235_2015/235menu.txt";
		/**
		 * Created in the constructor and shown in onPreExecute. It cannot be cancelled, so it
		 * blocks the screen until onPostExecute dismisses it.
		 */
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
			// Stays empty when the download throws. onPostExecute treats an empty result as
			// failure.
			String line = "";
			try
			{
				URL url = new URL(urlString);
				StringBuilder builder = new StringBuilder();
				String str;
				BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
				try
				{
					while ((str = br.readLine()) != null)
					{
						// readLine drops line endings, so the lines are joined with no separator.
						// For example, the lines {"a": and "b"} become {"a":"b"}, which still
						// parses as JSON, but a value split across lines would lose its line
						// break.
						builder.append(str);
					}
					line = builder.toString();
				}
				finally
				{
					// Closes the stream even when reading fails partway. Any partial text is then
					// discarded, because line is assigned only after the loop completes.
					br.close();
				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return line;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// An empty result means the download failed or returned nothing. The fields keep their
			// earlier values, null on first load.
			if (result.equals(""))
				Toast.makeText(getActivity(), R.string.cant_find_traffic_data, Toast.LENGTH_SHORT).show();
			else
			{
				Log.i("JSON", result);
				try
				{
					JSONObject all = new JSONObject(result);
					// All values sit under the "235_tw" object. If that object is missing, or the
					// text is not valid JSON, a JSONException skips every assignment below.
					JSONObject results = all.getJSONObject("235_tw");

					// Each key is copied only when present, so a missing key leaves that field's
					// earlier value, null at first, untouched.
					if (results.has("menuA1"))
						menuA1 = results.getString("menuA1");
					
					if (results.has("menuA2"))
						menuA2 = results.getString("menuA2");
					
					if (results.has("menuA3"))
						menuA3 = results.getString("menuA3");
					
					if (results.has("menuA4"))
						menuA4 = results.getString("menuA4");
					
					if (results.has("menuA5"))
						menuA5 = results.getString("menuA5");
					
					if (results.has("menuB1"))
						menuB1 = results.getString("menuB1");
					
					if (results.has("menuB2"))
						menuB2 = results.getString("menuB2");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
			}
			// Runs on both the failure and success paths, so the blocking dialog always closes.
			progress.dismiss();
		}

	}
}
