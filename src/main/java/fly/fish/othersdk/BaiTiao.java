/*
 * Runs a loan payment in two steps. onCreate initializes GameLoanSDK with the request's account.
 * Later, a message with what 0 on the main-looper handler starts the loan with the account,
 * merchantsOrder and desc extras.
 */
package fly.fish.othersdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zzhd.gameloan.sdk.GameLoanSDK;

/**
 * Starts a BaiTiao loan payment from the request extras desc, account, callBackData and
 * merchantsOrder; the callbacks report the result to MyRemoteService.
 */
public class BaiTiao extends Activity {
    /**
     * mAct and handler are static, so every instance shares them, and each onCreate replaces them.
     */
    static Activity mAct;
    static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
        // The handler is bound to the main looper, so the loan always starts on the UI thread,
        // whatever thread sends the message.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Bundle request = mAct.getIntent().getExtras();
                    GameLoanSDK.loan(mAct, request.getString("account"), request.getString("merchantsOrder"),
                            request.getString("desc"), new BaiTiaoLoanCallback());
                }
            }
        };
        Bundle request = getIntent().getExtras();
        // Missing extras pass a null account to init instead of failing here.
        GameLoanSDK.init(this, request == null ? null : request.getString("account"), new BaiTiaoInitCallback(this));
    }
}
