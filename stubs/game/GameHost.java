// Stands in for the game that hosts the SDK (start command): Robolectric is its Android host and
// backend.BackendServer its SDK backend; a player's taps are performed on the SDK's screens.

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.LoginActivity;
import com.lormebex.sdk.R;
import com.lormebex.sdk.UrlConfig;
import com.lormebex.sdk.bean.GumpUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GameHost {

    @Test
    public void play() throws Exception {
        BackendServer server = BackendServer.start();
        DefaultRestClient.baseUri = server.url();
        UrlConfig.PB_HOST = server.url();
        GumpSDK.appId = "demo-app";
        GumpSDK.appKey = "demo-key";
        GumpSDK.channelId = "demo";
        GumpSDK.userStateListener = new GumpSDK.UserStateListener() {
            public void onLoginSuccess(GumpUser user) {
                System.out.println("onLoginSuccess: accountType=" + user.getAccountType()
                        + " uid=" + user.getUid() + " sessionKey=" + user.getSessionKey());
            }

            public void onLoginFailed(int code, String msg) {
                System.out.println("onLoginFailed: " + code + " " + msg);
            }

            public void onLoginCanceled() {
                System.out.println("onLoginCanceled");
            }
        };
        String account = "player" + System.currentTimeMillis() % 1000 + "@example.com";

        System.out.println("sign up " + account);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.gump_reg).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        type(activity, R.id.username, account);
        type(activity, R.id.pwd, "secret1");
        type(activity, R.id.confirm_pwd, "secret1");
        activity.findViewById(R.id.signup).performClick();
        waitForFinish(activity);

        System.out.println("sign in " + account);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.pwd, "secret1");
        activity.findViewById(R.id.gump_login).performClick();
        waitForFinish(activity);
        server.stop();
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitForFinish(LoginActivity activity) throws InterruptedException {
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println(activity.isFinishing() ? "login screen closed" : "login screen still open");
    }
}
