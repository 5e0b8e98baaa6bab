package com.ixsatra.sports;

import com.ixsatra.sports.activity.LogoActivity;
import com.ixsatra.sports.activity.WelcomeActivity;

import org.junit.Test;

/** Job 1: the splash leads to the welcome screen when no login is saved. */
public class StartJobsTest extends JobTestBase {

	@Test
	public void splashWithoutLoginOpensWelcome() throws Exception {
		open(LogoActivity.class, null);
		open(WelcomeActivity.class, waitForStart(WelcomeActivity.class).getExtras());
	}
}
