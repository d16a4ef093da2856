package com.lansatec.gsmremote;

/**
 * A selected button: its page and its button number, both starting at 0.
 */
public class PageButtonHolder
{
	final GMRCMainActivity activity;
	public PageButtonHolder(GMRCMainActivity activity)
	{
		this.activity = activity;
		page = 0;
		buttonNum = 0;
	}
	public int page;
	public int buttonNum;
}
