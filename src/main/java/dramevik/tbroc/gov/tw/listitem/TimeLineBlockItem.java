/*
 * Builds one timeline block whose layout and colour follow the type number and whose month badge
 * follows the month passed to getView. type%2 picks between two layouts that differ in widths and
 * badge size, and type%4 picks the block colour. Both layouts show the date, the name and an image
 * loaded from imageUrl, and tag the view with the id. Both also attach the shared click listener.
 * The view is built on the first getView call with arguments and cached. The no-argument getView
 * returns that cached view, or null before it is built.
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

import tw.evtalix.imageloader.ImageLoader;

public class TimeLineBlockItem  implements TimeLineItemInterface
{
	String id;
	String name;
	String date;
	String imageUrl;
	int type;
	View view;
	/**
	 * Computed once in the constructor and used as the gap below and beside the blocks.
	 */
	int margin;
	View.OnClickListener click;
	/**
	 * Twelve entries indexed by month minus one; odd types use these large badges.
	 */
	int[] big_month={R.drawable.block_big_01,R.drawable.block_big_02,R.drawable.block_big_03,R.drawable.block_big_04,R.drawable.block_big_05,R.drawable.block_big_06,
							R.drawable.block_big_07,R.drawable.block_big_08,R.drawable.block_big_09,R.drawable.block_big_10,R.drawable.block_big_11,R.drawable.block_big_12};
	/**
	 * Even types use these small badges, indexed the same way.
	 */
	int[] small_month={R.drawable.block_small_01,R.drawable.block_small_02,R.drawable.block_small_03,R.drawable.block_small_04,R.drawable.block_small_05,R.drawable.block_small_06,
		R.drawable.block_small_07,R.drawable.block_small_08,R.drawable.block_small_09,R.drawable.block_small_10,R.drawable.block_small_11,R.drawable.block_small_12};
	
	public TimeLineBlockItem(String _id,String _name,String _date,String _imgUrl,int _type,View.OnClickListener _click)
	{
		id=_id;
		name=_name;
		date=_date;
		imageUrl=_imgUrl;
		type=_type;
		click=_click;
		margin=Screen.scaled(10);
	}

	public View getView(LayoutInflater inflater, int position, ViewGroup container, int month)
	{
		if (view==null)
		{
			// type must be non-negative. Java's remainder keeps the sign, so a negative odd type
			// gives -1, matches no case and leaves view null.
			switch (type%2)
			{
			case 0:
				view=inflater.inflate(R.layout.timeline_cell_view1,container,false);
				ImageView vImageView=(ImageView)view.findViewById(R.id.logo_v);
				LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)vImageView.getLayoutParams();
				params.width=Screen.scaled(90);
				params.height=Screen.scaled(330);
				params.bottomMargin=margin;
				
				LinearLayout tel=(LinearLayout)view.findViewById(R.id.timeline_event_text_layout);
				LinearLayout.LayoutParams leftListParams=(LinearLayout.LayoutParams)tel.getLayoutParams();
				leftListParams.width=Screen.scaled(160);
				leftListParams.height=Screen.scaled(330);
				leftListParams.bottomMargin=leftListParams.rightMargin=margin;
				// Only even remainders reach this switch. Type 0 gives green and type 2 gives red;
				// type 6 gives 6%4 = 2, so it is red as well.
				switch (type%4)
				{
				case 0:
					tel.setBackgroundResource(R.drawable.block_green);
					break;
				case 2:
					tel.setBackgroundResource(R.drawable.block_red);
					break;
				}
				ImageView smallMonthImage=(ImageView)view.findViewById(R.id.timeline_event_month_image);
				// month must run from 1 to 12. For example, month 3 picks index 2, which is
				// block_small_03.
				smallMonthImage.setImageResource(small_month[month-1]);
				LinearLayout.LayoutParams smonthParams=(LinearLayout.LayoutParams)smallMonthImage.getLayoutParams();
				smonthParams.width=Screen.scaled(165);
				smonthParams.height=Screen.scaled(125);
				
				ImageView image=(ImageView)view.findViewById(R.id.timeline_event_image);
				LinearLayout.LayoutParams imageParams=(LinearLayout.LayoutParams)image.getLayoutParams();
				imageParams.width=Screen.scaled(370);
				imageParams.height=Screen.scaled(330);
				// The even layout passes block_big to the loader along with the image view, while
				// the odd layout passes block_small.
				ImageLoader loader=new ImageLoader(inflater.getContext(),R.drawable.block_big,image);
				loader.execute(imageUrl);
				imageParams.bottomMargin=imageParams.rightMargin=margin;
				
				TextView eventDate=(TextView)view.findViewById(R.id.timeline_event_date);
				eventDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,Screen.scaled(27));
				eventDate.setText(date);
				
				TextView eventTitle=(TextView)view.findViewById(R.id.timeline_event_name);
				eventTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,Screen.scaled(27));
				eventTitle.setText(name);
				view.setTag(id);
				break;
			case 1:
				// Odd types: type 5 gives 5%4 = 1, which is blue, and type 3 gives orange.
				view=inflater.inflate(R.layout.timeline_cell_view2,container,false);
				
				LinearLayout lel=(LinearLayout)view.findViewById(R.id.timeline_event_text_layout);
				LinearLayout.LayoutParams rightListParams=(LinearLayout.LayoutParams)lel.getLayoutParams();
				rightListParams.width=Screen.scaled(350);
				rightListParams.height=Screen.scaled(330);
				rightListParams.bottomMargin=rightListParams.rightMargin=rightListParams.leftMargin=
														margin;
				
				switch (type%4)
				{
				case 1:
					lel.setBackgroundResource(R.drawable.block_blue);
					break;
				case 3:
					lel.setBackgroundResource(R.drawable.block_orange);
					break;
				}
				ImageView bigMonthImage=(ImageView)view.findViewById(R.id.timeline_event_month_image);
				bigMonthImage.setImageResource(big_month[month-1]);
				LinearLayout.LayoutParams bmonthParams=(LinearLayout.LayoutParams)bigMonthImage.getLayoutParams();
				bmonthParams.width=Screen.scaled(225);
				bmonthParams.height=Screen.scaled(150);
				
				// These locals were declared in case 0. Switch cases share one scope, so they are
				// reassigned here rather than declared again.
				image=(ImageView)view.findViewById(R.id.timeline_event_image);
				imageParams=(LinearLayout.LayoutParams)image.getLayoutParams();
				imageParams.width=Screen.scaled(260);
				imageParams.height=Screen.scaled(330);
				imageParams.bottomMargin=imageParams.rightMargin=margin;
				loader=new ImageLoader(inflater.getContext(),R.drawable.block_small,image);
				loader.execute(imageUrl);
				
				eventDate=(TextView)view.findViewById(R.id.timeline_event_date);
				eventDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,Screen.scaled(27));
				eventDate.setText(date);
				
				eventTitle=(TextView)view.findViewById(R.id.timeline_event_name);
				eventTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,Screen.scaled(27));
				eventTitle.setText(name);
				view.setTag(id);
				break;
			}
			// Set once for whichever layout was built; the listener can read the entry id from the
			// view's tag.
			view.setOnClickListener(click);			
		}
		return view;				
	}

	public View getView()
	{
		return view;
	}
}
