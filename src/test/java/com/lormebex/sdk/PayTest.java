/*
 * Robolectric tests of the pay flow. They cover PayChannel titles, icons, availability and
 * parcelling; PayActivity showing the fragment registered for a channel; how a pay response
 * becomes the activity result or a web page; and the WebView bridge. ChannelFragment is registered
 * for MOL and exposes BasePayFragment's response handling and tracking calls. TrackingAndRestTest
 * reuses pay() and fragment().
 */
package com.lormebex.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormebex.sdk.base.BasePayFragment;
import com.lormebex.sdk.bean.PayChannel;
import com.lormebex.sdk.http.ApiResponse;
import com.lormebex.sdk.web.JSPassport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class PayTest extends SdkTestCase {
    /**
     * The two URLs differ only in port, so OTHER counts as a different origin in the bridge test.
     */
    static final String PAGE = "http://127.0.0.1/pay/card", OTHER = "http://127.0.0.1:9/other";

    /**
     * Adds no logic of its own; each method forwards fixed arguments, such as "extra1" or "gate7",
     * so the tests can check them in results and events.
     */
    public static class ChannelFragment extends BasePayFragment {
        void pay(ApiResponse response, boolean showErrorToast) {
            handlePayResponse(getActivity(), response, "extra1", showErrorToast);
        }

        void track() {
            sendPageView("card_page");
            submitPay("gate7");
        }
    }

    /**
     * Every text field is built from the id. For example, id 7 gives name "7n", url "7u" and type
     * "7t", so two channels with the same id dump equal.
     */
    static PayChannel channel(int id) {
        PayChannel c = new PayChannel();
        c.channelId = id;
        c.name = id + "n";
        c.description = id + "d";
        c.icon = id + "i";
        c.url = id + "u";
        c.type = id + "t";
        return c;
    }

    /**
     * Recurses into subChannel and fallbackChannel and prints "-" for null, so a whole channel
     * tree compares as one string.
     */
    static String dump(PayChannel c) {
        return c == null ? "-" : c.channelId + "|" + c.name + "|" + c.description + "|" + c.icon + "|" + c.url
                + "|" + c.type + "(" + dump(c.subChannel) + "," + dump(c.fallbackChannel) + ")";
    }

    static PayActivity pay(int channelId) {
        // MOL is registered on each call, so it maps to ChannelFragment whatever test ran first.
        // Unregistered ids make PayActivity finish instead.
        PayChannel.register(PayChannel.MOL, ChannelFragment.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra(PayActivity.EXTRA_CHANNEL, channel(channelId));
        return Robolectric.buildActivity(PayActivity.class, i).setup().get();
    }

    static ChannelFragment fragment(PayActivity a) {
        // The activity places the channel's fragment in R.id.container.
        return (ChannelFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static WebView web(PayActivity a) {
        // Code 100000 with a url is the case that opens the card page in a WebView.
        // executePendingTransactions makes that fragment's view present before findViewById runs.
        fragment(a).pay(new ApiResponse("{\"code\":100000,\"oid\":\"o1\",\"url\":\"" + PAGE + "\"}"), false);
        a.getSupportFragmentManager().executePendingTransactions();
        return (WebView) a.findViewById(R.id.mycard_web);
    }

    @Test
    public void channelTitleIconAndAvailability() {
        Context c = RuntimeEnvironment.getApplication();
        // CHANNEL_1024001 has no title or icon, so it yields "" and 0.
        PayChannel mol = channel(PayChannel.MOL), none = channel(PayChannel.CHANNEL_1024001);
        assertEquals("MOL", mol.getTitle(c));
        assertEquals("item_mol", c.getResources().getResourceEntryName(mol.getIconResId(c)));
        assertNotNull(c.getDrawable(mol.getIconResId(c)));
        assertEquals("", none.getTitle(c));
        assertEquals(0, none.getIconResId(c));

        // An unregistered channel is unavailable until a fragment class is registered for it.
        // GOOGLE_PLAY instead becomes available once the com.android.vending package is installed.
        assertFalse(PayChannel.isAvailable(c, PayChannel.CHANNEL_1024005));
        PayChannel.register(PayChannel.CHANNEL_1024005, ChannelFragment.class);
        assertTrue(PayChannel.isAvailable(c, PayChannel.CHANNEL_1024005));
        assertFalse(PayChannel.isAvailable(c, PayChannel.GOOGLE_PLAY));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(c.getPackageManager()).installPackage(store);
        assertTrue(PayChannel.isAvailable(c, PayChannel.GOOGLE_PLAY));
    }

    @Test
    public void nestedChannelSurvivesParcel() {
        PayChannel c = channel(PayChannel.MYCARD);
        c.subChannel = channel(PayChannel.MYCARD_MEMBER);
        c.fallbackChannel = channel(PayChannel.PAYPAL);
        Parcel p = Parcel.obtain();
        c.writeToParcel(p, 0);
        // Rewinding to position 0 makes the read start at the data just written.
        p.setDataPosition(0);
        assertEquals(dump(c), dump(PayChannel.CREATOR.createFromParcel(p)));
    }

    @Test
    public void payActivityShowsRegisteredChannelFragmentElseFinishes() {
        PayActivity a = pay(PayChannel.MOL);
        assertFalse(a.isFinishing());
        assertEquals(dump(channel(PayChannel.MOL)),
                dump((PayChannel) fragment(a).getArguments().getParcelable(PayActivity.EXTRA_CHANNEL)));
        assertTrue(pay(PayChannel.CHANNEL_1024006).isFinishing());
    }

    @Test
    public void paySuccessWithUrlLoadsWebPageAndPendingResult() {
        PayActivity a = pay(PayChannel.MOL);
        assertEquals(PAGE, shadowOf(web(a)).getLastLoadedUrl());
        // The result is set while the page stays open. It carries code -3, the response's oid as
        // orderId, and the fragment's "extra1" as extraInfo.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(-3, result.getIntExtra("code", 0));
        assertEquals("o1", result.getStringExtra("orderId"));
        assertEquals("extra1", result.getStringExtra("extraInfo"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void payWithoutUrlShowsErrorOrFinishes() {
        PayActivity a = pay(PayChannel.MOL);
        ApiResponse ok = new ApiResponse("{\"code\":100000,\"oid\":\"o2\"}");
        // First, a success with no url and the toast flag on. Second, code 100010. Third, a null
        // response. Each shows a toast, three in all, and none finishes the activity.
        for (ApiResponse r : new ApiResponse[]{ok, new ApiResponse("{\"code\":100010}"), null}) {
            fragment(a).pay(r, r == ok);
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The same success without the toast flag finishes the activity, and the result carries
        // the server code 100000.
        fragment(a).pay(ok, false);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(100000, shadowOf(a).getResultIntent().getIntExtra("code", 0));
    }

    @Test
    public void webBridgeFollowsOriginOnLinksAndBackThenCloses() {
        PayActivity a = pay(PayChannel.MOL);
        WebView web = web(a);
        ShadowWebView sw = shadowOf(web);
        WebViewClient client = sw.getWebViewClient();
        Object sdk = sw.getJavascriptInterface("sdk");
        assertTrue(sdk instanceof JSPassport);
        sw.pushEntryToHistory(PAGE); // ShadowWebView's loadUrl keeps no history
        // A link to another origin is handled by the client, which returns true, loads the URL
        // itself and removes the "sdk" interface.
        assertTrue(client.shouldOverrideUrlLoading(web, OTHER));
        sw.pushEntryToHistory(OTHER);
        assertEquals(OTHER, sw.getLastLoadedUrl());
        assertNull(sw.getJavascriptInterface("sdk"));
        // Coming back to PAGE's origin re-adds the very same JSPassport object, not a new one.
        client.shouldOverrideUrlLoading(web, PAGE + "/next");
        sw.pushEntryToHistory(PAGE + "/next");
        assertSame(sdk, sw.getJavascriptInterface("sdk"));

        // History is PAGE, OTHER, PAGE/next. The first Back goes to OTHER and drops the bridge.
        // The second goes to PAGE and restores it. The third finds no history, so the client
        // returns false and the key is left to the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(client.shouldOverrideKeyEvent(web, back));
        assertEquals(OTHER, web.getOriginalUrl());
        assertNull(sw.getJavascriptInterface("sdk"));
        assertTrue(client.shouldOverrideKeyEvent(web, back));
        assertSame(sdk, sw.getJavascriptInterface("sdk"));
        assertFalse(client.shouldOverrideKeyEvent(web, back));

        ((JSPassport) sdk).close();
        // close() from the page ends the pay screen.
        assertTrue(a.isFinishing());
    }
}
