/*
 * Renders rows of a list dialog with the list_row layout, reusing recycled row views through a
 * ListTextViewHolder stored in each view's tag. The row count comes from the objects list given to
 * ArrayAdapter, while the text comes from items at the same position. Items must therefore hold at
 * least as many entries as objects.
 */
package com.lansatec.gsmremote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class ListTextAdapter extends ArrayAdapter {
	
	final GMRCMainActivity activity;
	private final List items;
	
	/**
	 * Holds the holder of the row bound most recently; it is reassigned on every getView call.
	 */
	ListTextViewHolder holder;

	ListTextAdapter(GMRCMainActivity activity, Context context, int textViewResourceId,	List objects, List items) {
		super(context, textViewResourceId, objects);
		this.activity = activity;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		LayoutInflater mInflater = (LayoutInflater) this.activity.getApplicationContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);		    	
		
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_row, null);

			holder = new ListTextViewHolder(this);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ListTextViewHolder) convertView.getTag();
		}

		holder.title.setText((CharSequence) this.items.get(position));

		return convertView;
	}
}
