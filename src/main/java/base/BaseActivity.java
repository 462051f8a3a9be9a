/*
 * Hooks every subclass's creation and destruction into the activity list that MyApplication keeps.
 */
package base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Registers each screen with MyApplication while it lives, so MyApplication.exit() can close it.
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removing here keeps exit() from calling finish on screens that are already gone.
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
