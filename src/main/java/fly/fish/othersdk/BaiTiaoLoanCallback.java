/*
 * Reports the SDK's loan outcome to MyRemoteService through the intent of the shared static
 * BaiTiao.mAct, then finishes that activity, so mAct must be set before either callback fires.
 * Failure sends a "pay" result with status "1" built from the request's description, amount,
 * callback data and order id. Success resends the unchanged request flagged "sec_confirmation".
 */
package fly.fish.othersdk;

import android.os.Bundle;

import com.zzhd.gameloan.sdk.LoanCallback;

import fly.fish.aidl.MyRemoteService;

class BaiTiaoLoanCallback implements LoanCallback {
    public void fail(int what, String otherdata) {
        Bundle bundle = new Bundle();
        Bundle requestBundle = BaiTiao.mAct.getIntent().getExtras();
        BaiTiao.mAct.getIntent().setClass(BaiTiao.mAct, MyRemoteService.class);
        bundle.putString("flag", "pay");
        bundle.putString("msg", requestBundle.getString("desc"));
        bundle.putString("sum", requestBundle.getString("account"));
        // Here chargetype is "pay", while the init-failure path uses "baitaopay".
        bundle.putString("chargetype", "pay");
        bundle.putString("custominfo", requestBundle.getString("callBackData"));
        bundle.putString("customorderid", requestBundle.getString("merchantsOrder"));
        bundle.putString("status", "1");
        BaiTiao.mAct.getIntent().putExtras(bundle);
        BaiTiao.mAct.startService(BaiTiao.mAct.getIntent());
        BaiTiao.mAct.finish();
    }

    public void succ() {
        // Hand the original request back to the service for a second confirmation
        Bundle requestBundle = BaiTiao.mAct.getIntent().getExtras();
        BaiTiao.mAct.getIntent().setClass(BaiTiao.mAct, MyRemoteService.class);
        // getExtras returns a copy, so the new flag reaches the intent only through the putExtras
        // call below.
        requestBundle.putString("flag", "sec_confirmation");
        BaiTiao.mAct.getIntent().putExtras(requestBundle);
        BaiTiao.mAct.startService(BaiTiao.mAct.getIntent());
        BaiTiao.mAct.finish();
    }
}
