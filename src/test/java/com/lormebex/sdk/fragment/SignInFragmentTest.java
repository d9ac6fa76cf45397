package com.lormebex.sdk.fragment;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.lormebex.sdk.LoginActivity;
import com.lormebex.sdk.R;
import com.lormebex.sdk.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInFragmentTest extends SdkTestCase {

    @Test
    public void signUpThenSignInThroughTheScreens() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.gump_reg).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        ((EditText) activity.findViewById(R.id.username)).setText("ann@example.com");
        ((EditText) activity.findViewById(R.id.pwd)).setText("secret1");
        ((EditText) activity.findViewById(R.id.confirm_pwd)).setText("secret1");
        activity.findViewById(R.id.signup).performClick();
        waitUntil(() -> !logins.isEmpty());
        assertEquals(1, logins.get(0).getAccountType());
        assertTrue(activity.isFinishing());
    }
}
