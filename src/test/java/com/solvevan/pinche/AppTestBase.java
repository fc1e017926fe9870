package com.solvevan.pinche;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Base of the tests that drive the app: the backend replacement runs on 127.0.0.1 (started once per
 * JVM) and the proxy setting points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static int phones = 0;
	/** The backend replacement the tests run against. */
	protected static BackendServer backend;
	protected AppDriver app;

	/** Runs before the application is created, whose start-up already asks the backend. */
	@BeforeClass
	public static void startBackend() {
		if (backend == null) {
			backend = BackendServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		}
	}

	@Before
	public void startDevice() {
		app = new AppDriver();
	}

	/** The screen in front goes to the background, so that it takes none of the next test's pushes. */
	@After
	public void putPhoneAway() {
		if (app.top() != null && !app.top().isFinishing()) {
			app.stack.get(app.stack.size() - 1).controller.pause();
		}
	}

	/** A phone number no other test has used. */
	protected static String newPhone() {
		return String.format("139%08d", (System.currentTimeMillis() / 10 + phones++) % 100000000L);
	}
}
