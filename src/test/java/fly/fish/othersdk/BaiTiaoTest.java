/*
 * Runs the BaiTiao payment activity under Robolectric with an order intent and checks the report
 * it forwards to MyRemoteService. The report's extras differ between a missing amount, an unpaid
 * loan and a paid loan that needs a second confirmation. The static GameLoanSDK.paid flag chooses
 * between the last two. The final test runs the service on the forwarded intent to check what it
 * logs.
 */
package fly.fish.othersdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import com.zzhd.gameloan.sdk.GameLoanSDK;

import fly.fish.aidl.MyRemoteService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaiTiaoTest {
    @After
    public void reset() {
        // paid is static, so a value set by one test would otherwise leak into the tests after it.
        GameLoanSDK.paid = false;
    }

    /**
     * The account extra carries the amount: an empty one makes initialisation fail, and "6"
     * becomes sum 6.
     */
    private static Intent request(String account) {
        return new Intent().putExtra("desc", "gems").putExtra("account", account)
                .putExtra("callBackData", "cb1").putExtra("merchantsOrder", "o42");
    }

    private static Intent pay(Intent intent) {
        BaiTiao act = Robolectric.buildActivity(BaiTiao.class, intent).setup().get();
        // Runs work posted to the main looper, so the activity has finished and started the
        // service before the checks.
        shadowOf(getMainLooper()).idle();
        assertTrue(act.isFinishing());
        // Robolectric records a started service instead of running it; the recorded intent is the
        // activity's report.
        Intent started = shadowOf(act).getNextStartedService();
        assertEquals(MyRemoteService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * A failure report has flag pay and status 1, with the order's desc as msg. Its callBackData
     * and merchantsOrder come back as custominfo and customorderid.
     */
    private static void assertFailed(Intent s, String chargetype, String sum) {
        assertEquals("pay", s.getStringExtra("flag"));
        assertEquals(chargetype, s.getStringExtra("chargetype"));
        assertEquals("1", s.getStringExtra("status"));
        assertEquals("gems", s.getStringExtra("msg"));
        assertEquals(sum, s.getStringExtra("sum"));
        assertEquals("cb1", s.getStringExtra("custominfo"));
        assertEquals("o42", s.getStringExtra("customorderid"));
    }

    @Test
    public void initFailsWithoutAmount() {
        // A missing amount reports chargetype baitaopay, unlike the pay of an unpaid loan, and
        // shows a failure toast.
        assertFailed(pay(request("")), "baitaopay", "");
        assertEquals("支付失败：no amount", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidLoanReportsFailure() {
        assertFailed(pay(request("6")), "pay", "6");
    }

    @Test
    public void paidLoanAsksSecondConfirmation() {
        GameLoanSDK.paid = true;
        Intent s = pay(request("6"));
        // A paid loan asks for a second confirmation and passes the order fields under their
        // request names.
        assertEquals("sec_confirmation", s.getStringExtra("flag"));
        assertEquals("6", s.getStringExtra("account"));
        assertEquals("o42", s.getStringExtra("merchantsOrder"));
        assertEquals("cb1", s.getStringExtra("callBackData"));
    }

    @Test
    public void serviceLogsResultAndStops() {
        Intent s = pay(request("6"));
        // Feeds the activity's report to the service with flags 0 and start id 1.
        MyRemoteService svc = Robolectric.buildService(MyRemoteService.class, s).create().startCommand(0, 1).get();
        // The service logs one INFO line listing the result fields in a fixed order.
        assertEquals(new ShadowLog.LogItem(Log.INFO, "MyRemoteService",
                "flag=pay status=1 chargetype=pay sum=6 customorderid=o42 custominfo=cb1", null),
                ShadowLog.getLogsForTag("MyRemoteService").get(0));
        // The service stops itself after handling the command.
        assertTrue(shadowOf(svc).isStoppedBySelf());
    }
}
