/*
 * Shows one randomly chosen current or upcoming event from the local cal_activity table as a
 * tappable card on a randomly picked background, with a search box and two links that each push
 * another page into this fragment's own child container. onCreate takes the shared database and
 * builds a handler; onCreateView inflates the layout once and reuses it; findviews sizes the
 * widgets through Screen.scaled and wires the listeners. onResume picks the event again on every
 * resume and stores its Id, which onClick hands to the detail page. Any message sent to the
 * handler clears the child back stack and opens the traditional page. Screen.setScreenSize must
 * have run before the view is built, or every scaled size is zero.
 */
package zenlero.tbroc.gov.tw;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.evtalix.dbhandler.DBHelper;
import tw.evtalix.imageloader.ImageLoader;

/**
 * Registered as the click listener for the four card views and the two page links; onClick tells
 * them apart by view id.
 */
public class New_TopicEventFragment extends Fragment implements View.OnClickListener {

    View view;
    TextView event_title, event_time, event_Content;
    ImageView bg_image,event_image;
    /**
     * Public and static, so any code can post to it. Each onCreate replaces it with a handler
     * bound to the newest instance's callback.
     */
    public static Handler handler;
    Dialog bearDialog;
    Dialog tbmgAdDialog;
    SQLiteDatabase db;
    int cube_size;
    int padding;
    Cursor eventCursor;
    /**
     * Id of the event now shown on the card, or null when no event was found. onResume sets it and
     * onClick reads it.
     */
    String id;
    EditText search;
    TextView oldpage;
    TextView timepage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            db = DBHelper.getInstance();

        // The callback field is initialised at declaration, so it already exists when the handler
        // is built here.
        handler = new Handler(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated only once per instance. When the fragment's view is created again,
        // for example on returning from the back stack, the cached view is first detached from its
        // old parent, because a view that still has a parent cannot be added to another.
        if (view == null) {
            view = inflater.inflate(R.layout.tab1_topic_events_new, null);
            padding = Screen.scaled(12);
            // Width of one cell when the screen width, less four paddings, is split into three.
            // For example, on a 640 px wide screen the padding is 12, so the cell is (640 - 48) /
            // 3 = 197.
            cube_size = (Screen.getWidth() - padding * 4) / 3;

            findviews(view);
        } else {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }
        return view;

    }
    
    /**
     * Sizes are in pixels of a 640-wide design, scaled to the real width. Screen.scaled(200) is
     * 200 px on a 640 px screen and 300 px on a 960 px one. Each cast to LinearLayout.LayoutParams
     * holds only while that view's parent in the layout is a LinearLayout.
     */
    void findviews(View view) {

        bg_image = (ImageView) view.findViewById(R.id.bg);
        
        event_image = (ImageView) view.findViewById(R.id.imagelogo);
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) event_image.getLayoutParams();
        lParams.width = Screen.scaled(200);
        lParams.height = Screen.scaled(200);
        event_image.setLayoutParams(lParams);
        event_image.setOnClickListener(this);
        
      search = (EditText) view.findViewById(R.id.search);
      LinearLayout.LayoutParams lParams1 = (LinearLayout.LayoutParams) search.getLayoutParams();
      lParams1.width = Screen.scaled(420);
      lParams1.height = Screen.scaled(58);
      search.setLayoutParams(lParams1);
      
      search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                
                // Only the keyboard's search action is consumed. Other actions return false so the
                // default handling still runs. The keyboard is hidden even when the box is empty
                // and no search starts.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                   
                    if (search.getText().toString() != null
                            && search.getText().toString().length() > 0) {
                        SearchList();
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

    search.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Hides the keyboard when the box loses focus, for example after a tap on
                    // another view.
                    if (!hasFocus) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                          Context.INPUT_METHOD_SERVICE);
                          imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
      
      
      
