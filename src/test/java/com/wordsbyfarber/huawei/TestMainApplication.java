package com.wordsbyfarber.huawei;

import com.squareup.picasso.Picasso;

/**
 * Robolectric uses this in place of MainApplication: it makes a new Application for each
 * test but keeps static fields, so Picasso's singleton of the last test is dropped first.
 */
public class TestMainApplication extends MainApplication {
	public TestMainApplication() throws ReflectiveOperationException {
		java.lang.reflect.Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}
}
