/*
 * Renders the bonded-device list with the list_row layout, reusing recycled rows through a
 * MainListViewHolder kept in each view's tag. The row count comes from the objects list given to
 * ArrayAdapter, while each row's text is read from appState.bondedDeviceNames at the same
 * position. That list must therefore cover every row position.
 */
package com.lansatec.gsmremote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class MainListAdapter extends ArrayAdapter {

	final GMRCMainActivity activity;
	MainListViewHolder holder;

	MainListAdapter(GMRCMainActivity activity, Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) this.activity
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_row, null);

			this.holder = new MainListViewHolder(this);
			this.holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(this.holder);
		} else {
			this.holder = (MainListViewHolder) convertView.getTag();
		}

		this.holder.title.setText((CharSequence) this.activity.appState.bondedDeviceNames
				.get(position));

		return convertView;
	}
}
