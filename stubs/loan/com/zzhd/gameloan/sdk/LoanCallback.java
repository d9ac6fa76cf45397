// Stand-in for the loan SDK's loan result callback interface.
package com.zzhd.gameloan.sdk;

public interface LoanCallback {
    void fail(int what, String otherdata);

    void succ();
}
