package com.teldara.chezhushenghuo;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/** Registry of the booking screens; exit() finishes them and keeps the process alive. */
public class SysApplication {
	private static final SysApplication instance = new SysApplication();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static SysApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
