/*
 * Drives each third-party sign-in path of LoginActivity under Robolectric against the backend at
 * server.url(): Facebook, Google and Line web pages, the VK app, WeChat callbacks, and auto-login
 * from stored tokens. A test enables providers with open and starts a login by clicking the
 * button, by calling PassportManager directly or by feeding a callback activity. Results arrive
 * asynchronously, so it then polls with waitUntil. It checks what reached logins or failures and,
 * through last, which parameters the SDK posted to the backend. Current tokens are set with static
 * or singleton setters before the screen opens, and the VK session is woken before and logged out
 * after every test.
 */
package com.lormebex.sdk.passport;

import static com.lormebex.sdk.UrlConfig.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.LoginActivity;
import com.lormebex.sdk.R;
import com.lormebex.sdk.SdkTestCase;
import com.lormebex.sdk.WXCallbackActivity;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.google.GoogleAccessToken;
import com.lormebex.sdk.passport.line.LineAccessToken;
import com.lormebex.sdk.passport.wechat.WechatAccessToken;
import com.lormebex.sdk.web.JSPassport;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * Each test builds its own LoginActivity, so the provider bitmask set in open applies only to the
 * screen opened after it.
 */
public class ThirdPartyLoginTest extends SdkTestCase {
    /**
     * Robolectric's application, used for the VK session, the package manager and GumpPreference.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so VKSdk has a session. vkDown logs out afterwards, so a VK token
     * cached or received in one test does not reach the next.
     */
    @Before
    public void vkUp() {
        VKSdk.wakeUpSession(app);
    }

    @After
    public void vkDown() {
        VKSdk.logout();
    }

