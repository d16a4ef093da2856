package com.lansatec.gsmremote;

import android.view.View;
import android.widget.AdapterView;

class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	final GMRCActivity activity;
	
	SpinnerItemSelectedListener(GMRCActivity act)
	{
		this.activity = act;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id)
	{
       String channel = parent.getItemAtPosition(position).toString();
       activity.selectedChannel = activity.shared.getChannelId(channel);
	   activity.populateChannelSpinner();  
	   activity.channelSpinner.setSelection(0);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}
}
