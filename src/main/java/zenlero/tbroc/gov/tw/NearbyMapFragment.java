/*
 * Shows a map of one record and the records related to it, read from the local SQLite database.
 * onCreateView reads the id and type from the arguments, takes the shared database and asks the
 * child map fragment for its map. onMapReady then queries the related rows and draws them through
 * addMarkers, so it relies on bundle, id and db already being set. Every marker title packs name,
 * id and type joined by ";;". The info window adapter and click listener split that title back
 * apart, and a click on an info window opens DetailFragment inside the parent fragment.
 */
package zenlero.tbroc.gov.tw;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import tw.evtalix.dbhandler.DBHelper;

public class NearbyMapFragment extends Fragment implements OnMapReadyCallback{
    TextView nav_title;
    Button nav_back, nav_icon;
    /**
     * Root view, inflated once and reused when the fragment comes back from the back stack, so the
     * map and its markers are not rebuilt.
     */
    View view;
    /**
     * Set only in onMapReady; addMarkers draws onto it, so it must not be called before the map is
     * ready.
     */
    GoogleMap map;
    SQLiteDatabase db;

    /**
     * id comes from the "id" argument. table and selections are scratch values rebuilt by each
     * single-record branch of onMapReady.
     */
    String id, table, selections;
    Bundle bundle;
    SupportMapFragment mapFragment;

