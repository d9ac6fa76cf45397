/*
 * Shows a short toast that prefixes the SDK's message with a "payment failed" label; callers post
 * it through runOnUiThread.
 */
package fly.fish.othersdk;

import android.app.Activity;
import android.widget.Toast;

class BaiTiaoToastRunnable implements Runnable {
    private final Activity act;
    private final String msg;

    BaiTiaoToastRunnable(Activity act, String msg) {
        this.act = act;
        this.msg = msg;
    }

    public void run() {
        Toast.makeText(act, "支付失败：" + msg, Toast.LENGTH_SHORT).show();
    }
}
