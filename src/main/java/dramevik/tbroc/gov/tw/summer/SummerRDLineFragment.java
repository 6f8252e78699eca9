/*
 * Shows a summer-event menu with a back button and three action buttons, sizing each view through
 * Screen.scaled as the view is built. onCreateView inflates the layout, lets findviews size the
 * views and register this fragment as the click listener, then keeps the arguments Bundle. onClick
 * then does one of three things: it pops the child back stack, opens a URL read from those
 * arguments in an outside viewer, or swaps SummerRoleSelection into the shared content area with a
 * slide animation.
 */
package dramevik.tbroc.gov.tw.summer;

import android.content.Intent;
import android.net.Uri;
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

public class SummerRDLineFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Arguments supplied by whoever created this fragment; only onClick reads it, for the two URL
	 * buttons, and it is null if no arguments were set.
	 */
	private Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout attributes on the XML root are not resolved
		// against the container; findviews sets the sizes that matter in code instead.
		View view = inflater.inflate(R.layout.summer_rdlinefragment, null);
		findviews(view);

		// Read after findviews but before any click can arrive, since clicks only come once the
		// returned view is on screen.
		bundle = getArguments();

		return view;
	}

	/**
	 * Every size is a fixed number passed through Screen.scaled; each cast to
	 * LinearLayout.LayoutParams requires the view's parent in the layout to be a LinearLayout, or
	 * a ClassCastException is thrown.
	 */
	private void findviews(View view) {
		Button back = (Button) view.findViewById(R.id.back);
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) back
				.getLayoutParams();
		lParams.width = Screen.scaled(64);
		lParams.height = Screen.scaled(64);
		back.setLayoutParams(lParams);
		back.setOnClickListener(this);

		ImageView background = (ImageView) view.findViewById(R.id.background);
		// Changes the existing parameters in place without calling setLayoutParams, which works
		// because the view has not been measured yet.
		background.getLayoutParams().width = Screen.scaled(640);
		background.getLayoutParams().height = Screen.scaled(1136);

		ImageView title = (ImageView) view.findViewById(R.id.logo);
		LinearLayout.LayoutParams lParams1 = (LinearLayout.LayoutParams) title
				.getLayoutParams();
		lParams1.width = Screen.scaled(583);
		lParams1.height = Screen.scaled(255);
		title.setLayoutParams(lParams1);

		TextView sp1 = (TextView) view.findViewById(R.id.sp1);
		LinearLayout.LayoutParams lParams2 = (LinearLayout.LayoutParams) sp1
				.getLayoutParams();
		lParams2.width = Screen.scaled(10);
		lParams2.height = Screen.scaled(70);
		sp1.setLayoutParams(lParams2);
		TextView sp2 = (TextView) view.findViewById(R.id.sp2);
		LinearLayout.LayoutParams lParams3 = (LinearLayout.LayoutParams) sp2
				.getLayoutParams();
		lParams3.width = Screen.scaled(60);
		lParams3.height = Screen.scaled(15);
		sp2.setLayoutParams(lParams3);
		TextView sp3 = (TextView) view.findViewById(R.id.sp3);
		LinearLayout.LayoutParams lParams4 = (LinearLayout.LayoutParams) sp3
				.getLayoutParams();
		lParams4.width = Screen.scaled(30);
		lParams4.height = Screen.scaled(15);
		sp3.setLayoutParams(lParams4);

		// The three action buttons share one size, 457 by 146 before scaling, and all of them
		// route to onClick.
		Button activity = (Button) view.findViewById(R.id.activity);
		LinearLayout.LayoutParams lParams5 = (LinearLayout.LayoutParams) activity
				.getLayoutParams();
		lParams5.width = Screen.scaled(457);
		lParams5.height = Screen.scaled(146);
		activity.setLayoutParams(lParams5);
		activity.setOnClickListener(this);

		Button showline = (Button) view.findViewById(R.id.showline);
		LinearLayout.LayoutParams lParams6 = (LinearLayout.LayoutParams) showline
				.getLayoutParams();
		lParams6.width = Screen.scaled(457);
		lParams6.height = Screen.scaled(146);
		showline.setLayoutParams(lParams6);
		showline.setOnClickListener(this);

		Button seeline = (Button) view.findViewById(R.id.seeline);
		LinearLayout.LayoutParams lParams7 = (LinearLayout.LayoutParams) seeline
				.getLayoutParams();
		lParams7.width = Screen.scaled(457);
		lParams7.height = Screen.scaled(146);
		seeline.setLayoutParams(lParams7);
		seeline.setOnClickListener(this);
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
	 * Dispatches on the clicked view's id. The back case pops the child manager of the fragment in
	 * R.id.tabcontent, while showline pushes onto getParentFragment's child manager, so both
	 * assume this fragment sits inside that tab fragment.
	 */
	@Override
	public void onClick(View v) {
		Uri uri;
		switch (v.getId()) {
		case R.id.back: // 返回
			getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.tabcontent).getChildFragmentManager()
					.popBackStack();
			break;
		case R.id.activity: // 活動辦法
			// The arguments must hold a URL string under menuB1, and under menuB2 for seeline; if
			// the bundle is null or the key is missing, this line throws, because Uri.parse does
			// not accept null.
			uri = Uri.parse(bundle.getString("menuB1"));
			OpenUrl(uri);
			break;
		case R.id.showline: // 參加秀線條
			// The next screen gets an empty Bundle, so it starts with no data from this one.
			Bundle bundle1 = new Bundle(); // 利用Bundle傳遞資料給下個Fragment
			SummerRoleSelection summerroleselection = new SummerRoleSelection();
			summerroleselection.setArguments(bundle1);

			// setCustomAnimations comes before replace, so right_in and left_out play on this
			// replace, and left_in and right_out play when the back button pops the named
			// back-stack entry and restores this screen.
			getParentFragment()
					.getChildFragmentManager()
					.beginTransaction()
					.addToBackStack("SummerRDLineFragment")
					.setCustomAnimations(R.anim.right_in, R.anim.left_out,
							R.anim.left_in, R.anim.right_out)
					.replace(R.id.realcontent, summerroleselection,
							"SummerRDLineFragment").commit();
			break;
		case R.id.seeline:
			uri = Uri.parse(bundle.getString("menuB2"));
			OpenUrl(uri);
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the URI to any activity that handles ACTION_VIEW; if none does, startActivity throws
	 * ActivityNotFoundException.
	 */
	private void OpenUrl(Uri uri) {
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}
}
