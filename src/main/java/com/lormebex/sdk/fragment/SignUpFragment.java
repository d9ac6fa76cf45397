/*
 * Email registration screen, opened from the sign-in screen with a back stack entry. Once the
 * activity exists it may prefill the username from device accounts; submitting checks the three
 * fields locally, then an AsyncRequestTask sends the registration in the background and handles
 * the reply on the main thread. On a success reply the account is saved to GumpPreference and the
 * same credentials go to PassportManager's account login, whose errors are toasted before the back
 * stack is popped.
 */
package com.lormebex.sdk.fragment;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lormebex.sdk.UrlConfig;
import com.lormebex.sdk.AsyncRequestTask;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.http.ApiResponse;
import com.lormebex.sdk.parser.LoginResultParser;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.text.ErrorTextWatcher;
import com.lormebex.sdk.base.BasePassportFragment;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.LogUtils;
import com.lormebex.sdk.util.ResUtils;

import java.util.List;

import org.json.JSONObject;

public class SignUpFragment extends BasePassportFragment {

    private static final String TAG = "SignUpFragment";

    private EditText usernameInput;
    private EditText pwdInput;
    private EditText confirmPwdInput;

    private TextView errorText;

    private Button signupButton;
    private Button backButton;

    /**
     * Assigned in onActivityCreated rather than onCreate, so it is null until then;
     * registerAndLogin, reached only after a sign-up reply, relies on it.
     */
    private PassportManager passportManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResUtils.getLayout(getActivity(), GumpSDK.getSettings().isScreenLandscape() ? "fragment_signup_land" : "fragment_signup"),
                container, false);
        usernameInput = (EditText) v.findViewById(ResUtils.getId(getActivity(), "username"));
        pwdInput = (EditText) v.findViewById(ResUtils.getId(getActivity(), "pwd"));
        confirmPwdInput = (EditText) v.findViewById(ResUtils.getId(getActivity(), "confirm_pwd"));
        errorText = (TextView) v.findViewById(ResUtils.getId(getActivity(), "tv_error"));
        signupButton = (Button) v.findViewById(ResUtils.getId(getActivity(), "signup"));
        backButton = (Button) v.findViewById(ResUtils.getId(getActivity(), "btn_back"));
        signupButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // submit signup
                submitSignup();
            }
        });

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pops the "login" entry SignInFragment added, returning to the sign-in screen.
                getFragmentManager().popBackStack();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // set email account as default
        showAccountPicker();
        sendPageView(getClass().getName());
        super.onActivityCreated(savedInstanceState);
        usernameInput.addTextChangedListener(new ErrorTextWatcher(errorText));
        pwdInput.addTextChangedListener(new ErrorTextWatcher(errorText));
        confirmPwdInput.addTextChangedListener(new ErrorTextWatcher(errorText));

        // Set after the field listeners; any path that uses passportManager must run after
        // onActivityCreated.
        passportManager = PassportManager.getInstance(getActivity());
    }

    /**
     * Prefill depends on how many accounts DeviceUtils returns: null or none leaves the field
     * alone, exactly one fills it at once, and two or more open a chooser of account names.
     * Touching outside the chooser does not close it, and row "which" maps to emails.get(which)
     * because items was built in the same order.
     */
    private void showAccountPicker() {
        final List<Account> emails = DeviceUtils.getAccounts(getActivity());
        if (emails != null && !emails.isEmpty()) {
            if (emails.size() == 1) {
                fillUsername(emails.get(0));
            } else {
                String items[] = new String[emails.size()];
                for (int i = 0; i < emails.size(); i++) {
                    items[i] = emails.get(i).name;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fillUsername(emails.get(which));
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        }
    }

    private void fillUsername(final Account email) {
        usernameInput.setText(email.name);
        // After filling the username, focus moves on to the password field.
        pwdInput.requestFocus();
    }

    private void submitSignup() {
        final String username = usernameInput.getText().toString();
        final String passwd = pwdInput.getText().toString();
        final String confirmPasswd = confirmPwdInput.getText().toString();
        // Same order as the sign-in check: username at least 4 characters and a valid email,
        // password 6 to 20 characters, then confirmation also 6 to 20 and equal. E.g. "secret1"
        // with confirmation "secret2" passes both length tests and shows illegal_confirm_pwd,
        // while a 5-character confirmation shows illegal_pwd_tip.
        if (!TextUtils.isEmpty(username) && username.length() >= 4) {
            if (!DeviceUtils.isValidEmail(username)) {
                errorText.setText(ResUtils.getString(getActivity(), "invalid_email"));
                return;
            }
            if (!TextUtils.isEmpty(passwd) && passwd.length() >= 6 && passwd.length() <= 20) {
                if (!TextUtils.isEmpty(confirmPasswd) && confirmPasswd.length() >= 6
                        && confirmPasswd.length() <= 20) {
                    if (!confirmPasswd.equals(passwd)) {
                        errorText.setText(ResUtils.getString(getActivity(), "illegal_confirm_pwd"));
                    } else {
                        // The submit event is sent before the request task is created and started.
                        sendSubmitEvent("sign");
                        new AsyncRequestTask<ApiResponse>(getActivity()) {

                            @Override
                            protected ApiResponse doInBackground(Void... params) {
                                // Runs off the main thread; username and passwd are final locals
                                // captured from submitSignup.
                                return requestSignup(params);
                            }

                            @Override
                            protected void onPostExecute(ApiResponse response) {
                                handleSignupResponse(response);
                            }

                            protected ApiResponse requestSignup(Void... params) {
                                DefaultRestClient restClient = DefaultRestClient.createDefault();
                                String deviceId = DeviceUtils.getDeviceId(SignUpFragment.this.getActivity());
                                Log.i("Signup", "deviceId=" + deviceId);
                                // The username is sent as the email parameter, together with the
                                // device id, the SDK's app id and key, and the password.
                                return restClient.request(UrlConfig.GUMP_REG_PATH)
                                        .param(UrlConfig.ParamKeys.KEY_DEVICE_ID, deviceId)
                                        .param(UrlConfig.ParamKeys.KEY_APP_ID, GumpSDK.appId)
                                        .param(UrlConfig.ParamKeys.KEY_APP_KEY, GumpSDK.appKey).param(UrlConfig.ParamKeys.KEY_EMAIL, username)
                                        .param(UrlConfig.ParamKeys.KEY_PASSWD, passwd).execute();
                            }

                            protected void handleSignupResponse(ApiResponse response) {
                                // Calls AsyncRequestTask's own onPostExecute, not this subclass's
                                // override, which would call straight back into this method.
                                super.onPostExecute(response);
                                if (response != null) {
                                    LogUtils.error(TAG, "/gump/reg.do response:" + response.getBody());
                                    JSONObject jobj = response.getData();
                                    if (jobj != null) {
                                        // optInt yields 0 when "code" is absent, so such a reply
                                        // ends in the signup_fail branch.
                                        int code = jobj.optInt("code");
                                        if (code == 100000) {// success
                                            // Preferences are written only when LoginResultParser
                                            // returns a result, so a success code whose data does
                                            // not parse shows nothing. The login type 1 stored
                                            // here is what makes SignInFragment prefill this
                                            // account later.
                                            if (LoginResultParser.parse(jobj) != null) {
                                                GumpPreference.getInstance(SignUpFragment.this.getActivity()).setLoginType(1);
                                                GumpPreference.getInstance(SignUpFragment.this.getActivity()).setLoginState(1);
                                                GumpPreference.getInstance(SignUpFragment.this.getActivity()).setAccount(username);
                                                GumpPreference.getInstance(SignUpFragment.this.getActivity()).setPassword(passwd);
                                                sendSubmitSuccessEvent("sign");
                                                registerAndLogin(username, passwd);
                                            }

                                        } else if (code == 100011) {
                                            // email/user name already exist
                                            errorText.setText(ResUtils.getString(SignUpFragment.this.getActivity(), "illegal_user_exist"));
                                        } else {
                                            errorText.setText(ResUtils.getString(SignUpFragment.this.getActivity(), "signup_fail"));
                                        }
                                    }
                                } else {
                                    // A null response is only logged; errorText is not changed.
                                    Log.e("Signup", "can't finish signup request.");
                                }
                            }

                        }.executeIfNetOk();
                    }
                } else {
                    errorText.setText(ResUtils.getString(getActivity(), "illegal_pwd_tip"));
                }
            } else {
                errorText.setText(ResUtils.getString(getActivity(), "illegal_pwd_tip"));
            }

        } else {
            errorText.setText(ResUtils.getString(getActivity(), "illegal_uname_tip"));
        }
    }

    /**
     * Logs in with the just-registered credentials. Success is left to PassportManager; an error
     * is toasted and, when the back stack has entries, one is popped to return to sign-in.
     */
    private void registerAndLogin(String username, String passwd) {

        passportManager.loginWithAccount(getActivity(), username, passwd,
                new PassportManager.ErrorCallback() {

                    @Override
                    public void onError(String msg) {

                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                            getFragmentManager().popBackStack();
                        }
                    }

                });

    }

}
