package zenlero.tbroc.gov.tw;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.evtalix.imageloader.ImageLoader;

/**
 * Loads the ad feed, a JSON object {"ads":[{"image":"..","link":".."}]}, and shows its pictures
 * in a ViewPager that turns by itself. A tap on an ad opens its link in the browser.
 */
public class AdHandler
{
	/**
	 * The feed, shared by every instance. It stays null until a load succeeds, so a failed load
	 * is tried again by the next instance.
	 */
	static ArrayList<HashMap<String,String>> ads;
	/**
	 * Milliseconds between two page turns.
	 */
	static final int DELAY = 5000;
	
	ViewPager pager;
	AdPagerAdapter adapter;
	Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * Starts loading the feed unless an earlier instance already has it. The pages take their
	 * context from the pager, so _context is not kept.
	 */
	public AdHandler(Context _context,String url)
	{
		if (ads==null)
			new AdLoader().execute(url);
	}
	
	public AdHandler setAdapter(ViewPager _pager)
	{
		pager=_pager;
		adapter=new AdPagerAdapter();
		pager.setAdapter(adapter);
		return this;
	}
	
	/**
	 * Turns the pages every DELAY milliseconds while the pager is on screen.
	 */
	public void start()
	{
		pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
		{
			@Override
			public void onViewAttachedToWindow(View v)
			{
				handler.removeCallbacks(turn);
				handler.postDelayed(turn,DELAY);
			}
			
			@Override
			public void onViewDetachedFromWindow(View v)
			{
				handler.removeCallbacks(turn);
			}
		});
		if (pager.getWindowToken()!=null)
		{
			handler.removeCallbacks(turn);
			handler.postDelayed(turn,DELAY);
		}
	}
	
	/**
	 * Goes to the next ad, and from the last one back to the first.
	 */
	Runnable turn = new Runnable()
	{
		@Override
		public void run()
		{
			int count=adapter.getCount();
			if (count>1)
				pager.setCurrentItem((pager.getCurrentItem()+1)%count,true);
			handler.postDelayed(this,DELAY);
		}
	};
	
	/**
	 * One page per ad, each an ImageView built once and kept.
	 */
	class AdPagerAdapter extends PagerAdapter
	{
		ArrayList<HashMap<String,String>> list;
		ImageView[] views;
		
		AdPagerAdapter()
		{
			setList(ads);
		}
		
		void setList(ArrayList<HashMap<String,String>> _list)
		{
			list=_list;
			views=new ImageView[(list==null)?0:list.size()];
		}
		
		@Override
		public int getCount()
		{
			return views.length;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			if (views[position]==null)
			{
				final HashMap<String,String> ad=list.get(position);
				ImageView image=new ImageView(container.getContext());
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				// 0: nothing is shown while loading or when the picture fails.
				new ImageLoader(container.getContext(),0,image).execute(ad.get("image"));
				image.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String link=ad.get("link");
						if (link!=null&&link.length()>0)
							v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(link)));
					}
				});
				views[position]=image;
			}
			container.addView(views[position]);
			return views[position];
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View)object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view==object;
		}
	}
	
	/**
	 * Reads and parses the feed off the main thread. On any error it logs and returns null, and
	 * no ad is shown.
	 */
	class AdLoader extends AsyncTask<String, Integer, ArrayList<HashMap<String,String>>>
	{
		@Override
		protected ArrayList<HashMap<String,String>> doInBackground(String... params)
		{
			try
			{
				URL url=new URL(params[0]);
				BufferedReader br=new BufferedReader(new InputStreamReader(url.openStream(),"UTF-8"));
				StringBuilder sb=new StringBuilder();
				String line;
				while ((line=br.readLine())!=null)
					sb.append(line).append('\n');
				br.close();
				
				JSONArray array=new JSONObject(sb.toString()).getJSONArray("ads");
				ArrayList<HashMap<String,String>> result=new ArrayList<HashMap<String,String>>();
				for (int i=0;i<array.length();i++)
				{
					JSONObject obj=array.getJSONObject(i);
					HashMap<String,String> ad=new HashMap<String,String>();
					ad.put("image",obj.optString("image"));
					ad.put("link",obj.optString("link"));
					result.add(ad);
				}
				return result;
			}
			catch (IOException e)
			{
				Log.e("AdHandler","ad feed not loaded",e);
			}
			catch (JSONException e)
			{
				Log.e("AdHandler","ad feed not readable",e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String,String>> result)
		{
			if (result==null)
				return;
			ads=result;
			if (adapter!=null)
			{
				adapter.setList(ads);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
