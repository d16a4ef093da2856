/*
 * Preference row, built on ListPreference, whose view is the button_pref layout with a "Send test
 * com" button added to its widget frame. Taps on the button go to TestButtonClickListener, and
 * openDialog lets other code show the list dialog directly.
 */
package com.lansatec.gsmremote;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class TestButton extends ListPreference {
	  Context context;
	  private LinearLayout widgetFrame;
	  private View rootView;	    

	  public TestButton(Context context) {
	        super(context);
	        this.context = context;
	    }

	    public TestButton(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        this.context = context;
	    }

	    /**
	     * Passing null as the saved state opens the list dialog fresh, as a normal row click
	     * would.
	     */
	    public void openDialog() {
	        showDialog(null);
	    }

	    @Override
	    protected View onCreateView(ViewGroup parent) {
	    	
	    	super.onCreateView(parent);

	        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Inflated with attachToRoot false so the preference list can attach the row itself.
	        rootView = li.inflate(R.layout.button_pref, parent, false);
	        // button_pref must contain android.R.id.widget_frame, or addView below throws a
	        // NullPointerException.
	        widgetFrame = (LinearLayout) rootView.findViewById(android.R.id.widget_frame);

	        // Test button placed in the preference's widget frame
	        Button button = new Button(this.getContext());
	        
	        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  	        button.setBackgroundResource(android.R.drawable.btn_default);
  	        button.setTextColor(Color.BLACK);
  	        button.setTextSize(14);
  	        // Padding values are raw pixels, while setTextSize(14) is in scaled pixels.
  	        button.setPadding(25, 5, 25, 5);
  	        
  	        button.setOnClickListener(new TestButtonClickListener(this));
  	       
  	        button.setTypeface(null, Typeface.BOLD);

  	        button.setText("Send test com");  	        
  	        
	        widgetFrame.addView(button);
	        
	        // A tap elsewhere on the row goes to TestButtonRowClickListener instead of the default
	        // preference click.
	        rootView.setOnClickListener(new TestButtonRowClickListener(this));

	        return rootView;
	    }	

}
