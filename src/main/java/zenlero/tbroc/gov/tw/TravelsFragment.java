package zenlero.tbroc.gov.tw;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Travel tab. Six category buttons open their lists in R.id.realcontent through the child
 * FragmentManager, each on the child back stack. Events, spots and gifts open TravelListFragment
 * directly; food, lodging and public services open TravelSelectionListFragment first.
 */
public class TravelsFragment extends Fragment implements View.OnClickListener {

	View view;
	TextView navTitle;
	Button nav_icon;

	/** The most recently created instance; pageHandler opens its pages. */
	static TravelsFragment current;
	/** A page asked for before the tab was resumed, opened in onResume; -1 for none. */
	static int pendingPage = -1;

	/**
	 * Message what 0 to 5 opens events, spots, food, gifts, lodging or public services after
	 * clearing the tab's child pages. Created with the class rather than in onCreate, so the
	 * shortcut page can send to it before the tab was ever shown; the page is then kept until
	 * the tab resumes.
	 */
	public static Handler pageHandler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (current != null && current.isResumed()) {
						current.openPage(msg.what);
					} else {
						pendingPage = msg.what;
					}
					return true;
				}
			});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused when the tab is shown again. A reused view is
		// detached from its old parent first.
		if (view == null) {
			view = inflater.inflate(R.layout.travels_fragment, null);

			navTitle = (TextView) view.findViewById(R.id.nav_title);
			navTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(45));
			navTitle.setPadding(Screen.scaled(32), 0, 0, 0);

			nav_icon = (Button) view.findViewById(R.id.nav_icon);
			ViewGroup.LayoutParams params = nav_icon.getLayoutParams();
			params.width = Screen.scaled(120);
			params.height = Screen.scaled(100);

			view.findViewById(R.id.travel_event).setOnClickListener(this);
			view.findViewById(R.id.travel_spot).setOnClickListener(this);
			view.findViewById(R.id.travel_food).setOnClickListener(this);
			view.findViewById(R.id.travel_gift).setOnClickListener(this);
			view.findViewById(R.id.travel_live).setOnClickListener(this);
			view.findViewById(R.id.travel_public).setOnClickListener(this);

			// The category buttons are hidden while a child page is shown, so taps on the
			// child page never reach them.
			getChildFragmentManager().addOnBackStackChangedListener(
					new FragmentManager.OnBackStackChangedListener() {
						@Override
						public void onBackStackChanged() {
							showMenu();
						}
					});
		} else {
			ViewGroup viewGroup = (ViewGroup) view.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(view);
			}
		}
		showMenu();
		return view;
	}

	void showMenu() {
		if (view != null) {
			view.findViewById(R.id.travel_menu_layout).setVisibility(
					getChildFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE
							: View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingPage != -1) {
			int page = pendingPage;
			pendingPage = -1;
			openPage(page);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (current == this) {
			current = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.travel_event:
			openPage(0);
			break;
		case R.id.travel_spot:
			openPage(1);
			break;
		case R.id.travel_food:
			openPage(2);
			break;
		case R.id.travel_gift:
			openPage(3);
			break;
		case R.id.travel_live:
			openPage(4);
			break;
		case R.id.travel_public:
			openPage(5);
			break;
		}
	}

	/**
	 * Clears the child back stack and opens one category: 0 events, 1 spots, 2 food, 3 gifts,
	 * 4 lodging, 5 public services. An empty first column makes the list page compute the
	 * squared distance "dist" from the current position; "Distance" in the selection keeps rows
	 * within its range.
	 */
	void openPage(int page) {
		Fragment fragment;
		Bundle bundle = new Bundle();
		String tag;

		switch (page) {
		case 0:
			fragment = new TravelListFragment();
			bundle.putInt("type", DetailFragment.TYPE_ACTIVITY);
			bundle.putInt("navText", R.string.nav_activity);
			bundle.putString("table", "cal_activity");
			bundle.putString("selection", "Language");
			bundle.putString("orderBy", "Start ASC");
			bundle.putStringArray("columns", new String[] { "",
					"Name as name", "pic1IconUrl as imageUrl", "DateRange",
					"Start", "End", "Id as id" });
			tag = "TravelsToActivityList";
			break;
		case 1:
			fragment = new TravelListFragment();
			bundle.putInt("type", DetailFragment.TYPE_SPOT);
			bundle.putInt("navText", R.string.nav_spot);
			bundle.putString("table", "siteAll");
			bundle.putString("selection", "Language,Distance");
			bundle.putString("orderBy", "dist ASC");
			bundle.putStringArray("columns", placeColumns());
			tag = "TravelsToSpotList";
			break;
		case 2:
			fragment = new TravelSelectionListFragment();
			bundle.putInt("type", DetailFragment.TYPE_FOOD);
			bundle.putInt("navText", R.string.nav_food);
			bundle.putString("table", "foodAll");
			bundle.putString("selection", "Language,Distance");
			bundle.putString("orderBy", "dist ASC");
			bundle.putStringArray("columns", placeColumns());
			tag = "TravelsToFoodSelection";
			break;
		case 3:
			fragment = new TravelListFragment();
			bundle.putInt("type", DetailFragment.TYPE_GIFT);
			bundle.putInt("navText", R.string.nav_gift);
			bundle.putString("table", "presentAll");
			bundle.putString("selection", "Language,Distance");
			bundle.putString("orderBy", "dist ASC");
			bundle.putStringArray("columns", placeColumns());
			tag = "TravelsToGiftList";
			break;
		case 4:
			fragment = new TravelSelectionListFragment();
			bundle.putInt("type", DetailFragment.TYPE_LIVE);
			bundle.putInt("navText", R.string.nav_live);
			bundle.putString("table", "hotelAll");
			bundle.putString("selection", "Language,Distance");
			bundle.putString("orderBy", "dist ASC");
			bundle.putStringArray("columns", placeColumns());
			tag = "TravelsToLiveSelection";
			break;
		case 5:
			fragment = new TravelSelectionListFragment();
			bundle.putInt("type", 6);
			bundle.putInt("navText", R.string.nav_service);
			bundle.putString("table", "publicAll");
			bundle.putString("selection", "Language,Distance");
			bundle.putString("orderBy", "dist ASC");
			// publicAll has no picture column, so the list shows no image.
			bundle.putStringArray("columns", new String[] { "",
					"Name as name", "Address as address", "Px", "Py",
					"Id as id" });
			tag = "TravelsToPublicSelection";
			break;
		default:
			return;
		}
		fragment.setArguments(bundle);

		FragmentManager fm = getChildFragmentManager();
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fm.beginTransaction()
				.addToBackStack(tag)
				.setCustomAnimations(R.anim.right_in, R.anim.left_out,
						R.anim.left_in, R.anim.right_out)
				.replace(R.id.realcontent, fragment, tag).commit();
	}

	/**
	 * Columns for siteAll, foodAll, presentAll and hotelAll. "Add" is an SQL keyword, so the
	 * address column is quoted. A new array each time, because the list page fills in the
	 * first entry.
	 */
	private String[] placeColumns() {
		return new String[] { "", "Name as name", "\"Add\" as address",
				"Pic1IconUrl as imageUrl", "Px", "Py", "Id as id" };
	}
}
