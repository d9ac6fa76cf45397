// Stand-in for the loan SDK's init callback interface.
package com.zzhd.gameloan.sdk;

public interface InitCallback {
    void fail(String data, String msg);

    void succ();
}
