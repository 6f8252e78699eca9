/*
 * Builds one list row showing an icon, a title, a subtitle and a distance label, and tags the row
 * with its id. The row view is built on the first getView call and returned unchanged afterwards,
 * so later changes to the fields never reach the screen. The icon comes either from a bitmap the
 * cell already holds or from an ImageLoader started on imageUrl. That loader has this cell set as
 * its delegate, and setImageBitmap receives the loaded bitmap.
 */
package dramevik.tbroc.gov.tw.listitem;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlero.tbroc.gov.tw.R;
import zenlero.tbroc.gov.tw.Screen;

import tw.evtalix.imageloader.ImageLoader;
import tw.evtalix.imageloader.ImageLoaderDelegate;

public class ListCellWithDistance implements Item,ImageLoaderDelegate
{
	View view;
	String text;
	String subtext;
	String imageUrl;
	String id;
	float dist;
	Bitmap bitmap;
	ImageLoader loader;
	
	public ListCellWithDistance(String _text,String _subtext,String _imageUrl,String _id)
	{
		text=_text;
		subtext=_subtext;
		imageUrl=_imageUrl;
		id=_id;
		// -1 marks "no distance"; getView then leaves the distance label empty.
		dist=-1;
	}
	
	public ListCellWithDistance(String _text,String _subtext,String _imageUrl,String _id,float _dist)
	{
		text=_text;
		subtext=_subtext;
		imageUrl=_imageUrl;
		id=_id;
		dist=_dist;
	}
	
	public int getViewType()
	{
		return 0;
	}
	
	public View getView(LayoutInflater inflater, View convertView)
	{
		// convertView is ignored and the cell keeps its own view, so each cell object must back
		// exactly one row.
		if (view==null)
		{
			view=inflater.inflate(R.layout.list_cell_with_distance_view,null);
			ImageView imageView=(ImageView)view.findViewById(R.id.list_icon);
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)imageView.getLayoutParams();
			params.width=params.height=Screen.scaled(100);
			params.leftMargin=Screen.scaled(30);
			params.rightMargin=Screen.scaled(25);
			params.topMargin=params.bottomMargin=Screen.scaled(10);
			// A null URL clears the icon instead of starting a load.
			if (imageUrl==null)
				imageView.setImageResource(0);
			else if (bitmap==null)
			{		
				loader=new ImageLoader(inflater.getContext(),R.drawable.list_no_image,imageView);
				// Setting this cell as delegate points the loader at setImageBitmap below.
				loader.mDelegate=this;
				loader.execute(imageUrl);
			}
			else
			{
				imageView.setImageBitmap(bitmap);
			}
			
			TextView textview=(TextView)view.findViewById(R.id.list_text);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(50));
			textview.setText(text);
			textview=(TextView)view.findViewById(R.id.list_subtext);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(25));
			textview.setText(subtext);
			textview=(TextView)view.findViewById(R.id.list_distance);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(25));
			// Precision drops as distance grows: 3.456 gives "3.46KM", 45.67 gives "45.7KM", and
			// 123.4 gives "123KM". Any negative value other than -1 takes the two-decimal branch.
			if (dist==-1)
				textview.setText("");
			else if (dist<10.0f)
			{
				String str=String.format("%1.2f",dist);
				Log.i("Test",str);
				textview.setText(str+"KM");
			}
			else if (dist<100.0f)
			{
				String str=String.format("%2.1f",dist);
				Log.i("Test",str);
				textview.setText(str+"KM");			
			}
			else 
			{
				String str=String.format("%.0f",dist);
				Log.i("Test",str);
				textview.setText(str+"KM");
			}
			view.setTag(id);
		}	
		return view;
	}
	
	/*------setImageBitmap----------------
	 * receiver method as delegate pattern
	 * ------------------------------------*/
	public void setImageBitmap(Bitmap bmp)
	{
		// Keeping the bitmap means the bitmap==null check in getView skips starting another load;
		// the loader reference is released.
		bitmap=bmp;
		loader=null;
	}
}
