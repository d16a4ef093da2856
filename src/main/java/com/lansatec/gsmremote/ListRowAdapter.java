/*
 * Array adapter whose rows use the list_row layout. The row text comes from a separate items list
 * by position, not from the list given to the superclass, which only sets the row count.
 */
package com.lansatec.gsmremote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class ListRowAdapter extends ArrayAdapter
{
	final GMRCMainActivity activity;
	private final List	   items;
	ListRowHolder holder;
	
	ListRowAdapter(GMRCMainActivity activity, Context ctx, int rowD, List list, List itemsList)
	{
		super(ctx, rowD, list);
		this.activity = activity;
		items  = itemsList;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is reused when given; a new row gets a ListRowHolder that caches its title
		// TextView in the row tag, so reused rows skip findViewById.
		View row=convertView;
		LayoutInflater inflater = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(row == null) 
		{
			row = inflater.inflate(R.layout.list_row, null);

			holder = new ListRowHolder(this);
			holder.title = (TextView)row.findViewById(R.id.title);
			row.setTag(holder);
		} 
		else 
		{
			holder = (ListRowHolder)row.getTag();
		}
		// items needs an entry at every position the adapter's list has, and each entry must be a
		// CharSequence, or this throws.
		holder.title.setText((CharSequence)items.get(position));
		return row;
	}
}
