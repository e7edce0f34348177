package com.mirevel.applocker.privacysecurity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Hosts two tabs, Applications and Settings, each running an embedded activity from its intent.
 * The tag strings are also the ids under which the tab host's local activity manager keeps each
 * tab's activity.
 */
public class MainActivity extends TabActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("Applications").setIndicator("Applications")
				.setContent(new Intent(this, ApplicationListActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("Settings").setIndicator("Settings")
				.setContent(new Intent(this, SettingsActivity.class)));
	}
}