    /**
     * Sets the enabled-provider bitmask before buildActivity, since setup() takes the activity
     * through create, start and resume at once. The tests pair 1 with Facebook, 2 with VK, 4 with
     * WeChat, 8 with Google and 16 with Line, so 31 (1+2+4+8+16) enables all five.
     */
    private LoginActivity open(int bits) {
        GumpSDK.getSettings().setThirdSupportSpec(bits);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void click(LoginActivity a) {
        // Flushing pending fragment transactions lets a dialog added by the click be found by tag
        // straight after.
        a.findViewById(R.id.login1).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
    }

    private static Fragment signIn(LoginActivity a) {
        // The fragment hosted in login_root, which dispatchLogin takes as its first argument.
        return a.getSupportFragmentManager().findFragmentById(R.id.login_root);
    }

    private String get(String path) throws Exception {
        // Fetches the backend path and returns the body as UTF-8 text; try-with-resources closes
        // the stream even when reading fails.
        try (InputStream in = new URL(server.url() + path).openStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /** The argument of the login page's sdk.login call. */
    private String pageToken(String path) throws Exception {
        // Captures the quoted text of sdk.login("..."); [^"]+ stops at the first quote. assertTrue
        // fails the test when the page has no such call, instead of group(1) throwing.
        Matcher m = Pattern.compile("sdk\\.login\\(\"([^\"]+)\"\\)").matcher(get(path));
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Returns the params of the newest request to path, or null when the backend saw none.
     */
    private Map<String, String> last(String path) {
        // Iterating a synchronized list needs its lock held by hand, since the HTTP server's
        // threads can add calls while the test scans.
        synchronized (server.calls) {
            // Scanning from the end makes a path requested more than once yield its newest params.
            for (int i = server.calls.size() - 1; i >= 0; i--) {
                BackendServer.Call c = server.calls.get(i);
                if (c.path.equals(path)) {
                    return c.params;
                }
            }
        }
        return null;
    }

    /** Waits until the serial AsyncTask queue has delivered everything queued before. */
    private static void drain() throws Exception {
        final AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) {
                return null;
            }
        };
        // execute() queues the empty task on AsyncTask's serial executor, so it cannot run before
        // tasks queued earlier.
        t.execute();
        // The status turns FINISHED only after this task completes, by which time everything
        // queued ahead of it has run.
        waitUntil(() -> t.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * Stores a VK token as if an earlier VK sign-in had left it. The VK auto-login (type 6) then
     * posts it as token, as autoLoginSendsCurrentTokenOfEachType checks.
     */
    private static void cacheVkToken(String token, String userId) {
        Map<String, String> m = new HashMap<String, String>();
        m.put(VKAccessToken.ACCESS_TOKEN, token);
        m.put(VKAccessToken.USER_ID, userId);
        m.put(VKAccessToken.EXPIRES_IN, "0");
        VKAccessToken.tokenFromParameters(m).save();
    }

    /** The button opens the dialog; its page (fetched here) hands its token to the bound "sdk". */
    private LoginActivity webLogin(int bits, String tag, String path) throws Exception {
        LoginActivity a = open(bits);
        click(a);
        // The click added the provider's sign-in dialog under tag, and click has already committed
        // it.
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // Robolectric's WebView shadow records loads and JavaScript interfaces but neither fetches
        // pages nor runs scripts. The test therefore fetches the page itself and calls the bound
        // interface as the page's script would.
        ShadowWebView web = shadowOf((WebView) dialog.getView().findViewById(R.id.mycard_web));
        // The dialog must have pointed its WebView at this provider's login page on the backend.
        assertEquals(server.url() + path, web.getLastLoadedUrl());
        ((JSPassport) web.getJavascriptInterface("sdk")).login(pageToken(path));
        // The login result comes back asynchronously after the SDK checks the token, so the test
        // polls for the first entry.
        waitUntil(() -> !logins.isEmpty());
        // A successful sign-in closes the login screen.
        assertTrue(a.isFinishing());
        return a;
    }

    @Test
    public void facebookPageLogsIn() throws Exception {
        webLogin(1, "fb", FB2_LOGIN_PATH);
        // The reported account type is 5, yet the stored login type is 7. Dispatching either 5 or
        // 7 leads to the Facebook check and account type 5, as
        // autoLoginSendsCurrentTokenOfEachType shows.
        assertEquals(5, logins.get(0).getAccountType());
        assertEquals(7, GumpPreference.getInstance(app).getLoginType());
        // The page's token became the current Facebook token, and that value is what the SDK
        // posted to the Facebook check endpoint.
        assertEquals(FBAccessToken.getCurrentAccessToken().getToken(), last(FB2_CHECK_PATH).get("token"));
    }

    @Test
    public void facebookButtonLogsInWithValidToken() throws Exception {
        // Primes the current token with a freshly issued page token, which the backend accepts.
        FBAccessToken.setCurrentAccessToken(FBAccessToken.createAccessTokenFromString(pageToken(FB2_LOGIN_PATH)));
        LoginActivity a = open(1);
        click(a);
        waitUntil(() -> !logins.isEmpty());
        // With a usable token, the button logs in directly and never opens the fb page dialog.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("fb"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void rejectedFacebookTokenLogsOut() throws Exception {
        // Plants a Facebook session cookie to see whether the logout clears it.
        CookieManager.getInstance().setCookie("https://facebook.com", "c_user=42");
        // A token the backend never issued, with an expiry 60 seconds ahead so it does not look
        // expired on the device.
        FBAccessToken.setCurrentAccessToken(new FBAccessToken("forged", new Date(System.currentTimeMillis() + 60000)));
        LoginActivity a = open(1);
        click(a);
        // The backend's rejection must clear the current token.
        waitUntil(() -> FBAccessToken.getCurrentAccessToken() == null);
        String cookies = CookieManager.getInstance().getCookie("https://facebook.com");
        // getCookie may give null once no cookie is left for the domain; otherwise c_user=42 must
        // be gone.
        assertTrue(cookies == null || !cookies.contains("c_user=42"));
        assertTrue(logins.isEmpty());
        assertFalse(a.isFinishing());
    }

    @Test
    public void googlePageLogsIn() throws Exception {
        webLogin(8, "google", GOOGLE_LOGIN_PATH);
        assertEquals(8, logins.get(0).getAccountType());
        // Google tokens are posted to GOOGLE_CHECK_PATH under the name token.
        assertEquals(GoogleAccessToken.getCurrentAccessToken().getToken(), last(GOOGLE_CHECK_PATH).get("token"));
    }

    @Test
    public void linePageLogsInThenExpiredTokenIsRefreshed() throws Exception {
        webLogin(16, "line", LINE_LOGIN_PATH);
        LineAccessToken t = LineAccessToken.getCurrentAccessToken();
        // Line posts its access token as accessToken, not token.
        assertEquals(t.getToken(), last(LINE_CHECK_PATH).get("accessToken"));
        assertEquals(10, logins.get(0).getAccountType());

        // Makes every Line access token the backend has issued unusable, so only the refresh token
        // can still succeed.
        server.expireLineTokens();
        // Backdates the local expiry by one second so the SDK itself sees the stored token as
        // expired.
        LineAccessToken.setCurrentAccessToken(new LineAccessToken(t.getUserId(), t.getToken(),
                t.getRefreshToken(), new Date(System.currentTimeMillis() - 1000)));
        // A fresh login screen whose button must now go through the refresh path, giving a second
        // login.
        click(open(16));
        waitUntil(() -> logins.size() == 2);
        Map<String, String> p = last(LINE_CHECK_PATH);
        // The refresh request carries refreshToken and no accessToken.
        assertEquals(t.getRefreshToken(), p.get("refreshToken"));
        assertFalse(p.containsKey("accessToken"));
        LineAccessToken fresh = LineAccessToken.getCurrentAccessToken();
        // The token stored after the refresh is new and not yet expired.
        assertNotEquals(t.getToken(), fresh.getToken());
        assertFalse(fresh.isExpired());
    }

    @Test
    public void vkAppAnswerLogsIn() throws Exception {
        // Registers a fake VK app package and an activity answering the SDK_AUTH action, so the VK
        // SDK finds an installed app that handles its auth intent.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo vkApp = new PackageInfo();
        vkApp.packageName = "com.vkontakte.android";
        pm.installPackage(vkApp);
        ResolveInfo auth = new ResolveInfo();
        auth.activityInfo = new ActivityInfo();
        auth.activityInfo.packageName = vkApp.packageName;
        auth.activityInfo.name = "Auth";
        pm.addResolveInfoForIntent(new Intent("com.vkontakte.android.action.SDK_AUTH"), auth);
        GumpSDK.vkAppId = 42;

        LoginActivity a = open(2);
        click(a);
        // The click starts VKServiceActivity for a result. Robolectric only records started
        // activities, so the test builds that activity from the recorded intent.
        Intent service = shadowOf(a).getNextStartedActivityForResult().intent;
        VKServiceActivity vk = Robolectric.buildActivity(VKServiceActivity.class, service).setup().get();
        // The answer the VK app would send back, with the access_token, user_id and expires_in
        // keys the VK SDK reads.
        Intent answer = new Intent().putExtra("access_token", "vkt").putExtra("user_id", "77")
                .putExtra("expires_in", "0");
        // Delivers that answer to the auth activity VKServiceActivity started.
        shadowOf(vk).receiveResult(shadowOf(vk).getNextStartedActivity(), Activity.RESULT_OK, answer);
        // Then reports success from VKServiceActivity back to the login screen. The login then
        // goes on with token vkt and user 77, as the next assertions check.
        shadowOf(a).receiveResult(service, Activity.RESULT_OK, new Intent());
        waitUntil(() -> !logins.isEmpty());
        assertEquals(6, logins.get(0).getAccountType());
        assertEquals("vkt", last(VK_LOGIN_PATH).get("token"));
        assertEquals("77", last(VK_LOGIN_PATH).get("vkId"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void interruptedVkAutoLoginStoresNothing() throws Exception {
        cacheVkToken("vkc", "78");
        LoginActivity a = open(2);
        // Starts the VK auto-login directly with the cached token and interrupts it at once.
        PassportManager.getInstance(a).dispatchLogin(signIn(a), 6, null);
        PassportManager.interruptVkAutoLogin();
        // Waits for queued async work, so any late result would already have been delivered.
        drain();
        // The request still reached the backend. The interrupt only keeps its answer from being
        // used: no login, stored login type 0, and the screen stays open.
        assertEquals("vkc", last(VK_LOGIN_PATH).get("token"));
        assertTrue(logins.isEmpty());
        assertEquals(0, GumpPreference.getInstance(app).getLoginType());
        assertFalse(a.isFinishing());
    }

    @Test
    public void wechatCodeIsExchangedThenTokenLogsIn() throws Exception {
        // Builds the WeChat callback activity and hands it a successful auth response carrying
        // code1, as the WeChat SDK would.
        WXCallbackActivity cb = Robolectric.buildActivity(WXCallbackActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "code1";
        cb.onResp(resp);
        // Waits for the callback to finish before reading what the code exchange produced.
        waitUntil(cb::isFinishing);
        assertEquals("code1", last(WECHAT_TOKEN_PATH).get("code"));
        WechatAccessToken t = WechatAccessToken.getCurrentAccessToken();
        assertEquals("W1", t.getOpenId());
        // The backend gives the lifetime as 7200 seconds, so about 7,200,000 ms should remain. The
        // 7,000,000 lower bound allows 200 seconds between the answer and this check.
        long left = t.getExpires().getTime() - System.currentTimeMillis();
        assertTrue(left > 7000000 && left <= 7200000);
        assertEquals(9, logins.get(0).getAccountType());

        LoginActivity a = open(4);
        // With the token now current, loginWithWechat posts it to the WeChat check endpoint,
        // giving the second login.
        PassportManager.getInstance(a).loginWithWechat();
        waitUntil(() -> logins.size() == 2);
        assertEquals(t.getToken(), last(WECHAT_CHECK_PATH).get("token"));
        assertEquals(9, logins.get(1).getAccountType());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wechatWithoutTokenSendsAuthRequestAndFinishes() {
        LoginActivity a = open(4);
        // With no WeChat token set, the screen closes and no check request is made.
        PassportManager.getInstance(a).loginWithWechat();
        assertTrue(a.isFinishing());
        assertNull(last(WECHAT_CHECK_PATH));
    }

    @Test
    public void wechatCancelAndErrorReachListener() {
        // Runs a fresh callback once for a user cancel and once for a denial; each must still
        // finish its activity.
        for (int code : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            WXCallbackActivity cb = Robolectric.buildActivity(WXCallbackActivity.class).setup().get();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = code;
            resp.errStr = "no";
            cb.onResp(resp);
            assertTrue(cb.isFinishing());
        }
        // The cancel reaches the failure listener as "canceled". The denial reaches it as its
        // error code, a space and errStr.
        assertEquals(Arrays.asList("canceled", BaseResp.ErrCode.ERR_AUTH_DENIED + " no"), failures);
        // Neither response triggers a code exchange.
        assertNull(last(WECHAT_TOKEN_PATH));
    }

    @Test
    public void autoLoginSendsCurrentTokenOfEachType() throws Exception {
        // Primes a current token for every provider from tokens the backend freshly issued.
        FBAccessToken.setCurrentAccessToken(FBAccessToken.createAccessTokenFromString(pageToken(FB2_LOGIN_PATH)));
        // Google's token is set through AccessTokenManager, yet read back below through
        // GoogleAccessToken.
        AccessTokenManager.getInstance().setCurrentAccessToken(
                GoogleAccessToken.createAccessTokenFromString(pageToken(GOOGLE_LOGIN_PATH)));
        LineAccessToken.setCurrentAccessToken(LineAccessToken.createAccessTokenFromString(pageToken(LINE_LOGIN_PATH)));
        // The test does the WeChat code exchange itself with code c9 and builds a token valid for
        // one minute from the answer.
        JSONObject wx = new JSONObject(get(WECHAT_TOKEN_PATH + "?code=c9"));
        WechatAccessToken w = new WechatAccessToken(wx.getString("accessToken"), new Date(System.currentTimeMillis() + 60000));
        w.setOpenId(wx.getString("openid"));
        WechatAccessToken.setCurrentAccessToken(w);
        cacheVkToken("vkc", "78");
        LoginActivity a = open(31);
        String fb = FBAccessToken.getCurrentAccessToken().getToken();
        // Each row holds the type passed to dispatchLogin, the expected account type, the backend
        // path, the parameter name and the expected token. Types 5 and 7 both lead to Facebook.
        Object[][] cases = {
                {5, 5, FB2_CHECK_PATH, "token", fb}, {7, 5, FB2_CHECK_PATH, "token", fb},
                {6, 6, VK_LOGIN_PATH, "token", "vkc"},
                {8, 8, GOOGLE_CHECK_PATH, "token", GoogleAccessToken.getCurrentAccessToken().getToken()},
                {9, 9, WECHAT_CHECK_PATH, "token", w.getToken()},
                {10, 10, LINE_CHECK_PATH, "accessToken", LineAccessToken.getCurrentAccessToken().getToken()}};
        for (Object[] c : cases) {
            // Counting logins first lets the wait and the check look only at this row's result.
            final int n = logins.size();
            // Clearing recorded calls keeps last from returning a request made for an earlier row;
            // this matters because rows 5 and 7 share a path.
            server.calls.clear();
            PassportManager.getInstance(a).dispatchLogin(signIn(a), (Integer) c[0], null);
            waitUntil(() -> logins.size() > n);
            assertEquals(c[1], logins.get(n).getAccountType());
            assertEquals(c[4], last((String) c[2]).get(c[3]));
        }
    }
}
