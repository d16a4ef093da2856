/*
 * Caches a list row's title view so the adapter can set its text without another lookup.
 */
package com.lansatec.gsmremote;

import android.widget.TextView;

class DeviceViewHolder {	
	
	TextView titleView;
	final DeviceListAdapter adapter;
    DeviceViewHolder(DeviceListAdapter listener) {
    	this.adapter=listener;	
    }	
}
