/*
 * Keeps a process-wide list of live activities. The platform runs this onCreate before any
 * activity starts, so instance is set there and getInstance() returns null before then.
 */
package base;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The app's Application: keeps the activities that BaseActivity registers, so that exit()
 * can finish them all.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	public void exit() {
		// Loops over a copy, so a removeActivity call made while the screens finish cannot disturb
		// the iteration.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		// Screens whose onDestroy runs later find nothing here to remove, which does no harm.
		activityList.clear();
	}
}
