/*
 * Appends outgoing text, prefixed with "sending:" and ended with CRLF, to sendText, then moves the
 * cursor to the end of the log.
 */
package com.lansatec.gsmremote;

class SendingTextRunnable implements Runnable
{
	private final String text;
	final GMRCActivityHandler handler;
	
	SendingTextRunnable(GMRCActivityHandler hand,String text2)
	{
		this.handler = hand;
		this.text = text2;
	}
	
	@Override
	public void run()
	{
		handler.activity.sendText.setText(handler.activity.sendText.getText().toString()+"sending:"+this.text+"\r\n");
		handler.activity.sendText.setSelection(handler.activity.sendText.getText().length());
	}
}