    /**
     * Builds the bubble from the first ";;" field of the marker title, which is the display name.
     */
    GoogleMap.InfoWindowAdapter adapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null here makes the map draw its default frame around the view returned by
            // getInfoContents.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Reads from getActivity(), so this only works while the fragment is attached.
            View view = getActivity().getLayoutInflater().inflate(R.layout.infowindow, null);
            TextView title = (TextView)view.findViewById(R.id.title);
            title.setText(marker.getTitle().split(";;")[0]);
            return view;
        }
    };

    /**
     * Reads the id and type back from the marker title and opens their detail page. A title
     * "Temple;;17;;3" opens id "17" with type 3. A name that contains ";;" would shift these
     * fields.
     */
    GoogleMap.OnInfoWindowClickListener infoClick = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            final String[] texts = marker.getTitle().split(";;");
            DetailFragment fragment = new DetailFragment();
            Bundle args = new Bundle();
            // Throws NumberFormatException if the third field is not an integer. Every title built
            // in this class ends with an int.
            args.putInt("type", Integer.parseInt(texts[2]));
            args.putString("id", texts[1]);
            fragment.setArguments(args);
            // Swaps the content of the parent fragment's realcontent container and puts the step
            // on the back stack so Back returns to this map. The four animations are enter, exit,
            // pop-enter and pop-exit, in that order. getParentFragment() must be non-null, so this
            // fragment has to be hosted as a child fragment.
            getParentFragment().getChildFragmentManager().beginTransaction().addToBackStack("NearByMapToDetail").setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out).replace(R.id.realcontent, fragment, "LocationToDetail").commit();
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call reads the arguments and wires the map. Later calls reuse the cached view.
        if (view == null){
            view = inflater.inflate(R.layout.nearby_map_fragment, null);

            bundle = getArguments();
            // Needs "id", "type", "name", "latitude" and "longitude" in the arguments. The last
            // four are read in onMapReady.
            id = bundle.getString("id");
            db = DBHelper.getInstance();

            nav_back = (Button)view.findViewById(R.id.nav_back);
            ViewGroup.LayoutParams params = nav_back.getLayoutParams();
            // Sizes are given as fixed numbers and passed through Screen.scaled before use.
            params.width = Screen.scaled(88);
            params.height = Screen.scaled(102);
            nav_title = (TextView)view.findViewById(R.id.nav_title);
            // COMPLEX_UNIT_PX makes the scaled number a raw pixel size, not sp.
            nav_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(45));
            nav_title.setPadding(Screen.scaled(32), 0, 0, 0);
            nav_icon = (Button)view.findViewById(R.id.nav_icon);
            params = nav_icon.getLayoutParams();
            params.width = Screen.scaled(120);
            params.height = Screen.scaled(100);

            if (mapFragment == null){
                // The map is declared in nearby_map_fragment, so it lives in this fragment's child
                // manager and is looked up by its id.
                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.nearby_map_fragment);
            }
            // onMapReady is called back later, after the view has been returned.
            mapFragment.getMapAsync(this);
        }else{
            // A view that still has a parent cannot be attached again, so on re-creation it is
            // first detached from the old container.
            ViewGroup viewGroup = (ViewGroup)view.getParent();
            if (viewGroup != null)
                viewGroup.removeView(view);
        }
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        // Showing the user's location needs location permission at runtime. Without it this call
        // throws a SecurityException.
        map.setMyLocationEnabled(true);
        Cursor cursor = null, linkCursor = null, cursor2 = null;
        // The source record's type decides which tables are searched. Each branch leaves cursor
        // and linkCursor for the shared close below. Each cursor2 is closed inside addMarkers.
        switch (bundle.getInt("type")){
            case DetailFragment.TYPE_ACTIVITY:
                // For an activity, related rows come straight from dataRelation, where this id is
                // selfObjectId.
                linkCursor = db.query("dataRelation", new String[]{"otherType", "otherObjectId"}, "selfObjectId=?", new String[]{String.valueOf(id)}, null, null, null);

                while (linkCursor.moveToNext()){
                    String key = "";
                    int type = linkCursor.getInt(linkCursor.getColumnIndex("otherType"));
                    switch (type){
                        // Maps the related row's otherType to the table that holds it. Any other
                        // value leaves key empty, so that row is skipped.
                        case 2:
                            key = "presentAll";
                            break;
                        case 3:
                            key = "foodAll";
                            break;
                        case 4:
                            key = "hotelAll";
                            break;
                        case 5:
                            key = "siteAll";
                            break;
                    }
                    if (!key.equals("")) {
                        cursor2 = db.query(key, new String[]{"Name", "Id", "Px", "Py"}, "language=" + getString(R.string.language) + " and Id=?", new String[]{String.valueOf(linkCursor.getString(linkCursor.getColumnIndex("otherObjectId")))}, null, null, null);
                        // Turns otherType into the type code passed on. Codes 2, 3 and 4 become 3,
                        // 4 and 5, and 5 wraps to 2. For example, a foodAll link (3) draws with
                        // type 4.
                        addMarkers(cursor2, type == 5 ? 2 : type + 1);
                    }
                }
                break;
            case DetailFragment.TYPE_SPOT:
                table = "siteAll";
                selections = "Id=? and Language="+this.getString(R.string.language);
                cursor = db.query(table, null, selections, new String[]{String.valueOf(id)} , null, null, null);
                // The lookup assumes the id exists in this language. With no row, getString on
                // position 0 fails.
                cursor.moveToPosition(0);
                String zipcode = cursor.getString(cursor.getColumnIndex("Zipcode"));
                // Removes every space in the zipcode. A null zipcode becomes "", which turns off
                // the zipcode search below.
                zipcode = zipcode != null? zipcode.replace(" ", "") : "";

                // The join with cal_activity keeps only relations whose other end is an activity.
                // Grouping by selfObjectId draws each activity once, even if it is linked several
                // times.
                linkCursor = db.query("dataRelation dr, cal_activity ca", new String[]{"dr.*"}, "dr.otherObjectId = ? and dr.selfObjectId = ca.Id", new String[]{String.valueOf(id)}, "selfObjectId", null, null);
                if (linkCursor.getCount() > 0){
                    while (linkCursor.moveToNext()){
                        cursor2 = db.query("cal_activity", new String[]{"Name","Id", "Px", "Py"}, "language="+getString(R.string.language)+" and Id=?", new String[]{String.valueOf(linkCursor.getString(linkCursor.getColumnIndex("selfObjectId")))}, null ,null, null);
                        addMarkers(cursor2, DetailFragment.TYPE_ACTIVITY);
                    }
                }
                // Items in the other three tables that share the zipcode are treated as nearby.
                // rtrim ignores trailing spaces in the stored value, so a stored "900  " still
                // matches "900".
                if (!zipcode.equals("")){
                    cursor2 = db.query("presentAll", new String[]{"Name","Id", "Px", "Py"}, "rtrim("+"Zipcode"+")=? and Language="+getString(R.string.language), new String[]{zipcode}, null ,null, null);
                    addMarkers(cursor2, DetailFragment.TYPE_GIFT);
                    cursor2 = db.query("hotelAll", new String[]{"Name","Id", "Px", "Py"}, "rtrim("+"Zipcode"+")=? and Language="+getString(R.string.language), new String[]{zipcode}, null ,null, null);
                    addMarkers(cursor2, DetailFragment.TYPE_LIVE);
                    cursor2 = db.query("foodAll", new String[]{"Name","Id", "Px", "Py"}, "rtrim("+"Zipcode"+")=? and Language="+getString(R.string.language), new String[]{zipcode}, null ,null, null);
                    addMarkers(cursor2, DetailFragment.TYPE_FOOD);
                }
                break;
            // Same steps as the spot branch, with this record's table swapped for siteAll among
            // the zipcode searches.
            case DetailFragment.TYPE_GIFT:
                table = "presentAll";
                selections = "Id=? and Language="+this.getString(R.string.language);
                cursor = db.query(table, null, selections, new String[]{String.valueOf(id)} , null, null, null);
                cursor.moveToPosition(0);
                zipcode = cursor.getString(cursor.getColumnIndex("Zipcode"));
                zipcode = zipcode != null? zipcode.replace(" ", "") : "";

                linkCursor = db.query("dataRelation dr, cal_activity ca", new String[]{"dr.*"}, "dr.otherObjectId = ? and dr.selfObjectId = ca.Id", new String[]{String.valueOf(id)}, "selfObjectId", null, null);
                if (linkCursor.getCount() > 0){
                    while (linkCursor.moveToNext()){
                        cursor2 = db.query("cal_activity", new String[]{"Name","Id", "Px", "Py"}, "language="+getString(R.string.language)+" and Id=?", new String[]{String.valueOf(linkCursor.getString(linkCursor.getColumnIndex("selfObjectId")))}, null ,null, null);
                        addMarkers(cursor2, DetailFragment.TYPE_ACTIVITY);
                    }
                }
                if (!zipcode.equals("")){
                    cursor2 = db.query("siteAll", new String[]{"Name","Id", "Px", "Py"}, "rtrim("+"Zipcode"+")=? and Language="+getString(R.string.language), new String[]{zipcode}, null ,null, null);
                    addMarkers(cursor2, DetailFragment.TYPE_SPOT);
                    cursor2 = db.query("hotelAll", new String[]{"Name","Id", "Px", "Py"}, "rtrim("+"Zipcode"+")=? and Language="+getString(R.string.language), new String[]{zipcode}, null ,null, null);
                    addMarkers(cursor2, DetailFragment.TYPE_LIVE);
                    cursor2 = db.query("foodAll", new String[]{"Name","Id", "Px", "Py"}, "rtrim("+"Zipcode"+")=? and Language="+getString(R.string.language), new String[]{zipcode}, null ,null, null);
                    addMarkers(cursor2, DetailFragment.TYPE_FOOD);
                }
                break;
            // Same steps again, searching presentAll, hotelAll and siteAll by zipcode.
            case DetailFragment.TYPE_FOOD:
                table = "foodAll";
                selections = "Id=? and Language="+this.getString(R.string.language);
                cursor = db.query(table, null, selections, new String[]{String.valueOf(id)} , null, null, null);
                cursor.moveToPosition(0);
                zipcode = cursor.getString(cursor.getColumnIndex("Zipcode"));
                zipcode = zipcode != null? zipcode.replace(" ", "") : "";

                linkCursor = db.query("dataRelation dr, cal_activity ca", new String[]{"dr.*"}, "dr.otherObjectId = ? and dr.selfObjectId = ca.Id", new String[]{String.valueOf(id)}, "selfObjectId", null, null);
                if (linkCursor.getCount() > 0){
                    while (linkCursor.moveToNext()){
                        cursor2 = db.query("cal_activity", new String[]{"Name","Id", "Px", "Py"}, "language="+getString(R.string.language)+" and Id=?", new String[]{String.valueOf(linkCursor.getString(linkCursor.getColumnIndex("selfObjectId")))}, null ,null, null);
                        addMarkers(cursor2, DetailFragment.TYPE_ACTIVITY);
                    }
                }
                if (!zipcode.equals("")){
                    cursor2 = db.query("presentAll", new String[]{"Name","Id", "Px", "Py"}, "rtrim("+"Zipcode"+")=? and Language="+getString(R.string.language), new String[]{zipcode}, null ,null, null);
                    addMarkers(cursor2, DetailFragment.TYPE_GIFT);
                    cursor2 = db.query("hotelAll", new String[]{"Name","Id", "Px", "Py"}, "rtrim("+"Zipcode"+")=? and Language="+getString(R.string.language), new String[]{zipcode}, null ,null, null);
                    addMarkers(cursor2, DetailFragment.TYPE_LIVE);
                    cursor2 = db.query("siteAll", new String[]{"Name","Id", "Px", "Py"}, "rtrim("+"Zipcode"+")=? and Language="+getString(R.string.language), new String[]{zipcode}, null ,null, null);
                    addMarkers(cursor2, DetailFragment.TYPE_SPOT);
                }
                break;
            // Same steps again, searching presentAll, foodAll and siteAll by zipcode.
            case DetailFragment.TYPE_LIVE:
                table = "hotelAll";
                selections = "Id=? and Language="+this.getString(R.string.language);
                cursor = db.query(table, null, selections, new String[]{String.valueOf(id)} , null, null, null);
                cursor.moveToPosition(0);
                zipcode = cursor.getString(cursor.getColumnIndex("Zipcode"));
                zipcode = zipcode != null? zipcode.replace(" ", "") : "";

                linkCursor = db.query("dataRelation dr, cal_activity ca", new String[]{"dr.*"}, "dr.otherObjectId = ? and dr.selfObjectId = ca.Id", new String[]{String.valueOf(id)}, "selfObjectId", null, null);
                if (linkCursor.getCount() > 0){
                    while (linkCursor.moveToNext()){
                        cursor2 = db.query("cal_activity", new String[]{"Name","Id", "Px", "Py"}, "language="+getString(R.string.language)+" and Id=?", new String[]{String.valueOf(linkCursor.getString(linkCursor.getColumnIndex("selfObjectId")))}, null ,null, null);
                        addMarkers(cursor2, DetailFragment.TYPE_ACTIVITY);
                    }
                }
                if (!zipcode.equals("")){
                    cursor2 = db.query("presentAll", new String[]{"Name","Id", "Px", "Py"}, "rtrim("+"Zipcode"+")=? and Language="+getString(R.string.language), new String[]{zipcode}, null ,null, null);
                    addMarkers(cursor2, DetailFragment.TYPE_GIFT);
                    cursor2 = db.query("foodAll", new String[]{"Name","Id", "Px", "Py"}, "rtrim("+"Zipcode"+")=? and Language="+getString(R.string.language), new String[]{zipcode}, null ,null, null);
                    addMarkers(cursor2, DetailFragment.TYPE_FOOD);
                    cursor2 = db.query("siteAll", new String[]{"Name","Id", "Px", "Py"}, "rtrim("+"Zipcode"+")=? and Language="+getString(R.string.language), new String[]{zipcode}, null ,null, null);
                    addMarkers(cursor2, DetailFragment.TYPE_SPOT);
                }
                break;
        }
        // Only the source-record and link cursors are closed here. In the activity branch cursor
        // is still null, hence the checks.
        if (linkCursor != null)
            linkCursor.close();
        if (cursor != null)
            cursor.close();

        // The record itself gets the "self" icon and the same title format, so its info window
        // also opens its detail page. Its coordinates come from the arguments, not from the
        // database.
        map.addMarker(new MarkerOptions().title(bundle.getString("name")+";;"+bundle.getString("id")+";;"+bundle.getInt("type")).position(new LatLng(bundle.getFloat("latitude"), bundle.getFloat("longitude"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.self)));
        // Zoom level 16 centres a street-level view on the record.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(bundle.getFloat("latitude"), bundle.getFloat("longitude")), 16f));

        // Set after the markers are added. Both the adapter and the listener take effect for every
        // marker on the map.
        map.setInfoWindowAdapter(adapter);
        map.setOnInfoWindowClickListener(infoClick);
    }

    /**
     * Takes ownership of the cursor: it reads every row and closes it. The cursor needs Name, Id,
     * Px and Py columns.
     */
    public void addMarkers(Cursor cursor, int type){
        int icon = 0;
        // Picks the icon from the type code. Any other code leaves icon at 0.
        switch (type){
            case DetailFragment.TYPE_ACTIVITY:
                icon = R.drawable.active;
                break;
            case DetailFragment.TYPE_SPOT:
                icon = R.drawable.attraction;
                break;
            case DetailFragment.TYPE_GIFT:
                icon = R.drawable.store;
                break;
            case DetailFragment.TYPE_FOOD:
                icon = R.drawable.food_ic;
                break;
            case DetailFragment.TYPE_LIVE:
                icon = R.drawable.stay;
                break;
        }

        // moveToNext starts before the first row, so an empty cursor adds nothing.
        while (cursor.moveToNext()){
            // Py is used as latitude and Px as longitude. The type goes into the title so a click
            // can reopen the right detail page.
            map.addMarker(new MarkerOptions().title(cursor.getString(cursor.getColumnIndex("Name"))+";;"+cursor.getString(cursor.getColumnIndex("Id"))+";;"+type)
                    .position(new LatLng(cursor.getFloat(cursor.getColumnIndex("Py")),cursor.getFloat(cursor.getColumnIndex("Px"))))
                    .icon(BitmapDescriptorFactory.fromResource(icon)));
        }
        cursor.close();
    }


    @Override
    public void onDestroyView() {
        // The map belongs to this fragment's child manager, which is already stopped here.
        FragmentManager fm = getChildFragmentManager();
        // The map fragment is removed only when this fragment is really being removed. When the
        // view is just torn down for the back stack, the map is kept.
        if (isRemoving()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(mapFragment);
            // The state may already be saved at this point, and a plain commit would then throw.
            ft.commitAllowingStateLoss();
        }
        super.onDestroyView();
    }
}
