/*
 * Starts the payment screen for the PayChannel passed in the "channel" extra and shows that
 * channel's fragment in the "container" view. The channel is passed on to the fragment in its
 * arguments.
 */
package com.lormebex.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lormebex.sdk.bean.PayChannel;
import com.lormebex.sdk.util.ResUtils;

/**
 * Hosts the fragment registered for the PayChannel it is started with (extra "channel"), and hands
 * the channel on in the fragment's arguments.
 */
public class PayActivity extends FragmentActivity {
    public static final String EXTRA_CHANNEL = "channel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayout(this, "activity_pay"));
        PayChannel channel = getIntent().getParcelableExtra(EXTRA_CHANNEL);
        Class<? extends Fragment> fragmentClass = channel != null ? channel.getFragmentClass() : null;
        // With no channel, or no fragment class for it, the activity closes at once.
        if (fragmentClass == null) {
            finish();
            return;
        }
        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putParcelable(EXTRA_CHANNEL, channel);
            getSupportFragmentManager().beginTransaction().add(ResUtils.getId(this, "container"),
                    Fragment.instantiate(this, fragmentClass.getName(), args)).commit();
        }
    }
}
