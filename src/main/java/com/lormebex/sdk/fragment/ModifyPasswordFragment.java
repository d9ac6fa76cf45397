/*
 * Shows a form that changes an account's password. The form takes the account, the old password
 * and the new password. submit() checks the inputs in order and shows the first error in tv_error.
 * A valid form goes to PassportManager.changePassword, and only a success with code 0 closes the
 * screen. Each field's ErrorTextWatcher clears the shown error as soon as the user edits the field
 * again. close() either pops back to the screen that opened this one or finishes the host
 * activity, depending on fromLogin.
 */
package com.lormebex.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lormebex.sdk.base.BasePassportFragment;
import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.text.ErrorTextWatcher;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.ResUtils;

/**
 * Changes an account's password: the account, its old and its new password.
 */
public class ModifyPasswordFragment extends BasePassportFragment {
    /** opened from the sign-in screen: go back there when done, else finish the activity */
    public boolean fromLogin = false;

    /**
     * These views are bound in onCreateView, so submit() and close() work only after the view is
     * created.
     */
    private EditText usernameInput;
    private EditText oldPwdInput;
    private EditText pwdInput;
    private TextView errorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResUtils.getLayout(getActivity(), "fragment_mod_pwd"), container, false);
        usernameInput = (EditText) v.findViewById(ResUtils.getId(getActivity(), "username"));
        oldPwdInput = (EditText) v.findViewById(ResUtils.getId(getActivity(), "old_pwd"));
        pwdInput = (EditText) v.findViewById(ResUtils.getId(getActivity(), "pwd"));
        errorText = (TextView) v.findViewById(ResUtils.getId(getActivity(), "tv_error"));
        // Each field gets its own watcher on the same error view, so editing any field clears the
        // message.
        usernameInput.addTextChangedListener(new ErrorTextWatcher(errorText));
        oldPwdInput.addTextChangedListener(new ErrorTextWatcher(errorText));
        pwdInput.addTextChangedListener(new ErrorTextWatcher(errorText));
        v.findViewById(ResUtils.getId(getActivity(), "mod_submit")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        v.findViewById(ResUtils.getId(getActivity(), "btn_back")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        return v;
    }

    private void submit() {
        String username = usernameInput.getText().toString();
        String oldPwd = oldPwdInput.getText().toString();
        String newPwd = pwdInput.getText().toString();
        // The checks run in order and stop at the first failure. For example, "abc" is under 4
        // characters and shows illegal_uname_tip. "abcd" passes that check but is not an email, so
        // it shows invalid_email. A valid email with a 5-character new password shows
        // illegal_pwd_tip.
        if (TextUtils.isEmpty(username) || username.length() < 4) {
            errorText.setText(ResUtils.getString(getActivity(), "illegal_uname_tip"));
        } else if (!DeviceUtils.isValidEmail(username)) {
            errorText.setText(ResUtils.getString(getActivity(), "invalid_email"));
        } else if (!isValidPassword(oldPwd) || !isValidPassword(newPwd)) {
            errorText.setText(ResUtils.getString(getActivity(), "illegal_pwd_tip"));
        } else {
            PassportManager.getInstance(getActivity()).changePassword(getActivity(), username, oldPwd, newPwd,
                    new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean success, int code) {
                            // A failed change leaves the screen open and shows no message here.
                            // The getActivity() check skips close() if the fragment was detached
                            // while the request ran.
                            if (success && code == 0 && getActivity() != null) {
                                close();
                            }
                        }
                    });
        }
    }

    /**
     * Allows 6 to 20 characters inclusive: "12345" fails and "123456" passes.
     */
    private static boolean isValidPassword(String password) {
        return !TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 20;
    }

    private void close() {
        if (fromLogin) {
            // This pops only if the sign-in screen added this fragment to the back stack;
            // otherwise the pop has nothing of this screen to remove.
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }
}
