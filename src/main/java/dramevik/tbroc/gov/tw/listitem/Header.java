/*
 * Builds, once per instance, the header row of a detail list from a string map of place data: a
 * title, a large main image with up to three thumbnail pictures, a strip of action squares and the
 * font-size controls. A tap on a thumbnail becomes a handler message keyed by its view id, and the
 * handler copies that thumbnail loader's bitmap into the main image or shows the no-picture
 * drawable. Square taps and the two font-size texts all go to the headerClick listener passed in,
 * and each tappable square carries its drawable id as its view id. getView builds everything on
 * the first call and returns the same cached view afterwards.
 */
package dramevik.tbroc.gov.tw.listitem;

import static zenlero.tbroc.gov.tw.Screen.scaled;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import zenlero.tbroc.gov.tw.City;
import zenlero.tbroc.gov.tw.R;
import zenlero.tbroc.gov.tw.Screen;

import tw.evtalix.imageloader.ImageLoader;

public class Header implements Item{
	/**
	 * Place fields are read by key: name, pic1 to pic3, video, latitude, cityName and web, plus
	 * the counts act, spot, gift, food, live and trip, which are held as decimal strings.
	 */
	HashMap<String,String> data;
	/**
	 * Cleared once the main image source has been chosen, so that choice is made only once per
	 * Header.
	 */
	boolean firstLoading = true;
	OnClickListener headerClick;
	Activity activity;
	
	public Header(HashMap<String,String> _data,Activity activity,OnClickListener _headerClick) {
		data = _data;
		headerClick = _headerClick;
		this.activity = activity;
	}
	
	/**
	 * Set on the first getView call and reused afterwards; a non-null view means the whole header
	 * is already set up.
	 */
	View view;
	LinearLayout titleLayout;
	ImageView titleBlock;
	TextView titleText;
	
	ImageView mainImage;
	LinearLayout iconsLayout,icon1Layout,icon2Layout,icon3Layout;
	ImageView imageIcon1,imageIcon2,imageIcon3;
	Bitmap bitmap1,bitmap2,bitmap3;
	/**
	 * A loader stays null when its pic value is missing or is not a .jpg or .png name, or when
	 * there is no internet; the handler reads loadedBitmap from these loaders.
	 */
	ImageLoader icon1Loader,icon2Loader,icon3Loader;
	
	LinearLayout squaresLayout;
	ImageView leftArrow;
	LinearLayout squares;
	
	LinearLayout fontsizeLayout;
	ImageView fontBig,fontSmall;
	TextView bigText,smallText;
	
	@Override
	public int getViewType() {
		return DetailAdapter.RowType.HEADER_ITEM.ordinal();
	}
	
