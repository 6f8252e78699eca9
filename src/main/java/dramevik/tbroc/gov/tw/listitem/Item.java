/*
 * Contract for list rows: an adapter view type plus the view to show.
 */
package dramevik.tbroc.gov.tw.listitem;

import android.view.LayoutInflater;
import android.view.View;

public interface Item {
	public int getViewType();
	public View getView(LayoutInflater inflater, View convertView);
}
