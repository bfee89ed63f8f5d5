/*
 * Sets up an activity with the main layout and a custom window title, then looks up the title text
 * and two image views so subclasses can fill them.
 */
package com.solteto.translator;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseActivity extends Activity {

		protected TextView title;
		protected ImageView icon;
		protected ImageView logo;
		
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The custom title must be requested before setContentView, and its layout can only be
	        // set after the content view.
	        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.main);
	        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
	        this.title = (TextView)this.findViewById(R.id.title);
	        this.icon = (ImageView)this.findViewById(R.id.icon);
	        this.logo = (ImageView)this.findViewById(R.id.logo);
	    }
	}
