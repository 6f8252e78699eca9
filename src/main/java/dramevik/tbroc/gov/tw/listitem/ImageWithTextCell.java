/*
 * Builds one list row from the list_cell_one_text_view layout, with a remote picture on the left
 * and a text label. The view is inflated and filled once, then returned again on later calls, with
 * convertView ignored. The row id is stored as the view's tag so that click code can read which
 * entry was tapped.
 */
package dramevik.tbroc.gov.tw.listitem;

import static zenlero.tbroc.gov.tw.Screen.scaled;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlero.tbroc.gov.tw.R;

import tw.evtalix.imageloader.ImageLoader;

public class ImageWithTextCell implements Item{
	String text;
	String imageUrl;
	String id;
	View view;
	
	public ImageWithTextCell(String text,String imageUrl,String id) {
		this.text = text;
		this.imageUrl = imageUrl;
		this.id = id;
	}

	@Override
	public int getViewType() {
		// Every instance reports view type 0, the same value ListAdView returns.
		return 0;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		if(view==null){
			view = inflater.inflate(R.layout.list_cell_one_text_view, null);
			
			ImageView image = (ImageView)view.findViewById(R.id.list_icon);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)image.getLayoutParams();
			params.width = params.height = scaled(100);
			params.leftMargin = scaled(30);
			params.rightMargin = scaled(25);
			// Fixed scaled size and margins give the picture a square area of 100 scaled units.
			params.topMargin = params.bottomMargin = scaled(10);
			new ImageLoader(inflater.getContext(), R.drawable.list_no_image, image).execute(imageUrl);
			
			TextView tv = (TextView)view.findViewById(R.id.list_text);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaled(50));
			tv.setText(text);
			view.setTag(id);
		}
		return view;
	}

}
