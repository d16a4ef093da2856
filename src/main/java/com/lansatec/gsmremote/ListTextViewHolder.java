/*
 * Caches a list row's title view so recycled rows skip findViewById.
 */
package com.lansatec.gsmremote;

import android.widget.TextView;

class ListTextViewHolder {
	
	final ListTextAdapter adapter;

	ListTextViewHolder(ListTextAdapter adapter) {
		this.adapter = adapter;
	}
	
	TextView title;
}
