package com.lormebex.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lormebex.sdk.fragment.SignInFragment;
import com.lormebex.sdk.util.ResUtils;

/**
 * The start of the login screens: the game opens it, and it finishes once a login succeeds.
 */
public class LoginActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayout(this, "activity_login"));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ResUtils.getId(this, "login_root"), new SignInFragment()).commit();
        }
    }

    /**
     * Third-party SDKs (VK) start their screens from this activity, so their results are handed to
     * the fragment shown in login_root.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(ResUtils.getId(this, "login_root"));
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
