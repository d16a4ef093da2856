/*
 * View holder caching a row's title TextView; ListRowAdapter keeps it in the row's tag.
 */
package com.lansatec.gsmremote;

import android.widget.TextView;

class ListRowHolder 
{
	final ListRowAdapter adapter;
	TextView title;
	
	ListRowHolder(ListRowAdapter adapter)
	{
		this.adapter = adapter;
	}
}
