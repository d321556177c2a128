/*
 * Base class for Robolectric tests of the app. Before each test it resets the AllianceServer test
 * server, registers a test gallery provider under the "media" authority, records each activity
 * created and sets a fixed device id. After each test it cancels and stops the app's Volley queue
 * and cancels any Timer fields of the recorded activities. The helpers drive the UI by view id,
 * spin the main looper while replies arrive on other threads, and cut the network for one step by
 * swapping the JVM-wide ProxySelector. signIn chains these helpers into the whole SMS sign-in
 * flow.
 */
package com.google.android.alliance;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.alliance.activity.LoginActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowToast;

import stand.AllianceServer;

/** The host's part for every test: the API stand-in in its seeded state, a device id, waiting for replies. */
@RunWith(AllianceTestCase.Host.class)
public abstract class AllianceTestCase {
	/** Apache HttpClient from its jar on the class path whole, not mixed with the few legacy classes android-all keeps. */
	public static class Host extends RobolectricTestRunner {
		public Host(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Leaving org.apache.http unacquired lets the parent loader supply those classes, so
			// all of them come from the same jar.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	protected Context app;
	/**
	 * Each activity created during the test, so endProcess can reach its timers. JUnit makes a new
	 * test instance for each test method, so the list starts empty every time.
	 */
	private final List<Activity> created = new ArrayList<Activity>();

	/** The device's gallery (authority "media"): a pick answers {@link #picked}; saved images are kept in {@link #saved}. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so a test can set it before the app queries. Every query gets this one path,
		 * whatever the URI.
		 */
		public static String picked;
		public static List<ContentValues> saved = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row with a _data column, the column an app reads to turn a picked media URI into
			// a file path.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { picked });
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			saved.add(new ContentValues(values));
			// Inserted rows are numbered from 1, so the second saved image gets .../2, which
			// openFile maps to the cache file gallery2.
			return Uri.withAppendedPath(uri, String.valueOf(saved.size()));
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Writes to a returned URI land in a cache file named after its last segment, so a
			// saved image can be read back.
			File file = new File(getContext().getCacheDir(), "gallery" + uri.getLastPathSegment());
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	@Before
	public void startHost() {
		// Reset before any activity can send a request.
		AllianceServer.reset();
		app = RuntimeEnvironment.getApplication();
		// saved is static and would otherwise keep the previous test's rows.
		Gallery.saved.clear();
		Robolectric.buildContentProvider(Gallery.class).create("media");
		((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				created.add(a);
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
		// failedLoginSendsErrorLog expects this id inside the error log line.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	/** Ends what would end with the app's process: late replies and SMS countdowns would reach the next test. */
	@After
	public void endProcess() throws IllegalAccessException {
		RequestQueue queue = AllianceApplication.getInstance().requestQueue;
		queue.cancelAll(new RequestQueue.RequestFilter() {
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		// stop also ends the queue's dispatcher threads, so no request left over from this test
		// can run in the next one.
		queue.stop();
		// getDeclaredFields sees only the activity class's own fields, not its superclasses'. A
		// null Timer field is skipped.
		for (Activity a : created)
			for (Field f : a.getClass().getDeclaredFields())
				if (f.getType() == Timer.class) {
					f.setAccessible(true);
					if (f.get(a) != null)
						((Timer) f.get(a)).cancel();
				}
	}

	/** Runs the main looper until the condition holds, as replies arrive. */
	protected void waitFor(BooleanSupplier condition) {
		// At most 500 rounds of idling plus a 10 ms sleep, about 5 seconds, before the test fails.
		for (int i = 0; i < 500; i++) {
			// Volley delivers replies by posting to the main looper, and idle runs them along with
			// anything they post.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt becomes a test error instead of being swallowed.
				throw new IllegalStateException(e);
			}
		}
		fail("timed out");
	}

	/** Runs the step with no route to the server: every request made in it fails. */
	protected static <T> T withoutRoute(Supplier<T> step) {
		// Kept so finally can restore it even when the step throws.
		ProxySelector net = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// The selector is JVM-wide, so every connection that consults it during the step
				// fails, including those from the app's network threads.
				throw new IllegalArgumentException("no route to the server");
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			return step.get();
		} finally {
			ProxySelector.setDefault(net);
		}
	}

	protected void waitForToast(String text) {
		// Only the latest toast counts, so a matching toast followed by another one keeps waitFor
		// waiting.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static Intent started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so a second call gives the next
		// intent or null.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Signs in with the SMS code the stand-in sent, through LoginActivity. */
	protected LoginActivity signIn(String phone) {
		// setup runs create, start and resume before the fields are typed in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_phonenumber, phone);
		click(login, R.id.btn_sendsmscode);
		// Waits for both the code and the toast, so the send reply has been handled before the
		// code is typed.
		waitFor(() -> AllianceServer.lastSms(phone) != null && ShadowToast.getTextOfLatestToast() != null);
		type(login, R.id.et_smscode, AllianceServer.lastSms(phone));
		click(login, R.id.btn_submit);
		// A successful sign-in finishes LoginActivity. A failed one leaves waitFor to time out.
		waitFor(() -> login.isFinishing());
		return login;
	}

	protected String pref(String key) {
		// Returns null when the key was never saved, which the tests use to show that a failed
		// sign-in stored nothing.
		return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
	}

	protected static boolean shown(Activity a, int id) {
		// INVISIBLE and GONE both count as not shown.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
