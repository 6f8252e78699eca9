/*
 * Builds one square tile view from the image_square layout: a fixed icon, an optional two-digit
 * counter drawn from digit drawables, and an optional temperature caption. The constructor used
 * decides which parts show: a dataCount of -1 means no counter, and a null temperature_text means
 * no caption. Each getView call inflates a new view and stores its child views in the fields, so
 * the fields point only at the most recent view.
 */
package dramevik.tbroc.gov.tw.listitem;

import static zenlero.tbroc.gov.tw.Screen.scaled;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zenlero.tbroc.gov.tw.R;

public class DetailSquare{
	int imageId;
	int dataCount;
	String temperature_text;
	ImageView image;
	ImageView number_left,number_right;
	TextView temperature;
	
	public DetailSquare(int _imageId) {
		imageId = _imageId;
		// -1 is the marker getView reads to hide both digit images.
		dataCount = -1;
	}
	
	public DetailSquare(int _imageId,int _dataCount) {
		imageId = _imageId;
		dataCount = _dataCount;
	}
	
	public DetailSquare(int _imageId,String temperature_text) {
		imageId = _imageId;
		dataCount = -1;
		this.temperature_text = temperature_text;
	}

	public View getView(LayoutInflater inflater,ViewGroup parent) {
		View view = inflater.inflate(R.layout.image_square,parent,false);

		
		//set image icon layout
		image = (ImageView)view.findViewById(R.id.image_square);
		image.setImageResource(imageId);
		ViewGroup.LayoutParams params = image.getLayoutParams();
		params.width = params.height = scaled(120);
		
		
		//set number layout
		number_left = (ImageView)view.findViewById(R.id.number_l);
		params = number_left.getLayoutParams();
		params.height = scaled(90);
		params.width = scaled(50);
		
		number_right = (ImageView)view.findViewById(R.id.number_r);
		params = number_right.getLayoutParams();
		params.height = scaled(90);
		params.width = scaled(50);
		
		//set temperature layout
		temperature = (TextView)view.findViewById(R.id.temp_text);
		temperature.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaled(30));
		temperature.setPadding(scaled(6), scaled(1), 0, 0);
		
		// INVISIBLE rather than GONE keeps the caption's space in the layout when there is no
		// temperature.
		if(temperature_text!=null){
			temperature.setText(temperature_text);
		}else{
			temperature.setVisibility(View.INVISIBLE);
		}
		

		
		// Counter cases: 7 hides the left digit and shows n7 on the right; 42 shows n4 then n2;
		// anything above 99, such as 150, is capped and shows 99.
		if(dataCount==-1){
			number_left.setVisibility(View.INVISIBLE);
			number_right.setVisibility(View.INVISIBLE);
		}else if(dataCount<10){
			number_left.setVisibility(View.INVISIBLE);
			number_right.setImageResource(getNumberImageId(dataCount%10));
		}else if(dataCount>99){
			number_left.setImageResource(getNumberImageId(9));
			number_right.setImageResource(getNumberImageId(9));
		}else{
			number_left.setImageResource(getNumberImageId(dataCount/10));
			number_right.setImageResource(getNumberImageId(dataCount%10));
		}
		
		view.setPadding(scaled(6), 0, 0, 0);
		return view;
	}

	/**
	 * Maps a single digit 0 to 9 to its drawable; any other value falls through the switch and
	 * returns 0.
	 */
	private int getNumberImageId(int i) {
		int id = 0;
		switch (i) {
		case 0:
			id = R.drawable.n0;
			break;
		case 1:
			id = R.drawable.n1;
			break;
		case 2:
			id = R.drawable.n2;
			break;
		case 3:
			id = R.drawable.n3;
			break;
		case 4:
			id = R.drawable.n4;
			break;
		case 5:
			id = R.drawable.n5;
			break;
		case 6:
			id = R.drawable.n6;
			break;
		case 7:
			id = R.drawable.n7;
			break;
		case 8:
			id = R.drawable.n8;
			break;
		case 9:
			id = R.drawable.n9;
			break;
		}
		return id;
	}
}
