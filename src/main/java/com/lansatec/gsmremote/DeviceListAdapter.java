/*
 * List adapter that shows each entry of the settings activity's devices list as one row, reusing
 * inflated rows through a holder stored in the row's tag.
 */
package com.lansatec.gsmremote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class DeviceListAdapter extends ArrayAdapter {
	
    final SettingsActivity settingsActivity;	
	DeviceViewHolder holder;
	

	DeviceListAdapter(SettingsActivity act, Context context, int textViewResourceId, List objects)
	{
		super(context, textViewResourceId, objects);
		settingsActivity = act;
	}
					
    public View getView(final int position, final View convertView,final ViewGroup parent) {

    	View row = convertView;
    	LayoutInflater inflater = (LayoutInflater) settingsActivity.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		// New rows are inflated from list_row and get a holder that caches the title view;
		// recycled rows reuse the holder from their tag, so findViewById runs once per row.
		if (row == null) {
			
			row = inflater.inflate(R.layout.list_row, null);
			holder = new DeviceViewHolder(this);
			holder.titleView = (TextView) row.findViewById(R.id.title);
			row.setTag(holder);
    	} else {
    		holder = (DeviceViewHolder) row.getTag(); 
    	}    	
    	// The text comes from settingsActivity.devices, not the adapter's own list, so both must
    	// hold the same items in the same order.
    	holder.titleView.setText((CharSequence) settingsActivity.devices.get(position));
    	return row;
    	
    }
    
}