      TextView sp1 = (TextView) view.findViewById(R.id.sp1);
      LinearLayout.LayoutParams lParams2 = (LinearLayout.LayoutParams) sp1.getLayoutParams();
      lParams2.width = Screen.scaled(200);
      lParams2.height = Screen.scaled(180);
      sp1.setLayoutParams(lParams2);
      
      TextView title = (TextView) view.findViewById(R.id.title);
      LinearLayout.LayoutParams lParams3 = (LinearLayout.LayoutParams) title.getLayoutParams();
      lParams3.width = Screen.scaled(105);
      title.setLayoutParams(lParams3);
      
      TextView sp3 = (TextView) view.findViewById(R.id.sp3);
      LinearLayout.LayoutParams lParams4 = (LinearLayout.LayoutParams) sp3.getLayoutParams();
      lParams4.width = Screen.scaled(30);
      sp3.setLayoutParams(lParams4);
      
      Button nav_icon = (Button) view.findViewById(R.id.nav_icon);
     LinearLayout.LayoutParams lParams5 = (LinearLayout.LayoutParams) nav_icon.getLayoutParams();
     lParams5.width = Screen.scaled(60);
     lParams5.height = Screen.scaled(40);
     nav_icon.setLayoutParams(lParams5);
      
      TextView sp4 = (TextView) view.findViewById(R.id.sp4);
      LinearLayout.LayoutParams lParams6 = (LinearLayout.LayoutParams) sp4.getLayoutParams();
      lParams6.height = Screen.scaled(440);
      sp4.setLayoutParams(lParams6);
      
      
      
      TextView sp5 = (TextView) view.findViewById(R.id.sp5);
      LinearLayout.LayoutParams lParams7 = (LinearLayout.LayoutParams) sp5.getLayoutParams();
      lParams7.height = Screen.scaled(10);
      sp5.setLayoutParams(lParams7);
      
      
      event_title = (TextView) view.findViewById(R.id.event_title);
      // The unit is raw pixels because Screen.scaled already yields pixels; the default sp unit
      // would multiply the size by the density a second time.
      event_title.setTextSize(
              TypedValue.COMPLEX_UNIT_PX,
              Screen.scaled(50));
      event_title.setOnClickListener(this);
      
      event_time = (TextView) view.findViewById(R.id.event_time);
      event_time.setTextSize(
              TypedValue.COMPLEX_UNIT_PX,
              Screen.scaled(25));
      event_time.setOnClickListener(this);
      
      
      event_Content = (TextView) view.findViewById(R.id.event_Content);
      event_Content.setTextSize(
              TypedValue.COMPLEX_UNIT_PX,
              Screen.scaled(28));
      LinearLayout.LayoutParams lParams8 = (LinearLayout.LayoutParams) event_Content.getLayoutParams();
      lParams8.width = Screen.scaled(550);
      event_Content.setLayoutParams(lParams8);
      event_Content.setOnClickListener(this);
      
