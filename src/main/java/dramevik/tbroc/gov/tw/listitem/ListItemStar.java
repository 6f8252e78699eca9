/*
 * Builds a detail row with a title from a string resource and a rating shown as up to five star
 * images. Each getView call inflates a new view. The star count, the dpi factor and textSize are
 * read at build time, and textSize sets both the title font and the star size.
 */
package dramevik.tbroc.gov.tw.listitem;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlero.tbroc.gov.tw.R;
import zenlero.tbroc.gov.tw.Screen;

public class ListItemStar implements Item
{
	TextView detail_text;
	TextView detail_title;
	ImageView[] stars;
	LinearLayout star_layout;
	int title;
	int star;
	int textSize=28;
	float dpi;
	
	public ListItemStar(int resId,int _star,float _dpi)
	{
		title=resId;
		star=_star;
		dpi=_dpi;
	}
	
	public int getViewType()
	{
		return DetailAdapter.RowType.LIST_ITEM.ordinal();
	}
	
	public View getView(LayoutInflater inflater, View convertView)
	{
		View view=inflater.inflate(R.layout.detail_cell_star,null);
		LinearLayout detail_cell_layout=(LinearLayout)view.findViewById(R.id.detail_cell_layout);
		detail_cell_layout.setPadding(Screen.scaled(12), Screen.scaled(2), Screen.scaled(12), Screen.scaled(2));
		detail_title=(TextView)view.findViewById(R.id.detail_cell_title);
		detail_title.setText(title);
		detail_title.setPadding(Screen.scaled(15), Screen.scaled(15), Screen.scaled(15), Screen.scaled(15));
		ViewGroup.LayoutParams params=detail_title.getLayoutParams();
		params.width=Screen.scaled(172);
		star_layout=(LinearLayout)view.findViewById(R.id.star_layout);
		params=star_layout.getLayoutParams();
		star_layout.setPadding(Screen.scaled(15), Screen.scaled(15), Screen.scaled(15), Screen.scaled(15));
		params.width=Screen.scaled(444);
		
		stars=new ImageView[5];
		stars[0]=(ImageView)view.findViewById(R.id.star1);
		stars[1]=(ImageView)view.findViewById(R.id.star2);
		stars[2]=(ImageView)view.findViewById(R.id.star3);
		stars[3]=(ImageView)view.findViewById(R.id.star4);
		stars[4]=(ImageView)view.findViewById(R.id.star5);
		// Only the first star images are made visible, and the rest keep the visibility set in the
		// layout. star must be between 0 and 5, because a larger value indexes past the
		// five-element array.
		for (int i=0;i<star;i++)
		{
			stars[i].setVisibility(View.VISIBLE);
			params=stars[i].getLayoutParams();
			// Each star's side is the scaled text size times dpi, truncated to an int. A scaled
			// value of 28 with dpi 1.5 gives 42.
			params.width=params.height=(int)(Screen.scaled(textSize)*dpi);
		}
		
		detail_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(textSize));
		return view;
	}
	
	public void setTextSize(int size)
	{
		textSize=size;
	}
}
