package com.calrilix.app.lmz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.calrilix.app.lmz.activity.V3LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	static { System.setProperty("lmz.base_uri", "http://127.0.0.1:9"); }
	@Test
	public void starts() {
		V3LoginActivity a = Robolectric.buildActivity(V3LoginActivity.class).setup().get();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		System.out.println("OK " + a.findViewById(R.id.v3_login_xml));
	}
}