	/**
	 * Passes the tapped thumbnail's view id to the handler as the message's what, so the
	 * main-image swap runs in handleMessage.
	 */
	OnClickListener onclick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.detail_icon1:
			case R.id.detail_icon2:
			case R.id.detail_icon3:
				handler.obtainMessage(v.getId()).sendToTarget();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs the
	 * Header.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.detail_icon1:
				// When there is no loaded bitmap, the main image shows the large no-picture
				// drawable instead.
				if(icon1Loader.loadedBitmap==null){
					mainImage.setImageResource(R.drawable.no_pic_big);
				}else{
					mainImage.setImageBitmap(icon1Loader.loadedBitmap);
				}
				break;
			case R.id.detail_icon2:
				if(icon2Loader.loadedBitmap==null){
					mainImage.setImageResource(R.drawable.no_pic_big);
				}else{
					mainImage.setImageBitmap(icon2Loader.loadedBitmap);
				}
				break;
			case R.id.detail_icon3:
				if(icon3Loader.loadedBitmap==null){
					mainImage.setImageResource(R.drawable.no_pic_big);
				}else{
					mainImage.setImageBitmap(icon3Loader.loadedBitmap);
				}
				break;
			}
		}
	};
	
	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		
		if(view==null){
			view = inflater.inflate(R.layout.detail_header, null);
		
			//================================= Set Title ========================================================
			
			titleLayout = (LinearLayout)view.findViewById(R.id.detail_title_layout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = scaled(50);
			
			titleBlock = (ImageView)view.findViewById(R.id.detail_title_block);
			titleBlock.setPadding(scaled(13), scaled(13), scaled(13), scaled(13));
			
			params = titleBlock.getLayoutParams();
			params.width = params.height = scaled(50);
			
			titleText = (TextView)view.findViewById(R.id.detail_title);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaled(35));
			titleText.setText(data.get("name"));
			
			//================================= Set Image ==============================================
			
			mainImage = (ImageView)view.findViewById(R.id.detail_image);
			params = mainImage.getLayoutParams();
			params.width = scaled(640);
			params.height = scaled(480);
			
			iconsLayout = (LinearLayout)view.findViewById(R.id.icons_layout);
			params = iconsLayout.getLayoutParams();
			params.width = scaled(128);
			params.height = scaled(318);
			
			icon1Layout = (LinearLayout)view.findViewById(R.id.detail_icon1_layout);
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)icon1Layout.getLayoutParams();
			lParams.setMargins(0, 0, scaled(24), scaled(4));
			
			icon2Layout = (LinearLayout)view.findViewById(R.id.detail_icon2_layout);
			LinearLayout.LayoutParams lParams1 = (LinearLayout.LayoutParams)icon2Layout.getLayoutParams();
			lParams1.setMargins(0, 0, scaled(24), scaled(4));
			
			icon3Layout = (LinearLayout)view.findViewById(R.id.detail_icon3_layout);
			LinearLayout.LayoutParams lParams2 = (LinearLayout.LayoutParams)icon3Layout.getLayoutParams();
			lParams2.setMargins(0, 0, scaled(24), 0);
			
			imageIcon1 = (ImageView)view.findViewById(R.id.detail_icon1);
			LinearLayout.LayoutParams lParams3 = (LinearLayout.LayoutParams)imageIcon1.getLayoutParams();
			lParams3.width = lParams3.height = scaled(100);
			lParams3.setMargins(scaled(2), scaled(2), scaled(2), scaled(2));
			imageIcon1.setOnClickListener(onclick);

			imageIcon2 = (ImageView)view.findViewById(R.id.detail_icon2);
			LinearLayout.LayoutParams lParams4 = (LinearLayout.LayoutParams)imageIcon2.getLayoutParams();
			lParams4.width = lParams4.height = scaled(100);
			lParams4.setMargins(scaled(2), scaled(2), scaled(2), scaled(2));
			imageIcon2.setOnClickListener(onclick);
			
			imageIcon3 = (ImageView)view.findViewById(R.id.detail_icon3);
			LinearLayout.LayoutParams lParams5 = (LinearLayout.LayoutParams)imageIcon3.getLayoutParams();
			lParams5.width = lParams5.height = scaled(100);
			lParams5.setMargins(scaled(2), scaled(2), scaled(2), scaled(2));
			imageIcon3.setOnClickListener(onclick);
			
			
			// With no connection no loader is started: the main image shows the no-picture
			// drawable and all three thumbnails are removed with GONE.
			if(Screen.haveInternet(inflater.getContext())){
				String temp = data.get("pic1");
				// A thumbnail is kept only when its value contains .jpg or .png in all lower or
				// all upper case; otherwise it becomes GONE and its loader stays null. For
				// example, a value ending in .Jpg matches none of the four checks and is hidden.
				if(temp==null||!(temp.contains(".jpg")||temp.contains(".png")||temp.contains(".JPG")||temp.contains(".PNG"))){
					imageIcon1.setVisibility(View.GONE);
				}else{
					icon1Loader = new ImageLoader(inflater.getContext(), R.drawable.list_no_image,imageIcon1);
					icon1Loader.execute(temp);
				}
				
				temp = data.get("pic2");
				if(temp==null||!(temp.contains(".jpg")||temp.contains(".png")||temp.contains(".JPG")||temp.contains(".PNG"))){
					imageIcon2.setVisibility(View.GONE);
				}else{
					icon2Loader = new ImageLoader(inflater.getContext(), R.drawable.list_no_image,imageIcon2);
					icon2Loader.execute(temp);
				}
				
				
				temp = data.get("pic3");
				if(temp==null||!(temp.contains(".jpg")||temp.contains(".png")||temp.contains(".JPG")||temp.contains(".PNG"))){
					imageIcon3.setVisibility(View.GONE);
				}else{
					icon3Loader = new ImageLoader(inflater.getContext(), R.drawable.list_no_image,imageIcon3);
					icon3Loader.execute(temp);
				}
				
				// The main image takes the first kept picture in pic1, pic2, pic3 order, loaded by
				// its own loader with loading and no-picture drawables. For example, if pic1 is
				// hidden and pic2 is kept, pic2 is used. If none is kept, the no-picture drawable
				// is shown.
				if(firstLoading){
					if(icon1Loader!=null){
						temp = data.get("pic1");
						new ImageLoader(inflater.getContext(), R.drawable.loading,R.drawable.no_pic_big,mainImage,true).execute(temp);
					}else if(icon2Loader!=null){
						temp = data.get("pic2");
						new ImageLoader(inflater.getContext(), R.drawable.loading,R.drawable.no_pic_big,mainImage,true).execute(temp);
					}else if(icon3Loader!=null){
						temp = data.get("pic3");
						new ImageLoader(inflater.getContext(), R.drawable.loading,R.drawable.no_pic_big,mainImage,true).execute(temp);
					}else{
						mainImage.setImageResource(R.drawable.no_pic_big);
					}
					firstLoading = false;
				}

			}else{
				mainImage.setImageResource(R.drawable.no_pic_big);
				imageIcon1.setVisibility(View.GONE);
				imageIcon2.setVisibility(View.GONE);
				imageIcon3.setVisibility(View.GONE);
			}
			
			//========================= Set Squares Layout =============================================
			
			squaresLayout = (LinearLayout)view.findViewById(R.id.detail_squares_layout);
			squaresLayout.setPadding(scaled(6), scaled(6), scaled(6), scaled(6));
			
			leftArrow = (ImageView)view.findViewById(R.id.left_arrow);
			params = leftArrow.getLayoutParams();
			params.width = scaled(24);
			params.height = scaled(120);
			
			squares = (LinearLayout)view.findViewById(R.id.detail_squares);
			
			// Clears any existing squares before the strip is refilled.
			squares.removeAllViews();
			
			//video
			if(data.get("video")!=null&&data.get("video").length()>0){
				View squareView = new DetailSquare(R.drawable.video).getView(inflater,squares);
				squareView.setId(R.drawable.video);
				squareView.setOnClickListener(headerClick);
				squares.addView(squareView);
			}
			
			//map
			if(data.get("latitude") != null && !data.get("latitude").equals("")){
				View squareView = new DetailSquare(R.drawable.map).getView(inflater,squares);
				squareView.setId(R.drawable.map);
				squareView.setOnClickListener(headerClick);
				squares.addView(squareView);
			}
			
			//traffic
			if(data.get("latitude") != null && !data.get("latitude").equals("")){
				View squareView = new DetailSquare(R.drawable.traffic).getView(inflater,squares);
				squareView.setId(R.drawable.traffic);
				squareView.setOnClickListener(headerClick);
				squares.addView(squareView);
			}
			
			//weather
			City cityInfo = Screen.getWeatherInfo(data.get("cityName"));
			if(cityInfo!=null){
				View squareView = new DetailSquare(cityInfo.getWeatherResource(),cityInfo.getTemperature()).getView(inflater,squares);
				squares.addView(squareView);
			}
						
			//website
			if(data.get("web") != null && !data.get("web").equals("")){
				View squareView = new DetailSquare(R.drawable.web).getView(inflater,squares);
				squareView.setId(R.drawable.web);
				squareView.setOnClickListener(headerClick);
				squares.addView(squareView);
			}
			
			//fb
			View squareView = new DetailSquare(R.drawable.fb).getView(inflater,squares);
			squareView.setId(R.drawable.fb);
			squareView.setOnClickListener(headerClick);
			squares.addView(squareView);
			
			//tw
			squareView = new DetailSquare(R.drawable.tw).getView(inflater,squares);
			squareView.setId(R.drawable.tw);
			squareView.setOnClickListener(headerClick);
			squares.addView(squareView);
			
			//line
			boolean haveLine = false;
			// Lists the installed applications and adds the line square only when the one package
			// name checked is among them; the scan stops at the first match.
			List<ApplicationInfo> myAppList=activity.getPackageManager().getInstalledApplications(0);  
	        for(ApplicationInfo ai:myAppList) {
	        	if(ai.packageName.equals("jp.naver.line.android")){
	        		haveLine = true;
	        		break;
	        	}
	        }
	        if(haveLine){
	        	squareView = new DetailSquare(R.drawable.line_icon).getView(inflater,squares);
				squareView.setId(R.drawable.line_icon);
				squareView.setOnClickListener(headerClick);
				squares.addView(squareView);
	        }
			
			//act
			if(data.get("act") != null && !data.get("act").equals("0")){
				squareView = new DetailSquare(R.drawable.act,Integer.parseInt(data.get("act")))
					.getView(inflater,squares);
				squareView.setId(R.drawable.act);
				squareView.setOnClickListener(headerClick);
				squares.addView(squareView);
			}
			
			//spot
			if(data.get("spot") != null && !data.get("spot").equals("0")){
				squareView = new DetailSquare(R.drawable.spot,Integer.parseInt(data.get("spot")))
					.getView(inflater,squares);
				squareView.setId(R.drawable.spot);
				squareView.setOnClickListener(headerClick);
				squares.addView(squareView);
			}
			
			//gift
			if(data.get("gift") != null && !data.get("gift").equals("0")){
				squareView = new DetailSquare(R.drawable.gift,Integer.parseInt(data.get("gift")))
					.getView(inflater,squares);
				squareView.setId(R.drawable.gift);
				squareView.setOnClickListener(headerClick);
				squares.addView(squareView);
			}
			
			//food
			if(data.get("food") != null && !data.get("food").equals("0")){
				squareView = new DetailSquare(R.drawable.food,Integer.parseInt(data.get("food")))
					.getView(inflater,squares);
				squareView.setId(R.drawable.food);
				squareView.setOnClickListener(headerClick);
				squares.addView(squareView);
			}
			
			//hotel
			if(data.get("live") != null && !data.get("live").equals("0")){
				squareView = new DetailSquare(R.drawable.hotel,Integer.parseInt(data.get("live")))
					.getView(inflater,squares);
				squareView.setId(R.drawable.hotel);
				squareView.setOnClickListener(headerClick);
				squares.addView(squareView);
			}
			
			//trip
			if(data.get("trip") != null && !data.get("trip").equals("0")){
				squareView = new DetailSquare(R.drawable.trip,Integer.parseInt(data.get("trip")))
					.getView(inflater,squares);
				squareView.setId(R.drawable.trip);
				squareView.setOnClickListener(headerClick);
				squares.addView(squareView);
			}
			
			//=========================================Set Font Size Layout==========================================
			
			fontsizeLayout = (LinearLayout)view.findViewById(R.id.detail_fontsize_layout);
			fontsizeLayout.setPadding(scaled(12), scaled(12), scaled(12), scaled(12));
			
			fontBig = (ImageView)view.findViewById(R.id.detail_font_big_icon);
			params = fontBig.getLayoutParams();
			params.width = scaled(16);
			params.height = scaled(18);
			
			fontSmall = (ImageView)view.findViewById(R.id.detail_font_small_icon);
			params = fontSmall.getLayoutParams();
			params.width = scaled(16);
			params.height = scaled(18);
			
			bigText = (TextView)view.findViewById(R.id.detail_font_big_text);
			bigText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaled(35));
			bigText.setPadding(0, 0, scaled(5), 0);
			
			smallText = (TextView)view.findViewById(R.id.detail_font_small_text);
			smallText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaled(35));
			smallText.setPadding(scaled(5), 0, 0, 0);
			
			// The two font-size texts share headerClick with the squares and are told apart by
			// their own view ids.
			bigText.setOnClickListener(headerClick);
			smallText.setOnClickListener(headerClick);
		}
		
		return view;
	}

}
