/*
 * Reuses the FindBTPreference row. Once that row's view exists, it takes the last child of the
 * widget frame as the button, labels it "Set" and sends its clicks to SetMsgAppsClickListener.
 */
package com.lansatec.gsmremote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Preference row built like FindBTPreference, its bold button being "Set": it opens the
 * messenger apps dialog through SetMsgAppsClickListener.
 */
public class SetMsgApps extends FindBTPreference {

	public SetMsgApps(Context context) {
		super(context);
	}

	public SetMsgApps(Context context, AttributeSet ats) {
		super(context, ats);
	}

	public SetMsgApps(Context context, AttributeSet ats, int defStyle) {
		super(context, ats, defStyle);
	}

	@Override protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);
		LinearLayout widgetFrame = (LinearLayout)view.findViewById(android.R.id.widget_frame);
		// Relies on FindBTPreference placing its button last in widget_frame; if the last child is
		// not a Button, this cast throws.
		Button btn = (Button)widgetFrame.getChildAt(widgetFrame.getChildCount() - 1);
		btn.setOnClickListener(new SetMsgAppsClickListener(this));
		btn.setText("Set");
		return view;
	}

}
