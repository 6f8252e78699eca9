package dramevik.tbroc.gov.tw.listitem;

import android.content.Context;

import java.util.List;

/**
 * Adapter of the detail list: a header row followed by labelled rows. Each row builds its own
 * view; the row type is the ordinal of RowType.
 */
public class DetailAdapter extends CellWithDistanceListAdapter
{
	public enum RowType {
		LIST_ITEM, HEADER_ITEM
	}
	
	public DetailAdapter(Context context,List<Item> _items)
	{
		super(context,_items);
	}
	
	@Override
	public int getViewTypeCount()
	{
		return RowType.values().length;
	}
}
