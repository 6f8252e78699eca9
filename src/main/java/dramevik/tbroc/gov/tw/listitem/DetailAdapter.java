package dramevik.tbroc.gov.tw.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of the detail list: a header row followed by labelled rows. Each row builds its own
 * view; the row type is the ordinal of RowType.
 */
public class DetailAdapter extends BaseAdapter
{
	public enum RowType {
		LIST_ITEM, HEADER_ITEM
	}
	
	LayoutInflater inflater;
	/**
	 * The caller's own list, so changes to it show after notifyDataSetChanged.
	 */
	List<Item> items;
	
	public DetailAdapter(Context context,List<Item> _items)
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
	public int getViewTypeCount()
	{
		return RowType.values().length;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		return items.get(position).getViewType();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return items.get(position).getView(inflater,convertView);
	}
}
