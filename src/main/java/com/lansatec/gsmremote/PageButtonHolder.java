package com.lansatec.gsmremote;

/**
 * A bind and page index pair, both starting at 0.
 */
public class PageButtonHolder
{
	final GMRCMainActivity activity;
	public PageButtonHolder(GMRCMainActivity activity)
	{
		this.activity = activity;
		bindIndex = 0;
		pageIndex = 0;
	}
	public int bindIndex;
	public int pageIndex;
}
