package com.lormebex.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * A login bridge whose login starts from a fragment and whose result comes back as an activity
 * result.
 */
public interface ExtendedLoginBridge {
    void init(Activity activity);
    void refreshContext(Activity activity);
    void login(Fragment fragment, boolean showProgress);
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
    void interruptAutoLogin(boolean interruptAutoLogin);
}
