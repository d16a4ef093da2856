/*
 * Appends received text and a CRLF to the activity's recvText, then moves the cursor to the end so
 * the newest line stays visible.
 */
package com.lansatec.gsmremote;

class ReceivedTextRunnable implements Runnable
{
	private final String text;
	final GMRCActivityHandler handler;
	
	ReceivedTextRunnable(GMRCActivityHandler hand,String text2)
	{
		this.handler = hand;
		this.text = text2;
	}
	
	@Override
	public void run()
	{
		handler.activity.recvText.setText(handler.activity.recvText.getText().toString()+this.text+"\r\n");
		handler.activity.recvText.setSelection(handler.activity.recvText.getText().length());
	}
}
