package dramevik.tbroc.gov.tw.listitem;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of one month's timeline: one block per page, each as wide as the pager. The blocks keep
 * their views, so a page that comes back shows the same view again.
 */
public class TimeLinePagerAdapter extends PagerAdapter
{
	LayoutInflater inflater;
	ArrayList<TimeLineItemInterface> items;
	/**
	 * 1 to 12, handed to each block for its month badge.
	 */
	int month;
	
	/**
	 * The blocks already carry the click listener given to them, so _click is not set again here.
	 */
	public TimeLinePagerAdapter(LayoutInflater _inflater,ArrayList<TimeLineItemInterface> _items,int _month,View.OnClickListener _click)
	{
		inflater=_inflater;
		items=_items;
		month=_month;
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view=items.get(position).getView(inflater,position,container,month);
		container.addView(view);
		return view;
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
