/*
 * Checks the events the SDK sends to the test server and the default REST client. Events are read
 * back from server.events(); assertEvent finds one by name and also checks its payload and device
 * id. The tests cover sign-up and pay screens, leaving a pay screen at once, the client's headers
 * and debug host switch, and the Base64 device info.
 */
package com.lormebex.sdk;

import static org.junit.Assert.*;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.widget.EditText;

import com.lormebex.sdk.bean.PayChannel;
import com.lormebex.sdk.fragment.SignUpFragment;
import com.lormebex.sdk.http.ApiResponse;
import com.lormebex.sdk.util.DeviceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.BackendServer;

public class TrackingAndRestTest extends SdkTestCase {

    /**
     * Returns the first event with the name, or null. assertEvent then throws NullPointerException
     * when no such event was sent.
     */
    private Map<String, String> event(String name) {
        for (Map<String, String> e : server.events()) {
            if (name.equals(e.get("event"))) {
                return e;
            }
        }
        return null;
    }

    private Map<String, String> assertEvent(String name, String payload, Context c) {
        Map<String, String> e = event(name);
        assertEquals(payload, e.get("payload"));
        // device_id must equal the random install id that DeviceUtils keeps in preferences.
        assertEquals(DeviceUtils.getDeviceId(c), e.get("device_id"));
        return e;
    }

    @Test
    public void signUpScreenTracksPageViewSubmitAndSuccess() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.gump_reg).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        // Only the sign-up screen's page view has been sent at this point.
        waitUntil(() -> server.events().size() == 1);
        Map<String, String> view = assertEvent("page_view",
                "{\"pageId\":\"" + SignUpFragment.class.getName() + "\",\"module\":\"passport\"}", a);
        assertEquals("sdk", view.get("app"));
        assertEquals("sce", view.get("stream"));

        ((EditText) a.findViewById(R.id.username)).setText("bob@example.com");
        ((EditText) a.findViewById(R.id.pwd)).setText("secret1");
        ((EditText) a.findViewById(R.id.confirm_pwd)).setText("secret1");
        a.findViewById(R.id.signup).performClick();
        // The page view plus submit and submit_success make three.
        waitUntil(() -> server.events().size() == 3);
        for (String name : new String[]{"submit", "submit_success"}) {
            // Both events carry the same payload and the SDK version 4.3.4.
            assertEquals("4.3.4", assertEvent(name, "{\"module\":\"sign\"}", a).get("sdk_ver"));
        }
    }

    @Test
    public void payFragmentTracksPageViewAndSubmitPay() throws Exception {
        PayActivity a = PayTest.pay(PayChannel.MOL);
        PayTest.fragment(a).track();
        // track() sends one page view and one submit_pay.
        waitUntil(() -> server.events().size() == 2);
        assertEvent("page_view", "{\"pageId\":\"card_page\",\"module\":\"pay\"}", a);
        assertEvent("submit_pay", "{\"paygateId\":\"gate7\"}", a);
        // leaving the screen at once still sends both events; the event threads race the exit, so
        // it is tried a few times
        for (int i = 0; i < 5; i++) {
            PayActivity screen = PayTest.pay(PayChannel.MOL);
            PayTest.ChannelFragment fragment = PayTest.fragment(screen);
            fragment.track();
            screen.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            screen.getSupportFragmentManager().executePendingTransactions();
        }
        // The first screen sent 2 events, and each of the 5 quickly removed screens sent 2 more: 2
        // + 5 × 2 = 12.
        waitUntil(() -> server.events().size() == 12);
    }

    @Test
    public void defaultClientPostsToBaseUriWithSdkHeadersThenStagingWhenDebug() throws Exception {
        ApiResponse r = DefaultRestClient.createDefault().request(UrlConfig.GUMP_LOGIN_PATH)
                .param("email", "nobody@example.com").param("passwd", "x").execute();
        assertEquals(100012, r.getData().getInt("code"));
        // The server's first recorded call holds the posted params and the headers the client
        // adds.
        BackendServer.Call call = server.calls.get(0);
        assertEquals("nobody@example.com", call.params.get("email"));
        assertEquals("4.3.4", call.headers.get("x-sdk-ver"));
        assertEquals("gzip", call.headers.get("accept-encoding"));

        // With debug on, createDefault replaces the base URI set in setup with UrlConfig.DEV_HOST.
        GumpSDK.getSettings().isDebug = true;
        DefaultRestClient.createDefault();
        assertEquals(UrlConfig.DEV_HOST, DefaultRestClient.baseUri);
    }

    @Test
    public void deviceInfoIsBase64JsonOfBothIdsAndKept() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Robolectric's settings store returns "a1b2" as the Android id.
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        String info = DefaultRestClient.getDeviceInfo(c);
        // The info is Base64 with no line wraps, encoding a JSON object with androidId and
        // deviceId.
        JSONObject json = new JSONObject(new String(Base64.decode(info, Base64.NO_WRAP)));
        assertEquals("a1b2", json.getString("androidId"));
        assertEquals(DeviceUtils.getDeviceId(c), json.getString("deviceId"));
        // A second call returns the same string.
        assertEquals(info, DefaultRestClient.getDeviceInfo(c));
    }
}
