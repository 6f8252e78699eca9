/*
 * Lets the user pick one of twenty role images, then moves on to SummerUploadPhoto with the chosen
 * number. onCreateView inflates the layout, and findviews sizes every view through Screen.scaled;
 * setImageViewSize finds the twenty role images by resource name, and they and the buttons report
 * to this fragment's onClick. A role click stores its number in selectNum, and setSelect moves the
 * highlight to that image. The choose button either shows an alert when nothing is picked or
 * replaces the content with SummerUploadPhoto, passing the number under "select"; back and cencle
 * both pop the child back stack.
 */
package dramevik.tbroc.gov.tw.summer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenlero.tbroc.gov.tw.R;
import zenlero.tbroc.gov.tw.Screen;

public class SummerRoleSelection extends Fragment implements
		View.OnClickListener {
	/**
	 * These twenty fields are never assigned. The array below copies only their initial null
	 * values, and later writes go into the array, not into these fields.
	 */
	private ImageView role1;
	private ImageView role2;
	private ImageView role3;
	private ImageView role4;
	private ImageView role5;
	private ImageView role6;
	private ImageView role7;
	private ImageView role8;
	private ImageView role9;
	private ImageView role10;
	private ImageView role11;
	private ImageView role12;
	private ImageView role13;
	private ImageView role14;
	private ImageView role15;
	private ImageView role16;
	private ImageView role17;
	private ImageView role18;
	private ImageView role19;
	private ImageView role20;
	
	/**
	 * Built when the instance is created, so every slot starts out null; setImageViewSize must
	 * fill the slots before setSelect calls methods on each one.
	 */
	private ImageView imageviews[] = { role1, role2, role3, role4, role5, role6, role7,role8, role9, role10,role11, role12, role13, role14, role15, role16, role17,role18, role19, role20 };

	/**
	 * Zero means nothing is chosen. A role click sets a value from 1 to 20, and choose will not
	 * proceed while the value is below 1. The value belongs to the instance, so it survives a
	 * rebuild of the view as long as the fragment object is kept.
	 */
	private int selectNum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.summer_roleselection, null);
		findviews(view);

		return view;
	}

	/**
	 * Each cast to LinearLayout.LayoutParams requires the view's parent in the layout to be a
	 * LinearLayout, or the cast throws.
	 */
	private void findviews(View view) {
		LinearLayout choose_bg = (LinearLayout) view.findViewById(R.id.choose_bg);
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) choose_bg
				.getLayoutParams();
		lParams.width = Screen.scaled(515);
		lParams.height = Screen.scaled(773);
		choose_bg.setLayoutParams(lParams);
		
		Button back = (Button) view.findViewById(R.id.back);
		LinearLayout.LayoutParams lParams1 = (LinearLayout.LayoutParams) back
				.getLayoutParams();
		lParams1.width = Screen.scaled(64);
		lParams1.height = Screen.scaled(64);
		back.setLayoutParams(lParams1);
		back.setOnClickListener(this);

		ImageView background = (ImageView) view.findViewById(R.id.background);
		background.getLayoutParams().width = Screen.scaled(640);
		background.getLayoutParams().height = Screen.scaled(1136);
		
		// Called during onCreateView, so the array is filled before any click can reach setSelect.
		setImageViewSize(view);
		Button choose = (Button) view.findViewById(R.id.choose);
		LinearLayout.LayoutParams lParams2 = (LinearLayout.LayoutParams) choose
				.getLayoutParams();
		lParams2.width = Screen.scaled(201);
		lParams2.height = Screen.scaled(70);
		choose.setLayoutParams(lParams2);
		choose.setOnClickListener(this);
			
		Button cencle = (Button) view.findViewById(R.id.cencle);
		LinearLayout.LayoutParams lParamsc = (LinearLayout.LayoutParams) cencle
				.getLayoutParams();
		lParamsc.width = Screen.scaled(201);
		lParamsc.height = Screen.scaled(70);
		cencle.setLayoutParams(lParamsc);
		cencle.setOnClickListener(this);
		// Spacers are sized by setSpSize, width first, then height. For example, sp2 becomes
		// Screen.scaled(40) wide and Screen.scaled(10) high; most of the others are 16 by 10
		// before scaling.
		TextView sp1 = (TextView) view.findViewById(R.id.sp1);
		setSpSize(sp1,10,60);
		TextView sp2 = (TextView) view.findViewById(R.id.sp2);
		setSpSize(sp2,40,10);
		TextView sp3 = (TextView) view.findViewById(R.id.sp3);
		setSpSize(sp3,16,10);
		TextView sp4 = (TextView) view.findViewById(R.id.sp4);
		setSpSize(sp4,16,10);
		TextView sp5 = (TextView) view.findViewById(R.id.sp5);
		setSpSize(sp5,16,10);
		TextView sp6 = (TextView) view.findViewById(R.id.sp6);
		setSpSize(sp6,40,10);
		TextView sp7 = (TextView) view.findViewById(R.id.sp7);
		setSpSize(sp7,16,10);
		TextView sp8 = (TextView) view.findViewById(R.id.sp8);
		setSpSize(sp8,16,10);
		TextView sp9 = (TextView) view.findViewById(R.id.sp9);
		setSpSize(sp9,16,10);
		TextView sp10 = (TextView) view.findViewById(R.id.sp10);
		setSpSize(sp10,40,10);
		TextView sp11 = (TextView) view.findViewById(R.id.sp11);
		setSpSize(sp11,16,10);
		TextView sp12 = (TextView) view.findViewById(R.id.sp12);
		setSpSize(sp12,16,10);
		TextView sp13 = (TextView) view.findViewById(R.id.sp13);
		setSpSize(sp13,16,10);
		TextView sp14 = (TextView) view.findViewById(R.id.sp14);
		setSpSize(sp14,40,10);
		TextView sp15 = (TextView) view.findViewById(R.id.sp15);
		setSpSize(sp15,16,10);
		TextView sp16 = (TextView) view.findViewById(R.id.sp16);
		setSpSize(sp16,16,10);
		TextView sp17 = (TextView) view.findViewById(R.id.sp17);
		setSpSize(sp17,16,10);
		TextView sp18 = (TextView) view.findViewById(R.id.sp18);
		setSpSize(sp18,40,10);
		TextView sp19 = (TextView) view.findViewById(R.id.sp19);
		setSpSize(sp19,16,10);
		TextView sp20 = (TextView) view.findViewById(R.id.sp20);
		setSpSize(sp20,16,10);
		TextView sp21 = (TextView) view.findViewById(R.id.sp21);
		setSpSize(sp21,16,10);
		TextView sp22 = (TextView) view.findViewById(R.id.sp22);
		setSpSize(sp22,10,21);
		TextView sp23 = (TextView) view.findViewById(R.id.sp23);
		setSpSize(sp23,10,21);
		TextView sp24 = (TextView) view.findViewById(R.id.sp24);
		setSpSize(sp24,10,21);
		TextView sp25 = (TextView) view.findViewById(R.id.sp25);
		setSpSize(sp25,10,21);
		TextView sp26 = (TextView) view.findViewById(R.id.sp26);
		setSpSize(sp26,10,41);
		TextView sp27 = (TextView) view.findViewById(R.id.sp27);
		setSpSize(sp27,60,10);
		
	}
	
	/**
	 * Loops i from 0 to 19 and builds the names role1 to role20, so each id in the XML must follow
	 * that pattern. getIdentifier returns 0 for an unknown name, findViewById then gives null, and
	 * the cast on the next line throws. For example, i = 4 gives the name role5, and that view
	 * goes into imageviews[4].
	 */
	private void setImageViewSize(View view){
		for(int i = 0; i <20 ; i++){
			String image = "role" + (i+1);
			int imageNum = this.getActivity().getResources().getIdentifier(image, "id",this.getActivity().getPackageName());
			imageviews[i] = (ImageView) view.findViewById(imageNum ); 
			LinearLayout.LayoutParams lParams2 = (LinearLayout.LayoutParams) imageviews[i].getLayoutParams();
			lParams2.width = Screen.scaled(100);
			lParams2.height = Screen.scaled(100);
			imageviews[i].setLayoutParams(lParams2);
			imageviews[i].setOnClickListener(this);
		} 
	}
	
	/**
	 * Sets the width to Screen.scaled(x) and the height to Screen.scaled(y) on the view's
	 * LinearLayout parameters, then applies them again so the change takes effect.
	 */
	private void setSpSize(TextView tv,int x ,int y){
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) tv
				.getLayoutParams();
		lParams.width = Screen.scaled(x);
		lParams.height = Screen.scaled(y);
		tv.setLayoutParams(lParams);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Each role case maps the view's id to its position; for example, role7 sets selectNum to 7
	 * and passes that id to setSelect to move the highlight.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: // 返回
		// Falls through to the back case, so cencle leaves this screen exactly as back does.
		case R.id.cencle: // 返回
			getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.tabcontent).getChildFragmentManager()
					.popBackStack();
			break;
		case R.id.role1:
			selectNum = 1;
			setSelect(v.getId());
			break;
		case R.id.role2:
			selectNum = 2;
			setSelect(v.getId());
			break;
		case R.id.role3:
			selectNum = 3;
			setSelect(v.getId());
			break;
		case R.id.role4:
			selectNum = 4;
			setSelect(v.getId());
			break;
		case R.id.role5:
			selectNum = 5;
			setSelect(v.getId());
			break;
		case R.id.role6:
			selectNum = 6;
			setSelect(v.getId());
			break;
		case R.id.role7:
			selectNum = 7;
			setSelect(v.getId());
			break;
		case R.id.role8:
			selectNum = 8;
			setSelect(v.getId());
			break;
		case R.id.role9:
			selectNum = 9;
			setSelect(v.getId());
			break;
		case R.id.role10:
			selectNum = 10;
			setSelect(v.getId());
			break;
		case R.id.role11:
			selectNum = 11;
			setSelect(v.getId());
			break;
		case R.id.role12:
			selectNum = 12;
			setSelect(v.getId());
			break;
		case R.id.role13:
			selectNum = 13;
			setSelect(v.getId());
			break;
		case R.id.role14:
			selectNum = 14;
			setSelect(v.getId());
			break;
		case R.id.role15:
			selectNum = 15;
			setSelect(v.getId());
			break;
		case R.id.role16:
			selectNum = 16;
			setSelect(v.getId());
			break;
		case R.id.role17:
			selectNum = 17;
			setSelect(v.getId());
			break;
		case R.id.role18:
			selectNum = 18;
			setSelect(v.getId());
			break;
		case R.id.role19:
			selectNum = 19;
			setSelect(v.getId());
			break;
		case R.id.role20:
			selectNum = 20;
			setSelect(v.getId());
			break;

		case R.id.choose:
			// Without a pick, the user sees the notselect message and stays on this screen.
			if(selectNum<1){
				selectAlert(getString(R.string.notselect));				
			}else{
				Bundle bundle2 = new Bundle(); // 利用Bundle傳遞資料給下個Fragment
				SummerUploadPhoto summeruploadphoto = new SummerUploadPhoto();
				// The chosen number, from 1 to 20, goes to the next screen under the key select.
				bundle2.putInt("select",selectNum);
				summeruploadphoto.setArguments(bundle2);

				// Same order as on the previous screen: the back-stack entry, then the animations,
				// then the replace in R.id.realcontent of the parent's child manager. Because of
				// this, popping the stack returns to this screen.
				getParentFragment()
						.getChildFragmentManager()
						.beginTransaction()
						.addToBackStack("SummerRoleSelection")
						.setCustomAnimations(R.anim.right_in,
								R.anim.left_out, R.anim.left_in,
								R.anim.right_out)
						.replace(R.id.realcontent, summeruploadphoto,
								"SummerRoleSelection").commit();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Shows a dialog with one button whose listener does nothing, so pressing confirm only closes
	 * the dialog, as AlertDialog does by default.
	 */
	private void selectAlert(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setMessage(message)
        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) 
            {
            
            }
        });

		builder.show();
	}
	
	/**
	 * Clears every image to R.color.clear, then sets choosefigure_on on the image whose id
	 * matches, so at most one is highlighted; an id that matches none leaves all of them cleared.
	 */
	private void setSelect(int id){
		for (int i = 0; i < imageviews.length; i++){
			imageviews[i].setImageResource(R.color.clear);
			if (imageviews[i].getId() == id) {
				imageviews[i].setImageResource(R.drawable.choosefigure_on);
			}
		}
	}
}
