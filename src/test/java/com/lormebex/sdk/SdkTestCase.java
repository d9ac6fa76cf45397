/*
 * Base of the SDK's Robolectric tests. Before each test, it fixes the app id, key and channel;
 * turns off debug mode, third-party login and landscape; and clears state left by earlier tests.
 * After each test, it stops the server. logins and failures collect what the listener reports, so
 * tests can assert on them. waitUntil and text are shared helpers for waiting on background work
 * and reading views.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.passport.AccessToken;
import com.lormebex.sdk.passport.AccessTokenManager;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.passport.TokenTypeChangeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Starts the backend stand-in for each test, points the SDK at it and records the listener. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected BackendServer server;
    protected final List<GumpUser> logins = new ArrayList<GumpUser>();
    protected final List<String> failures = new ArrayList<String>();

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        // Both DefaultRestClient and UrlConfig's PB_HOST point at the server's URL, so no request
        // leaves the test machine.
        DefaultRestClient.baseUri = server.url();
        UrlConfig.PB_HOST = server.url();
        GumpSDK.appId = "app1";
        GumpSDK.appKey = "key1";
        GumpSDK.channelId = "ch1";
        GumpSDK.getSettings().isDebug = false;
        GumpSDK.getSettings().setThirdSupportSpec(0);
        GumpSDK.getSettings().setScreenLandscape(false);
        GumpSDK.userStateListener = new GumpSDK.UserStateListener() {
            public void onLoginSuccess(GumpUser user) { logins.add(user); }
            // Entries are "code msg" or "canceled", so one list holds both kinds of failure.
            public void onLoginFailed(int code, String msg) { failures.add(code + " " + msg); }
            public void onLoginCanceled() { failures.add("canceled"); }
        };
        // singletons of the process: each test starts from none
        for (Class<?> c : new Class<?>[]{PassportManager.class, GumpPreference.class}) {
            // Each listed class must declare a static field named instance, or getDeclaredField
            // throws and every test fails in setup.
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Setting a TokenTypeChangeEvent as the current token for each Origin replaces any token
        // an earlier test left for that origin.
        for (AccessToken.Origin origin : AccessToken.Origin.values()) {
            AccessTokenManager.getInstance().setCurrentAccessToken(new TokenTypeChangeEvent(origin));
        }
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (tasks run on real threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The wait is capped at ten seconds. Past that, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs main-looper tasks posted from background threads, such as AsyncTask
            // results. The short sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs whatever the step that met the condition posted next, such as a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
