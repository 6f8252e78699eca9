package zenlero.tbroc.gov.tw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import dramevik.tbroc.gov.tw.listitem.Item;

/**
 * Adapter of rows with a remote icon and one line of text. The rows keep their own views, with
 * the record id on each view's tag.
 */
public class ImageWithTextListAdapter extends BaseAdapter
{
	LayoutInflater inflater;
	List<Item> items;
	
	public ImageWithTextListAdapter(Context context,List<Item> _items)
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
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return items.get(position).getView(inflater,convertView);
	}
}
