/*
 * Caches a device row's title view so recycled rows skip findViewById.
 */
package com.lansatec.gsmremote;

import android.widget.TextView;

class MainListViewHolder {

	final MainListAdapter adapter;

	MainListViewHolder(MainListAdapter adapter) {
		this.adapter = adapter;
	}

	TextView title;
}
