/*
 * Wraps one checkbox row with a name label. The row is built in the constructor rather than on
 * demand. It exposes its checked state and a name fragment for building a selection string.
 */
package dramevik.tbroc.gov.tw.listitem;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlero.tbroc.gov.tw.R;
import zenlero.tbroc.gov.tw.Screen;

public class ListCheckBoxItem
{
	String name;
	View view;
	CheckBox checkbox;
	
	public ListCheckBoxItem(LayoutInflater inflater,String _name)
	{
		name=_name;
		view = inflater.inflate(R.layout.advanced_city_selection_cell,null);
		checkbox=(CheckBox)view.findViewById(R.id.checkbox);
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)checkbox.getLayoutParams();
		params.width=params.height=Screen.scaled(76);
		params.setMargins(Screen.scaled(50), Screen.scaled(22), Screen.scaled(50), Screen.scaled(22));
		TextView tv=(TextView)view.findViewById(R.id.text);
		tv.setText(_name);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(60));
	}
	
	public View getView()
	{
		return view;
	}
	
	public boolean isChecked()
	{
		return checkbox.isChecked();
	}
	
	public void setChecked(boolean bool)
	{
		checkbox.setChecked(bool);
	}
	
	public String getItemName()
	{
		// A checked row yields its name plus a trailing comma and an unchecked row an empty
		// string. For rows A, B and C with only A and C checked, joining the results gives "A,C,".
		return (checkbox.isChecked())?name+",":"";	
	}
}
