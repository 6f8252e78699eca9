/*
 * Lets the user pick a nature, a type and an area, and reports each change to handler. The
 * starting indices come from the "nature", "type" and "area" arguments. A ViewPager of seven heart
 * images picks the type, and two SeekBars pick nature and area by snapping their progress to fixed
 * steps. Each change posts a message whose what, arg1 and arg2 are the nature, type and area
 * indices, and rewrites the title from the matching string arrays. onStart reports a "Condition"
 * screen to Google Analytics; as in the other fragments, the view is inflated once and reused.
 */
package zenlero.tbroc.gov.tw;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class ConditionFragment extends Fragment {
	View view;
	Bundle bundle;
	String[] areas, types, natures;
	String titleFormat = "[ %s + %s + %s ]";
	ImageView conditionSplit,left_icon;
	ViewPager typePager;
	SeekBar areaBar, natureBar;
	Button nav_icon;
	TextView navTitle;
	
	/**
	 * Must be set before the user touches the pager or a bar, since every change posts to it.
	 */
	public Handler handler;
	
	/**
	 * These initial values are overwritten in onCreateView by the arguments; a missing key gives
	 * 0. Each index must stay within its string array or the title format throws.
	 */
	int selectType = 0,
		selectArea = 5,
		selectNature = 2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view == null ){
			bundle = getArguments();
			selectType = bundle.getInt("type");
			selectArea = bundle.getInt("area");
			selectNature = bundle.getInt("nature");
			areas = getResources().getStringArray(R.array.areas);
			types = getResources().getStringArray(R.array.types);
			natures = getResources().getStringArray(R.array.natures);
			view = inflater.inflate(R.layout.sql_conditions_fragment, null);
			left_icon = (ImageView)view.findViewById(R.id.nav_back);
			ViewGroup.LayoutParams params = left_icon.getLayoutParams();
			params.width = Screen.scaled(88);
			params.height = Screen.scaled(102);
			
			nav_icon = (Button)view.findViewById(R.id.nav_icon);
			params = nav_icon.getLayoutParams();
			params.width = Screen.scaled(120);
			params.height = Screen.scaled(100);
			
			navTitle = (TextView)view.findViewById(R.id.nav_title);
			navTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX ,Screen.scaled(30));
			navTitle.setPadding(Screen.scaled(32), 0, 0, 0);
			navTitle.setText(String.format(titleFormat, natures[selectNature],types[selectType], areas[selectArea]));
			
			
			conditionSplit = (ImageView) view.findViewById(R.id.condition_split);
			params = conditionSplit.getLayoutParams();
			params.width = Screen.scaled(640);
			params.height = Screen.scaled(94);
			/**Type pager**/
			typePager = (ViewPager) view.findViewById(R.id.type_pager);
			params = typePager.getLayoutParams();
			params.height = Screen.scaled(400);
			
			typePager.setOffscreenPageLimit(2);
			// A negative margin: for example, a width of 1080 and Screen.scaled(400) of 600 give a
			// margin of -480, so neighbouring pages are drawn that much closer.
			typePager.setPageMargin(Screen.scaled(400) - Screen.getWidth());
			typePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					// This fires for each scroll state change (dragging, settling, idle), so one
					// swipe can post several messages carrying the same indices.
					selectType = typePager.getCurrentItem();
					handler.obtainMessage(selectNature, selectType, selectArea).sendToTarget();
					navTitle.setText(String.format(titleFormat, natures[selectNature], types[selectType], areas[selectArea]));
				}
			});
			TypePagerAdapter adapter = new TypePagerAdapter();
			typePager.setAdapter(adapter);
			// Called after setAdapter, because ViewPager ignores setCurrentItem while it has no
			// adapter.
			typePager.setCurrentItem(selectType);
			/**Nature condition**/
			natureBar = (SeekBar) view.findViewById(R.id.nature_seekbar);
			params = natureBar.getLayoutParams();
			params.height = Screen.scaled(180);
			natureBar.setPadding( Screen.scaled(15), Screen.scaled(50), Screen.scaled(25), 0);

			// Each nature step is 500 progress units, so index 2 starts the bar at 1000.
			natureBar.setProgress(selectNature*500);
			natureBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Rounds to the nearest multiple of 500, with ties going up: 800 gives 3
					// quarter-steps, then 3/2 + 3%2 = 2, so 1000; 700 gives 2, then 1, so 500. The
					// snapped setProgress fires onProgressChanged again when the value changes,
					// which posts one more message with the same index.
					int progress = seekBar.getProgress()/250;
					if(progress == 0)seekBar.setProgress(0);
					else seekBar.setProgress((progress/2+progress%2)*500);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Uses the same mapping as the snap, so the index matches where the thumb will
					// settle: 800 maps to 3 and then to index 2.
					progress = progress/250;
					if(progress == 0)selectNature = 0;
					else selectNature = (progress/2+progress%2);
					handler.obtainMessage(selectNature, selectType, selectArea).sendToTarget();
					navTitle.setText(String.format(titleFormat, natures[selectNature], types[selectType], areas[selectArea]));
				}
			});
			
			/**Area condition**/
			areaBar = (SeekBar) view.findViewById(R.id.area_seekbar);
			params = areaBar.getLayoutParams();
			params.height = Screen.scaled(182);
			areaBar.setPadding( Screen.scaled(15), Screen.scaled(50), Screen.scaled(25), 0);
			// Each area step is 200 progress units, so index 5 starts the bar at 1000.
			areaBar.setProgress(selectArea*200);
			areaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Rounds to the nearest multiple of 200: 350 gives 3 half-steps, then 3/2 +
					// 3%2 = 2, so 400; values from 100 to 299 snap to 200.
					int progress = seekBar.getProgress()/100;
					if(progress == 0)seekBar.setProgress(0);
					else seekBar.setProgress((progress/2+progress%2)*200);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					progress = progress/100;
					if(progress == 0)selectArea = 0;
					else selectArea = (progress/2+progress%2);
					handler.obtainMessage(selectNature, selectType, selectArea).sendToTarget();
					navTitle.setText(String.format(titleFormat, natures[selectNature], types[selectType], areas[selectArea]));
				}
			});
		}else{
			ViewGroup vg = (ViewGroup)view.getParent();
            if(vg != null){
                vg.removeView(view);
            }
		}
		return view;
	}
	
	
	
	
	
	/**
	 * Builds one ImageView per drawable up front and reuses it. instantiateItem adds the stored
	 * view and returns it as its own key, which isViewFromObject checks by identity, and
	 * destroyItem removes it so it can be added again later. Page position becomes selectType,
	 * which indexes types.
	 */
	class TypePagerAdapter extends PagerAdapter{
		int[] typesRes = 	 {R.drawable.heart_all, R.drawable.heart_1,
							  R.drawable.heart_2, R.drawable.heart_3,
							  R.drawable.heart_4, R.drawable.heart_5,
							  R.drawable.heart_6};
		ArrayList<ImageView> pages;
		public TypePagerAdapter(){
			pages = new ArrayList<ImageView>();
			for(int res : typesRes){
				ImageView image = new ImageView(getActivity());
				image.setImageResource(res);
				pages.add(image);
			}
			
		}
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = pages.get(position);
			container.addView(img);
			return img;
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity());
		// The local dispatch period is given in seconds, so hits are batched and sent every 30
		// minutes.
		analytics.setLocalDispatchPeriod(30 * 60);
		Tracker tracker = analytics.newTracker(getString(R.string.ga_trackingId));
		/**Enable automatic exception tracking*/
		tracker.enableExceptionReporting(true); 
		/**Enable automatic advertising identifier collection.*/
		tracker.enableAdvertisingIdCollection(true);
		/**Enable automatic activity tracking for your app.*/
		tracker.enableAutoActivityTracking(true);
		tracker.setScreenName("Condition");
		
		// The hit has no category or action; the screen name set on the tracker is sent along with
		// it.
		tracker.send(new HitBuilders.EventBuilder().build());
	}
	@Override
	public void onStop() {
		super.onStop();
	
	}
}
