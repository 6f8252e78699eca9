/*
 * Builds the header row of a detail list: a title bar showing the "name" entry of the data map, a
 * fixed-height map container and a pair of font-size labels. The view is inflated and sized on the
 * first getView call, then returned unchanged. The click listener passed to the constructor is
 * attached to both font-size labels, so it must tell them apart by the clicked view.
 */
package dramevik.tbroc.gov.tw.listitem;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import zenlero.tbroc.gov.tw.R;
import zenlero.tbroc.gov.tw.Screen;

/*------------------------------------------------
 * PublicHeader
 * 
 * header for detail information
 * 
 * 
 * -----------------------------------------------*/
public class PublicHeader implements Item
{
	LinearLayout titleLayout;
	ImageView titleBlock;
	TextView titleText;
	LinearLayout mapview_layout;
	LinearLayout fontsizeLayout;
	ImageView fontBig;
	ImageView fontSmall;
	TextView bigText;
	TextView smallText;
	View.OnClickListener headerClick;
	
	Context context;
	
	View view;
	
	/**
	 * Holds the entry's data. Only the "name" key is read here, and a missing key gives a null
	 * title.
	 */
	HashMap<String,String> data;
		
	public PublicHeader(Context ctx,HashMap<String,String> datas,View.OnClickListener changeFontSize)
	{
		context=ctx;
		data=datas;
		headerClick=changeFontSize;
	}
	
	public int getViewType()
	{
		// Returns HEADER_ITEM rather than LIST_ITEM, so code that switches on this type can tell
		// the header apart from detail rows.
		return DetailAdapter.RowType.HEADER_ITEM.ordinal();
	}

	public View getView(LayoutInflater inflater, View convertView)
	{
		// Once built, the cached view ignores both convertView and any later change to data.
		if (view==null)
		{
			view=inflater.inflate(R.layout.public_detail_header,null);
			
			titleLayout=(LinearLayout)view.findViewById(R.id.detail_title_layout);
			ViewGroup.LayoutParams params=titleLayout.getLayoutParams();
			params.height=Screen.scaled(50);

			titleBlock=(ImageView)view.findViewById(R.id.detail_title_block);
			titleBlock.setPadding(Screen.scaled(13),Screen.scaled(13),Screen.scaled(13),Screen.scaled(13));
			params=titleBlock.getLayoutParams();
			params.width=params.height=Screen.scaled(50);
			
			titleText=(TextView)view.findViewById(R.id.detail_title);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Screen.scaled(35));
			titleText.setText(data.get("name"));

			mapview_layout=(LinearLayout)view.findViewById(R.id.mapview_layout);
			// Only the container's height is set here; nothing is placed inside it by this class.
			mapview_layout.getLayoutParams().height=Screen.scaled(600);

			fontsizeLayout=(LinearLayout)view.findViewById(R.id.detail_fontsize_layout);
			fontsizeLayout.setPadding(Screen.scaled(12),Screen.scaled(12),Screen.scaled(12),Screen.scaled(12));
			
			fontBig=(ImageView)view.findViewById(R.id.detail_font_big_icon);
			params=fontBig.getLayoutParams();
			params.width=Screen.scaled(16);
			params.height=Screen.scaled(18);

			fontSmall=(ImageView)view.findViewById(R.id.detail_font_small_icon);
			params=fontSmall.getLayoutParams();
			params.width=Screen.scaled(16);
			params.height=Screen.scaled(18);

			bigText=(TextView)view.findViewById(R.id.detail_font_big_text);
			bigText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Screen.scaled(35));
			bigText.setPadding(0,0,Screen.scaled(5),0);

			smallText=(TextView)view.findViewById(R.id.detail_font_small_text);
			smallText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Screen.scaled(35));
			smallText.setPadding(Screen.scaled(5),0,0,0);
			
			// The two arrow icons get no listener, so only the text labels respond to taps.
			bigText.setOnClickListener(headerClick);
			smallText.setOnClickListener(headerClick);
		}
		return view;
	}	
}
