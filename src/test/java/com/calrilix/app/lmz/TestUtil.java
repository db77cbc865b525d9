package com.calrilix.app.lmz;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowLooper;

import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetVeryCodeRequest;
import com.calrilix.app.lmz.net.HttpAsyncRequest;
import com.calrilix.app.lmz.net.RegistRequest;
import com.calrilix.app.lmz.net.RegistResponse;
import com.calrilix.app.lmz.net.V3UnfollowRequest;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Shared test helpers: waiting for the app's requests to come back, and reading a screen. */
public final class TestUtil {

	private TestUtil() {
	}

	/** The raw body of the last request that call() ran (after register(): of the registration). */
	public static String lastRaw;

	/** Runs one of the app's requests and returns its data; an error answer fails the test. */
	@SuppressWarnings("unchecked")
	public static <T> T call(HttpAsyncRequest<T> req) {
		// out[1] doubles as the done flag: it holds the raw body on success or the AssertionError
		// on error, and out[0] holds the data.
		final Object[] out = new Object[2];
		req.execute(new ApiResultCallback<T>() {
			public void onSuccess(T data, String raw) {
				out[0] = data;
				out[1] = raw;
			}

			public void onError(int code, String msg) {
				out[1] = new AssertionError(code + " " + msg);
			}
		});
		waitFor(() -> out[1] != null);
		// The error is kept rather than thrown inside the callback, so it reaches the test from
		// call() itself, after the wait.
		if (out[1] instanceof AssertionError) {
			throw (AssertionError) out[1];
		}
		lastRaw = (String) out[1];
		return (T) out[0];
	}

	/**
	 * Registers through GetVeryCodeRequest + RegistRequest (a girl with a school is a princess).
	 * A new fan then unticks every suggested princess, as V3SugesstPop sends it, so he follows nobody.
	 */
	public static RegistResponse register(String mobile, String name, String password, boolean male, int school) {
		call(new GetVeryCodeRequest(mobile, true));
		RegistResponse r = call(new RegistRequest(mobile, LmzTestRunner.SERVER.lastVerifyCode(mobile), name, password,
				male ? 1 : 0, null, school));
		// The unfollow call below overwrites lastRaw; keeping it here lets lastRaw still hold the
		// registration body on return.
		String raw = lastRaw;
		if (r.users != null && !r.users.isEmpty()) {
			StringBuilder uids = new StringBuilder();
			for (User u : r.users) {
				// The uids are joined with commas and no trailing separator, e.g. users 5 and 9
				// give "5,9".
				uids.append(uids.length() == 0 ? "" : ",").append(u.uid);
			}
			// The unfollow has to go out under the new account's token. The previous token is put
			// back afterwards, so the account the test was acting as does not change.
			String token = LmzApplication.getInstance().getToken();
			LmzApplication.getInstance().setToken(r.access_token);
			call(new V3UnfollowRequest(uids.toString(), r.user.uid));
			LmzApplication.getInstance().setToken(token);
		}
		lastRaw = raw;
		return r;
	}

	/** Runs the main looper until the condition holds (the app's requests run on real threads). */
	public static void waitFor(Callable<Boolean> condition) {
		// A 10-second deadline; past it the wait fails the test.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				// Idling the main looper delivers callbacks that the request threads posted. The
				// sleep lets those threads make progress.
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// One more idle runs whatever was posted just as the condition became true, before the
		// test goes on.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Lets the app's requests still in flight come back while the test's application lives, so
	 * none lands in the next test (LmzTestRunner calls it after each test).
	 */
	public static void settle() throws InterruptedException {
		// AsyncTask's shared pool is cast so its active count and queue can be read.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 5000;
		// Gives up after 5 seconds without failing, even if work is still pending.
		while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The texts of the shown TextViews under a view, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out of the list.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
