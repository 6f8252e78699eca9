package dramevik.tbroc.gov.tw.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over Item rows: the travel and activity lists (distance cells, with an ad row on top
 * when online), and through its subclasses the icon lists and the detail list.
 */
public class CellWithDistanceListAdapter extends BaseAdapter
{
	LayoutInflater inflater;
	/**
	 * The caller's own list. The caller refills it and then calls notifyDataSetChanged.
	 */
	List<Item> items;
	
	public CellWithDistanceListAdapter(Context context,List<Item> _items)
	{
		inflater=LayoutInflater.from(context);
		items=_items;
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}
	
	@Override
	public Item getItem(int position)
	{
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		return items.get(position).getViewType();
	}
	
	/**
	 * Rows keep and return their own views, and the record id is on each view's tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return items.get(position).getView(inflater,convertView);
	}
}
