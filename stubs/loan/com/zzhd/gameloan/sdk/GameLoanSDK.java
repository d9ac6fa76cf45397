// Stand-in for the loan SDK's entry point (a billing service: a loan answers unpaid).
package com.zzhd.gameloan.sdk;

import android.app.Activity;
import android.text.TextUtils;

public class GameLoanSDK {
    /** Test only: when true a loan answers paid. */
    public static boolean paid;
    private static String initAmount;

    public static void init(Activity act, String amount, InitCallback cb) {
        initAmount = null;
        if (TextUtils.isEmpty(amount)) {
            cb.fail("", "no amount");
            return;
        }
        initAmount = amount;
        cb.succ();
    }

    public static void loan(Activity act, String amount, String order, String desc, LoanCallback cb) {
        if (initAmount == null || !initAmount.equals(amount)) {
            cb.fail(-1, "not initialised for " + amount);
        } else if (TextUtils.isEmpty(order)) {
            cb.fail(-2, "no order");
        } else if (!paid) {
            cb.fail(1, "order " + order + " not paid: " + desc);
        } else {
            cb.succ();
        }
    }
}
