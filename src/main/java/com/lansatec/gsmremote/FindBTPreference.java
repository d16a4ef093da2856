/*
 * A preference whose row is inflated from `R.layout.button_pref`. A bold "Find" button is created
 * in code and added to the row's `android.R.id.widget_frame` container. Clicks go to
 * `FindBtClickListener`, which is built with this preference.
 */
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

public class FindBTPreference extends Preference {

	private View view;
	private LinearLayout widgetFrame;

	Context context;
	public FindBTPreference(Context context) {
		super(context);
		this.context = context;

	}

	public FindBTPreference(Context context, AttributeSet ats) {
		super(context, ats);
		this.context = context;
	}

	public FindBTPreference(Context context, AttributeSet ats, int defStyle) {
		super(context, ats, defStyle);
		this.context = context;
	}

	@Override protected View onCreateView(ViewGroup parent) {
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// `attachToRoot` is false because the `Preference` framework attaches the returned view
		// itself. Each call overwrites the `view` and `widgetFrame` fields.
		view = li.inflate(R.layout.button_pref, parent, false);

		// The cast requires the layout's `widget_frame` to be a `LinearLayout`. If the ID were
		// absent, `addView` below would fail on null.
		widgetFrame = (LinearLayout)view.findViewById(android.R.id.widget_frame);

		Button btn = new Button(getContext());
		// `LinearLayout.LayoutParams` matches the container type found above.
		btn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		btn.setBackgroundResource(android.R.drawable.btn_default);
		btn.setTextColor(Color.BLACK);
		btn.setTextSize(14);
		// `setTextSize(14)` is in sp, while these padding values are raw pixels.
		btn.setPadding(15, 5, 15, 5);

		btn.setOnClickListener(new FindBtClickListener(this));		

		btn.setTypeface(null, Typeface.BOLD);		
		btn.setText("Find");
		widgetFrame.addView(btn);

		return view;
	}

}
