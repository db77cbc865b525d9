package com.calrilix.app.lmz;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Starts the stand-in server once per JVM on a free loopback port and points the app at it
 * (ConstantValue reads lmz.base_uri and lmz.sub_url) before any sandbox loads the app. The
 * server's classes stay outside the sandbox, so tests share the running instance.
 */
public class LmzTestRunner extends RobolectricTestRunner {

	/**
	 * Assigned once in the static block. Because this class stays outside the sandbox, every
	 * sandbox sees this one instance.
	 */
	public static final StubServer SERVER;

	static {
		try {
			// Port 0 lets the system pick a free port; baseUri() then carries the chosen one.
			SERVER = StubServer.start(0);
		} catch (java.io.IOException e) {
			// A static initializer cannot throw a checked exception. Failing here fails class
			// loading, so no test of this runner starts.
			throw new IllegalStateException(e);
		}
		// Set before any sandbox loads the app, because the app's base addresses come from these
		// properties.
		System.setProperty("lmz.base_uri", SERVER.baseUri());
		System.setProperty("lmz.sub_url", SERVER.baseUri() + "/sub");
	}

	public LmzTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		// the app's own threads (the 60 s code countdowns) end with the test: each tick would post
		// into the next test, whose start lays out the old screen before the application is set up
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads whose class is in the app's package are interrupted; JVM and runner
			// threads keep running.
			if (t.getClass().getName().startsWith("com.calrilix.app.lmz.")) {
				t.interrupt();
			}
		}
		try {
			// TestUtil is loaded through the test method's class loader so that settle works on
			// the sandbox's app and looper. A direct call from here would reach a separate copy
			// outside the sandbox.
			bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(TestUtil.class.getName())
					.getMethod("settle").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// settle runs before the runner's own teardown, while the test's application is still in
		// place.
		super.afterTest(method, bootstrappedMethod);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// If the sandbox acquired these classes, each sandbox would rerun the static block and
		// start another server.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").doNotAcquireClass(LmzTestRunner.class).build();
	}
}
