/*
 * Reports the loan SDK's init result. On failure it retargets the launching activity's intent at
 * MyRemoteService and adds a "pay" result with status "1", built from the original request's
 * description, amount, callback data and order id. It then starts the service, shows the failure
 * toast on the UI thread and finishes the activity. On success it only sends message 0 to
 * BaiTiao.handler.
 */
package fly.fish.othersdk;

import android.app.Activity;
import android.os.Bundle;

import com.zzhd.gameloan.sdk.InitCallback;

import fly.fish.aidl.MyRemoteService;
import fly.fish.tools.MLog;

class BaiTiaoInitCallback implements InitCallback {
    private final Activity act;

    BaiTiaoInitCallback(Activity activity) {
        act = activity;
    }

    public void fail(String data, String msg) {
        MLog.a("log", "initback fail... " + data + " -- " + msg);
        Bundle bundle = new Bundle();
        Bundle requestBundle = act.getIntent().getExtras();
        // Reusing the activity's own intent keeps the request extras, and putExtras below merges
        // the result keys over them.
        act.getIntent().setClass(act, MyRemoteService.class);
        bundle.putString("flag", "pay");
        bundle.putString("msg", requestBundle.getString("desc"));
        bundle.putString("sum", requestBundle.getString("account"));
        bundle.putString("chargetype", "baitaopay");
        bundle.putString("custominfo", requestBundle.getString("callBackData"));
        bundle.putString("customorderid", requestBundle.getString("merchantsOrder"));
        bundle.putString("status", "1");
        act.getIntent().putExtras(bundle);
        act.startService(act.getIntent());
        act.runOnUiThread(new BaiTiaoToastRunnable(act, msg));
        act.finish();
    }

    public void succ() {
        BaiTiao.handler.sendEmptyMessage(0);
    }
}
