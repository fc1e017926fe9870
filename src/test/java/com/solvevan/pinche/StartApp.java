package com.solvevan.pinche;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's launcher: runs the app under Robolectric from the manifest's launcher intent,
 * lets the splash move on, then takes the user's steps, printing after each the screen shown (activity,
 * visible texts, dialogs, toast) and the path of a PNG screenshot.
 * Steps: tap:ID_OR_TEXT, type:ID=TEXT, item:LIST_ID:POSITION, swipe:PAGER_ID, wait:MS,
 * notification:TEXT, back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) {
		System.setProperty("start.steps", String.join("\n", args));
		Result r = JUnitCore.runClasses(StartApp.class);
		for (Failure f : r.getFailures()) {
			System.out.println("FAILED: " + f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		AppDriver app = new AppDriver();
		File dir = new File("target/screens");
		int n = 0;
		app.launch();
		app.settle();
		show(app, dir, n++, "start");
		app.advance(2000);
		show(app, dir, n++, "after the splash");
		String steps = System.getProperty("start.steps", "");
		for (String step : steps.split("\n")) {
			if (step.isEmpty()) {
				continue;
			}
			if (step.startsWith("tap:")) {
				app.tap(step.substring(4));
			} else if (step.startsWith("type:")) {
				String[] kv = step.substring(5).split("=", 2);
				app.type(kv[0], kv[1]);
			} else if (step.startsWith("item:")) {
				String[] li = step.substring(5).split(":");
				app.item(li[0], Integer.parseInt(li[1]));
			} else if (step.startsWith("swipe:")) {
				app.swipe(step.substring(6));
			} else if (step.startsWith("wait:")) {
				app.advance(Long.parseLong(step.substring(5)));
			} else if (step.startsWith("notification:")) {
				app.tapNotification(step.substring(13));
			} else if ("back".equals(step)) {
				app.back();
			} else {
				throw new IllegalArgumentException("unknown step " + step);
			}
			show(app, dir, n++, step);
		}
	}

	private static void show(AppDriver app, File dir, int n, String step) throws Exception {
		System.out.println("== " + step);
		System.out.println(app.screen());
		if (app.top() != null) {
			String name = String.format("%02d-%s.png", n, app.top().getClass().getSimpleName());
			System.out.println("  screenshot: " + app.screenshot(new File(dir, name)).getAbsolutePath());
		}
	}
}
