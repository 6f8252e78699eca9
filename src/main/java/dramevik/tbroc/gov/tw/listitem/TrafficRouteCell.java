/*
 * Builds one route row with a text label and a fixed-size icon from a drawable resource. The row
 * is inflated on the first getView call and the same view is returned afterwards.
 */
package dramevik.tbroc.gov.tw.listitem;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zenlero.tbroc.gov.tw.R;
import zenlero.tbroc.gov.tw.Screen;

public class TrafficRouteCell
{
	View view;
	String text;
	int resId;
	
	public TrafficRouteCell(String _text,int _resId)
	{
		text=_text;
		resId=_resId;
	}
	
	public View getView(LayoutInflater inflater,ViewGroup container)
	{
		if (view==null)
		{
			// container is ignored and the layout is inflated without a parent. The root's layout
			// attributes from the XML are therefore dropped, and the parent it is added to
			// supplies them.
			view=inflater.inflate(R.layout.traffic_route_cell,null);
			TextView tv=(TextView)view.findViewById(R.id.text);
			tv.setText(text);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,Screen.scaled(40));
			ImageView iv=(ImageView)view.findViewById(R.id.icon);
			iv.getLayoutParams().width=Screen.scaled(124);
			iv.getLayoutParams().height=Screen.scaled(164);
			iv.setPadding(Screen.scaled(20),Screen.scaled(40),Screen.scaled(20),Screen.scaled(40));
			iv.setImageResource(resId);
		}
		return view;
	}
}
