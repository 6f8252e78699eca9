/*
 * Builds a detail row with a title from a string resource and a text value, both drawn at one text
 * size. A fresh view is inflated on every getView call, so setTextSize only affects views built
 * after it. textSize is 28 before scaling.
 */
package dramevik.tbroc.gov.tw.listitem;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlero.tbroc.gov.tw.R;
import zenlero.tbroc.gov.tw.Screen;

public class ListItem implements Item
{
	TextView detail_text;
	TextView detail_title;
	int title;
	String text;
	int textSize=28;
	
	public ListItem(int resId,String txt)
	{
		title=resId;
		// A null txt leaves text at its default null rather than replacing it.
		if (txt!=null)
			text=txt;
	}
	
	public int getViewType()
	{
		return DetailAdapter.RowType.LIST_ITEM.ordinal();
	}
	
	public View getView(LayoutInflater inflater, View convertView)
	{
		// convertView is ignored, and the detail_title and detail_text fields end up pointing at
		// the most recently built view.
		View view=inflater.inflate(R.layout.detail_cell,null);
		LinearLayout detail_cell_layout=(LinearLayout)view.findViewById(R.id.detail_cell_layout);
		detail_cell_layout.setPadding(Screen.scaled(12), Screen.scaled(2), Screen.scaled(12), Screen.scaled(2));
		detail_title=(TextView)view.findViewById(R.id.detail_cell_title);
		detail_title.setText(title);
		detail_title.setPadding(Screen.scaled(15), Screen.scaled(15), Screen.scaled(15), Screen.scaled(15));
		ViewGroup.LayoutParams params=detail_title.getLayoutParams();
		params.width=Screen.scaled(172);
		detail_text=(TextView)view.findViewById(R.id.detail_cell_description);
		detail_text.setText(text);
		detail_text.setPadding(Screen.scaled(15), Screen.scaled(15), Screen.scaled(15), Screen.scaled(15));
		params=detail_text.getLayoutParams();
		params.width=Screen.scaled(444);
		detail_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(textSize));
		detail_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(textSize));
		return view;
	}
	
	public void setTextSize(int size)
	{
		textSize=size;
	}
}