      oldpage = (TextView) view.findViewById(R.id.oldpage);
      oldpage.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                Screen.scaled(40));
      oldpage.setOnClickListener(this);
      LinearLayout.LayoutParams lParams9 = (LinearLayout.LayoutParams) oldpage.getLayoutParams();
      lParams9.width = Screen.scaled(300);
      oldpage.setLayoutParams(lParams9);
      
      
      timepage = (TextView) view.findViewById(R.id.timepage);
      timepage.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                Screen.scaled(40));
      timepage.setOnClickListener(this);
      LinearLayout.LayoutParams lParams10 = (LinearLayout.LayoutParams) timepage.getLayoutParams();
      lParams10.width = Screen.scaled(300);
      timepage.setLayoutParams(lParams10);
      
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

        // Math.random() lies in [0, 1), so select is 0, 1 or 2 and always indexes the three
        // backgrounds.
        int select = (int) (Math.random() * 3);
        int image_id[] = { R.drawable.mask_bg_01, R.drawable.mask_bg_02, R.drawable.mask_bg_03 };
        bg_image.setImageResource(image_id[select]);


        try {
            // Finds events running today: Start on or before the start of today and End after it.
            // Both are compared as 'yyyy/mm/dd' text, which sorts in date order. Only rows in the
            // app's language are kept, newest start first. An event whose End is today is not
            // included.
            eventCursor = db.query(
                    "cal_activity",
                    new String[] {
                            "Name", "pic1Url", "pic1IconUrl", "Start", "End", "Id", "DateRange",
                            "Px","Py","Description"
                    },
                    "Start <= strftime('%Y/%m/%d', 'now','localtime','start of day') and End > strftime('%Y/%m/%d', 'now','localtime','start of day') and Language = "
                            + "'" + getString(R.string.language) + "' ", null, null, null,
                    "Start desc");
        } catch (SQLiteDatabaseCorruptException e) {
            // After a corrupt-database error the instance is fetched again only if db is null, and
            // the same query is retried once. An error on the retry propagates out of onResume.
            if (db == null) {
                db = DBHelper.getInstance();
            }
            eventCursor = db.query(
                    "cal_activity",
                    new String[] {
                            "Name", "pic1Url", "pic1IconUrl", "Start", "End", "Id", "DateRange",
                            "Px","Py","Description"
                    },
                    "Start <= strftime('%Y/%m/%d', 'now','localtime','start of day') and End > strftime('%Y/%m/%d', 'now','localtime','start of day') and Language = "
                            + "'" + getString(R.string.language) + "' ", null, null, null,
                    "Start desc");
        }

    
        // When nothing runs today, this falls back to events starting after today, ordered by
        // Start ascending and then Id descending.
        if (eventCursor.getCount() == 0) {
            eventCursor.close();
            eventCursor = db.query(
                    "cal_activity",
                    new String[] {
                            "Name", "pic1Url", "pic1IconUrl", "Start", "End", "Id", "DateRange",
                            "Px","Py","Description"
                    },
                    "Start > strftime('%Y/%m/%d', 'now','localtime','start of day') and Language = "
                            + "'" + getString(R.string.language) + "' ", null, null, null,
                    "Start,Id desc");
        }
        // With no event running today or still to come the card is left empty and opens nothing.
        if (eventCursor.getCount() == 0) {
            eventCursor.close();
            event_title.setText("");
            event_time.setText("");
            event_Content.setText("");
            id = null;
            return;
        }
        // Picks a row in [0, count - 1]. For example, with 5 rows a random value of 0.93 gives
        // position 4.
        int position = (int) (Math.random() * eventCursor.getCount());
        eventCursor.moveToPosition(position);
        ImageLoader event_loader = new ImageLoader(getActivity(), R.drawable.x01_no_pic,
        event_image);
        event_loader.execute(eventCursor.getString(eventCursor.getColumnIndex("pic1Url")));
        
        event_title.setText(eventCursor.getString(eventCursor.getColumnIndex("Name")));
        String dateRange = eventCursor.getString(eventCursor.getColumnIndex("DateRange"));
        // A null or empty DateRange is replaced by "Start ~ End" built from the two date columns.
        if (dateRange == null || dateRange.length() < 1) {
            dateRange = eventCursor.getString(eventCursor.getColumnIndex("Start")) + " ~ "
                    + eventCursor.getString(eventCursor.getColumnIndex("End"));
        }
        event_time.setText(dateRange);
        event_Content.setText(eventCursor.getString(eventCursor.getColumnIndex("Description")));
        
        // The Id is kept for onClick. The cursor can then be closed, because every value needed is
        // already copied into the views and this field.
        id = eventCursor.getString(eventCursor.getColumnIndex("Id"));
        eventCursor.close();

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
     * The tapped view is made unclickable so a double tap cannot push the same page twice. The
     * delayed post below re-enables it.
     */
    @Override
    public void onClick(View v) {
       
        Bundle bundle = new Bundle();

        switch(v.getId()) {

        case R.id.imagelogo:
        case R.id.event_title:
        case R.id.event_time:
        case R.id.event_Content:
            // With no event on the card a tap opens nothing, but the break still reaches the
            // delayed re-enable below.
            if (id == null)
                break;
            v.setClickable(false);
            
        // The detail page receives the event Id and the activity type. It replaces the child
        // container and goes on the back stack, so Back returns to this card.
        DetailFragment df = new DetailFragment();
        bundle.putString("id", id);

        bundle.putInt("type", DetailFragment.TYPE_ACTIVITY);

        df.setArguments(bundle);
        getChildFragmentManager().beginTransaction().addToBackStack("TPEActivity")
                .setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in,
                        R.anim.right_out).replace(R.id.realcontent, df, "TPEActivity").commit();
        
        break;
        
        
        // Opens the traditional page in the same container and back stack, using the same
        // animations as the detail page.
        case R.id.oldpage:
            v.setClickable(false);
            TraditionalFragment tf= new TraditionalFragment();
            getChildFragmentManager().beginTransaction().addToBackStack("Traditional")
                    .setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in,
                            R.anim.right_out).replace(R.id.realcontent, tf, "Traditional").commit();
            
            
            break;
            
            
        // Opens the timeline page the same way, under the back-stack name "TimeLine".
        case R.id.timepage:
            
            v.setClickable(false);
            
            TimeLIneFragment timeline = new TimeLIneFragment();
            getChildFragmentManager().beginTransaction().addToBackStack("TimeLine")
                    .setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in,
                            R.anim.right_out).replace(R.id.realcontent, timeline, "TimeLine").commit();
            
            break;

        }

        // re-enable the clickable views shortly after the transition starts, on the main thread
        // that owns them
        handler.postDelayed(new Runnable()
        {
            public void run() {
                event_title.setClickable(true);
                event_time.setClickable(true);
                event_Content.setClickable(true);
                event_image.setClickable(true);
                timepage.setClickable(true);
                oldpage.setClickable(true);
            }
        }, 500);

    }

    /**
     * Opens a list of cal_activity rows for the typed text. All query details travel as arguments:
     * the table, a selection string, the ordering and the column aliases. For example, the text
     * "tea" gives the selection "Language,Name:tea". Results are ordered by Start ascending, and
     * the list is pushed onto the child back stack.
     */
    private void SearchList(){
        TravelListFragment travelFragment = new TravelListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("New_TopicEventFragment", 0);
        bundle.putInt("type", DetailFragment.TYPE_ACTIVITY);
        bundle.putInt("navText", R.string.nav_activity);
        bundle.putString("table", "cal_activity");
        bundle.putString("selection", "Language,Name:" + search.getText().toString());
        bundle.putString("orderBy", "Start ASC");
        bundle.putStringArray("columns",
                new String[] {
                        "",
                        "Name as name", "pic1IconUrl as imageUrl", "DateRange", "Start", "End",
                        "Id as id"
                });
        travelFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().addToBackStack("TravelsToActivityList")
                .setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in,
                        R.anim.right_out).replace(R.id.realcontent, travelFragment, "TravelsToActivityList").commit();
            }
    /**
     * Handles every message the same way, whatever its content. popBackStack is asynchronous, so
     * the entry count does not change during the loop and one pop is queued per entry; the fresh
     * traditional page is then pushed on top. Returning false lets the Handler also run its own
     * handleMessage.
     */
    Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            for(int i = 0; i < getChildFragmentManager().getBackStackEntryCount(); i++) {
                getChildFragmentManager().popBackStack();
            }
            TraditionalFragment tf = new TraditionalFragment();
            getChildFragmentManager().beginTransaction().addToBackStack("Traditional")
                    .setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in,
                            R.anim.right_out).replace(R.id.realcontent, tf, "Traditional").commit();

            return false;
        }
    };
}
