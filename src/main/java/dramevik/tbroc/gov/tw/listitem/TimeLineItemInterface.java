/*
 * Common contract letting timeline rows and their blocks each build a view for a month.
 */
package dramevik.tbroc.gov.tw.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface TimeLineItemInterface
{
	public View getView(LayoutInflater inflater,int position,ViewGroup container,int month);
}
