/*
 * Builds a timeline row holding a ViewPager whose pages come from a TimeLinePagerAdapter over the
 * given items, month and click listener. Every getView call inflates a new row and adapter.
 */
package dramevik.tbroc.gov.tw.listitem;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import zenlero.tbroc.gov.tw.R;
import zenlero.tbroc.gov.tw.Screen;

public class TimeLineItem implements TimeLineItemInterface
{
	ArrayList<TimeLineItemInterface> items;
	ViewPager pager;
	View.OnClickListener click;
	
	public TimeLineItem(ArrayList<TimeLineItemInterface> _items,View.OnClickListener onclick)
	{
		// The list is kept by reference, so later edits to it are seen by adapters built
		// afterwards.
		items=_items;
		click=onclick;
	}

	public View getView(LayoutInflater inflater,int i,ViewGroup container, int month)
	{
		View v=inflater.inflate(R.layout.timeline_cell,container,false);
		pager=(ViewPager)v.findViewById(R.id.act_pager);
		pager.getLayoutParams().height=Screen.scaled(340);
		pager.getLayoutParams().width=Screen.scaled(640);
		TimeLinePagerAdapter adapter=new TimeLinePagerAdapter(inflater,items,month,click);
		pager.setAdapter(adapter);
		return v;
	}
}
