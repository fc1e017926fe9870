package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.solvevan.pinche.activity.AppIntroduceActivity;

public class StartupTest extends AppTestBase {

	@Test
	public void freshInstallShowsIntroductionAfterSplash() {
		app.launch();
		app.advance(2000);
		System.out.println(app.screen());
		assertEquals(AppIntroduceActivity.class, app.top().getClass());
	}
}
