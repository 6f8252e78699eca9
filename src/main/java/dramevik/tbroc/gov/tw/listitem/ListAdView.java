/*
 * Wraps a ViewPager row whose pages come from an AdHandler fed with the adurl string resource.
 * Both getView overloads share one cached view, so whichever runs first inflates the layout and
 * starts the handler, and this happens only once per instance. The scaled vertical padding is
 * reapplied on every call.
 */
package dramevik.tbroc.gov.tw.listitem;

import static zenlero.tbroc.gov.tw.Screen.scaled;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zenlero.tbroc.gov.tw.AdHandler;
import zenlero.tbroc.gov.tw.R;

public class ListAdView implements Item{

	View view;
	ViewPager adpager;
	int padding;
	
	public ListAdView(int padding) {
		this.padding = padding;
	}
	
	/**
	 * Inflates against the container without attaching it, so the parent's layout params apply;
	 * the other overload inflates with no parent.
	 */
	public View getView(LayoutInflater inflater, ViewGroup container) {
		if(view==null){
			view = inflater.inflate(R.layout.timeline_cell,container,false);
			
			adpager =(ViewPager)view.findViewById(R.id.act_pager);
			
			AdHandler handler = new AdHandler(inflater.getContext(),inflater.getContext().getString(R.string.adurl))
				.setAdapter(adpager);
			
			handler.start();
		}
		view.setPadding(0, scaled(padding), 0, scaled(padding));
		
		return view;
	}

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		if(view==null){
			view = inflater.inflate(R.layout.timeline_cell,null);
			
			adpager =(ViewPager)view.findViewById(R.id.act_pager);
			
			AdHandler handler = new AdHandler(inflater.getContext(),inflater.getContext().getString(R.string.adurl))
				.setAdapter(adpager);
			
			handler.start();
		}
		view.setPadding(0, scaled(padding), 0, scaled(padding));
		// Only this overload requests focus for the view, and it does so on every call.
		view.requestFocus();
		
		return view;
	}
}
