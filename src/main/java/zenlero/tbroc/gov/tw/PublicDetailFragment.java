/*
 * Shows one public service place from the publicAll table: a header with its name and coordinates,
 * a list with its address and phone number, and a map marker at its position. onCreateView reads
 * the Id argument and queries the row once. It keeps the cursor open because onMapReady later
 * reads the coordinates and name from it, and the list adapter is attached only once the map is
 * ready. The header's font buttons step the list text between 24, 28 and 32 and refresh the list.
 */
package zenlero.tbroc.gov.tw;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dramevik.tbroc.gov.tw.listitem.DetailAdapter;
import dramevik.tbroc.gov.tw.listitem.Item;
import dramevik.tbroc.gov.tw.listitem.ListItem;
import dramevik.tbroc.gov.tw.listitem.PublicHeader;

import tw.evtalix.dbhandler.DBHelper;

/**
 * Implements OnMapReadyCallback, so getMapAsync(this) delivers the map to onMapReady.
 */
public class PublicDetailFragment extends Fragment implements OnMapReadyCallback {
    View view;
    ListView list;
    DetailAdapter adapter;
    Cursor cursor;
    SQLiteDatabase db;
    Bundle bundle;
    String id;
    SupportMapFragment mapFragment;
    GoogleMap map;
    LocationManager lm;

    List<Item> viewList;
    LinearLayout scroll_layout;
    Button nav_back,nav_icon;
    TextView nav_title;

    /**
     * Current list text size. headerClick keeps it at 24, 28 or 32, and it starts at 28.
     */
    int fontSize = 28;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated and queried only once per instance. On later calls the cached view is detached
        // from its old parent before it is returned.
        if (view == null) {
            view = inflater.inflate(R.layout.public_detail_fragment, null);
            bundle = getArguments();
            db = DBHelper.getInstance();
            id = bundle.getString("id");

            nav_back = (Button) view.findViewById(R.id.nav_back);
            // The params are edited in place without setLayoutParams. The view has not been laid
            // out yet, so its first layout uses them.
            ViewGroup.LayoutParams lParams = nav_back.getLayoutParams();
            lParams.width = Screen.scaled(88);
            lParams.height = Screen.scaled(102);

            nav_title = (TextView) view.findViewById(R.id.nav_title);
            nav_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Screen.scaled(45));
            nav_title.setPadding(Screen.scaled(32), 0, 0, 0);
            nav_title.setText(R.string.nav_service);

            nav_icon = (Button) view.findViewById(R.id.nav_icon);
            lParams = nav_icon.getLayoutParams();
            lParams.width = Screen.scaled(120);
            lParams.height = Screen.scaled(100);

            // The reads below assume at least one matching row, and only the first row is used.
            cursor = db.query("publicAll", new String[] {
                    "Name", "Address", "Tel", "Px", "Py"
            }, "language=" + getString(R.string.language) + " and Id=" + id, null, null, null, null);

            cursor.moveToPosition(0);
            HashMap<String, String> datas = new HashMap<String, String>();
            viewList = new ArrayList<Item>();
            datas.put("name", cursor.getString(cursor.getColumnIndex("Name")));
            // Py is stored as latitude and Px as longitude, the same mapping onMapReady uses.
            datas.put("latitude", cursor.getString(cursor.getColumnIndex("Py")));
            datas.put("longitude", cursor.getString(cursor.getColumnIndex("Px")));
            viewList.add(new ListItem(R.string.address, cursor.getString(cursor
                    .getColumnIndex("Address"))));
            viewList.add(new ListItem(R.string.tel,
                    cursor.getString(cursor.getColumnIndex("Tel"))));

            scroll_layout = (LinearLayout) view.findViewById(R.id.scroll_layout);
            scroll_layout.removeAllViews();
            // The header gets headerClick, so its font buttons call back into this fragment.
            scroll_layout.addView(new PublicHeader(getActivity(), datas, headerClick).getView(inflater, null));
            list = (ListView) view.findViewById(R.id.listview);
            adapter = new DetailAdapter(getActivity(), viewList);

            lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // The map fragment is looked up by id in the child manager that holds the inflated
            // layout's fragments.
            if (mapFragment == null) {
                mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(
                        R.id.public_map_fragment);
            }

            // onMapReady is called once the map is available, and the list is filled only at that
            // point.
            mapFragment.getMapAsync(this);

        } else {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMyLocationEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);

        // Py becomes latitude and Px longitude. Float.parseFloat throws on a null or non-numeric
        // column value.
        LatLng point = new LatLng(Float.parseFloat(cursor.getString(cursor
                .getColumnIndex("Py"))), Float.parseFloat(cursor.getString(cursor
                .getColumnIndex("Px"))));
       map.addMarker(new MarkerOptions().position(point)
               .title(cursor.getString(cursor
                .getColumnIndex("Name"))).icon(BitmapDescriptorFactory.fromResource(R.drawable.self)));

        // Zoom level 16 centred on the place, with no animation.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16));

        list.setAdapter(adapter);
    
    }

    @Override
    public void onDestroyView() {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.public_map_fragment);
        // The map fragment is removed only when this fragment itself is being removed, not on a
        // plain view teardown. Its child manager is stopped by then, hence allowing state loss.
        if (this.isRemoving()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
        super.onDestroyView();
    }

    View.OnClickListener headerClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.detail_font_small_text:
                    // The small button steps down by 4 but never below 24: 32 becomes 28, 28
                    // becomes 24, and 24 stays 24. The big button below mirrors this, with 32 as
                    // the top.
                    if (fontSize == 28) {
                        fontSize -= 4;
                    }
                    else if (fontSize == 32) {
                        fontSize -= 4;
                    }
                    for (int i = 0; i < viewList.size(); i++) {
                        // The class must match exactly, so subclasses of ListItem are not resized.
                        if (viewList.get(i).getClass().equals(ListItem.class)) {
                            ((ListItem) viewList.get(i)).setTextSize(fontSize);
                        }
                    }
                    adapter.notifyDataSetChanged();

                    break;
                case R.id.detail_font_big_text:
                    if (fontSize == 28) {
                        fontSize += 4;
                    }
                    else if (fontSize == 24) {
                        fontSize += 4;
                    }
                    for (int i = 0; i < viewList.size(); i++) {
                        if (viewList.get(i).getClass().equals(ListItem.class)) {
                            ((ListItem) viewList.get(i)).setTextSize(fontSize);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

    };
}
