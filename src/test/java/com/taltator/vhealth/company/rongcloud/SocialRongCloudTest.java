package com.taltator.vhealth.company.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import velravo.vhs.healthrun.AppTestRunner;
import velravo.vhs.healthrun.AppTestSupport;

/** The RongCloud glue App registers: a chat member's name comes from the server once, then from the local cache. */
@RunWith(AppTestRunner.class)
public class SocialRongCloudTest extends AppTestSupport {

	@Test
	public void memberInfoIsFetchedOnceThenKept() {
		RongCloudEvent event = RongCloudEvent.getInstance();
		// unknown yet: asked of the server (viewMember, the id enciphered), nothing to show now
		assertNull(event.getUserInfo("10000002"));
		waitFor(() -> DemoContext.getInstance().getUserInfosById("10000002") != null);
		assertEquals("李娜", DemoContext.getInstance().getUserInfosById("10000002").getUsername());
		assertNotNull(event.getUserInfo("10000002"));
	}
}
