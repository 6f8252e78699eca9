package zenlero.tbroc.gov.tw;

import android.content.Context;

import java.util.List;

import dramevik.tbroc.gov.tw.listitem.CellWithDistanceListAdapter;
import dramevik.tbroc.gov.tw.listitem.Item;

/**
 * Adapter of rows with a remote icon and one line of text. The rows keep their own views, with
 * the record id on each view's tag.
 */
public class ImageWithTextListAdapter extends CellWithDistanceListAdapter
{
	public ImageWithTextListAdapter(Context context,List<Item> _items)
	{
		super(context,_items);
	}
}
