/*
 * Under Robolectric, prints which activity the app's launcher intent opens, then that screen's
 * view tree with each view's resource name and text, then every log line the app wrote while
 * starting. launch resolves the activity and sets it up, and print walks the views depth first.
 */
package com.calsanix.securealert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric as a launcher does and prints the main screen and the app's
 * log. Left out of the test run by its name: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Taking the class from the intent's component ties the run to whatever activity the
		// manifest declares as the launcher.
		Activity activity = Robolectric
				.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.findViewById(android.R.id.content), "  ");
		System.out.println("Log:");
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			System.out.println("  " + item.tag + ": " + item.msg);
		((SecureAlertActivity) activity).runner = false;
	}

	private static void print(View view, String indent) {
		// Views with no id print no name, because getResourceEntryName needs a real resource id.
		String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
