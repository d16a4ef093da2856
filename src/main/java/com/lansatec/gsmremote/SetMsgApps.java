package com.lansatec.gsmremote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Preference row with a bold "Set" button that opens the messenger apps dialog through
 * SetMsgAppsClickListener.
 */
public class SetMsgApps extends Preference {

	private View view;
	private LinearLayout widgetFrame;

	Context context;
	public SetMsgApps(Context context) {
		super(context);
		this.context = context;

	}

	public SetMsgApps(Context context, AttributeSet ats) {
		super(context, ats);
		this.context = context;
	}

	public SetMsgApps(Context context, AttributeSet ats, int defStyle) {
		super(context, ats, defStyle);
		this.context = context;
	}

	@Override protected View onCreateView(ViewGroup parent) {
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = li.inflate(R.layout.button_pref, parent, false);

		widgetFrame = (LinearLayout)view.findViewById(android.R.id.widget_frame);

		Button btn = new Button(getContext());
		btn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		btn.setBackgroundResource(android.R.drawable.btn_default);
		btn.setTextColor(Color.BLACK);
		btn.setTextSize(14);
		btn.setPadding(15, 5, 15, 5);

		btn.setOnClickListener(new SetMsgAppsClickListener(this));

		btn.setTypeface(null, Typeface.BOLD);
		btn.setText("Set");
		widgetFrame.addView(btn);

		return view;
	}

}
