/*
 * Builds the account sign-in screen and wires every control on it. onCreateView inflates the
 * portrait or landscape layout, finds the views and fills up to five third-party login slots from
 * the providers enabled in SDK settings. onActivityCreated runs after it, relies on those view
 * fields, attaches the click handlers and prefills the last account. Email and password are
 * checked locally before PassportManager is asked to log in, while sign-up and password change
 * replace this fragment inside "login_root" on the back stack. A popup built once lists earlier
 * usernames under the username field, and activity results go to PassportManager first.
 */
package com.lormebex.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.PassportManager;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.google.GoogleAccessToken;
import com.lormebex.sdk.passport.line.LineAccessToken;
import com.lormebex.sdk.text.ErrorTextWatcher;
import com.lormebex.sdk.base.BasePassportFragment;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class SignInFragment extends BasePassportFragment {

    public static final String TAG = "SignInFragment";

    private Button loginButton;
    private Button registerButton;

    private ImageView dropDownIcon;
    private PopupWindow historyPopup;

    private TextView playView;
    private TextView modPwdView;

    private TextView errorText;

    private EditText usernameInput;
    private EditText pwdInput;

    private PassportManager passportManager;

    /**
     * Resource id names for the five third-party login slots; index i of each of these three
     * arrays names the button, icon and label of the same slot, and their length of five matches
     * the view arrays below.
     */
    private String[] loginButtonIds = new String[]{"login1", "login2", "login3", "login4", "login5"};
    private String[] loginIconIds = new String[]{"ic_login1", "ic_login2", "ic_login3", "ic_login4", "ic_login5"};
    private String[] loginTextIds = new String[]{"text_login1", "text_login2", "text_login3", "text_login4", "text_login5"};

    /**
     * Filled in onCreateView by looking up the names above; a slot no enabled provider claims
     * keeps the visibility its layout gives it.
     */
    private View[] loginButtons = new View[5];
    private ImageView[] loginIcons = new ImageView[5];
    private TextView[] loginLabels = new TextView[5];
    /**
     * Enabled providers in display order, each as (tag, (icon drawable name, label string name));
     * rebuilt on each onCreateView, and since at most five providers can be added it never
     * outgrows the five slots.
     */
    private List<Pair<Integer, Pair<String, String>>> thirdLoginItems = new ArrayList<Pair<Integer, Pair<String, String>>>();

    // tags: 1 facebook, 2 vk, 4 wechat, 8 google, 16 line
    private OnClickListener thirdLoginClickListener = new OnClickListener() {

        // Dispatches on the Integer tag set on the slot in onCreateView, so these case values must
        // stay in step with the tags added to thirdLoginItems; an unknown tag reaches the default
        // and does nothing.
        @Override
        public void onClick(View v) {
            switch ((Integer) v.getTag()) {
                case 1:
                    // With a current, unexpired Facebook token the login goes straight to
                    // PassportManager; otherwise a FacebookLoginDialog is shown. The callback
                    // finishes the host activity only when success is true, code is 0 and the
                    // fragment is still attached, since getActivity() returns null after detach.
                    if (FBAccessToken.getCurrentAccessToken() != null
                            && !FBAccessToken.getCurrentAccessToken().isExpired()) {
                        passportManager.loginWithFacebook(new LoginCallback() {

                            @Override
                            public void onLoginResult(boolean success, int code) {
                                if (success && 0 == code && getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                        });

                    } else {
                        FacebookLoginDialog fbDialog = new FacebookLoginDialog();
                        // Retaining the dialog instance keeps it across configuration changes such
                        // as rotation.
                        fbDialog.setRetainInstance(true);
                        fbDialog.show(getFragmentManager(), "fb");
                    }
                    break;
                case 2:
                    // VK login receives this fragment itself instead of a LoginCallback, so
                    // nothing in this listener finishes the activity for it.
                    passportManager.loginWithVk(SignInFragment.this);
                    break;
                case 8:
                    // Same pattern as Facebook: reuse a current unexpired Google token, else show
                    // GoogleLoginDialog to obtain one.
                    if (GoogleAccessToken.getCurrentAccessToken() != null
                            && !GoogleAccessToken.getCurrentAccessToken().isExpired()) {
                        passportManager.loginWithGoogle(new LoginCallback() {

                            @Override
                            public void onLoginResult(boolean success, int code) {
                                if (success && 0 == code && getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                        });

                    } else {
                        GoogleLoginDialog googleDialog = new GoogleLoginDialog();
                        googleDialog.setRetainInstance(true);
                        googleDialog.show(getFragmentManager(), "google");
                    }
                    break;
                case 4:
                    // No token check or callback here; the WeChat slot only exists when the WeChat
                    // app is installed, as checked in onCreateView.
                    passportManager.loginWithWechat();
                    break;
                case 16:
                    // LINE tests isRefreshExpired where the other providers test isExpired before
                    // deciding between direct login and the dialog.
                    if (LineAccessToken.getCurrentAccessToken() != null
                            && !LineAccessToken.getCurrentAccessToken().isRefreshExpired()) {
                        passportManager.loginWithLine(new LoginCallback() {

                            @Override
                            public void onLoginResult(boolean success, int code) {
                                if (success && 0 == code && getActivity() != null) {
                                    getActivity().finish();
                                }
                            }

                        });
                    } else {
                        LineLoginDialog lineDialog = new LineLoginDialog();
                        lineDialog.setRetainInstance(true);
                        lineDialog.show(getFragmentManager(), "line");
                    }
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained in onCreate, before onCreateView and onActivityCreated, because onCreateView
        // already calls isWechatInstalled on it.
        passportManager = PassportManager.getInstance(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Prefill happens only when the saved login type is 1, the value SignUpFragment stores
        // after an email sign-up; any other type leaves the field empty.
        if (GumpPreference.getInstance(getActivity()).getLoginType() == 1) {
            usernameInput.setText(GumpPreference.getInstance(getActivity()).getAccount());
        }

        // Both fields get a watcher bound to the same errorText view, so typing in either one acts
        // on the single shared error message.
        usernameInput.addTextChangedListener(new ErrorTextWatcher(errorText));
        pwdInput.addTextChangedListener(new ErrorTextWatcher(errorText));

        loginButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = usernameInput.getText().toString();
                String password = pwdInput.getText().toString();
                // Checks run in order and stop at the first failure: username at least 4
                // characters, then a valid email per DeviceUtils, then password 6 to 20 characters
                // inclusive. For example "abc" shows illegal_uname_tip, "abcd" passes the length
                // test but shows invalid_email, and a valid email with password "12345" shows
                // illegal_pwd_tip.
                if (!TextUtils.isEmpty(username) && username.length() >= 4) {
                    if (!DeviceUtils.isValidEmail(username)) {
                        errorText.setText(ResUtils.getString(getActivity(), "invalid_email"));
                        return;
                    }
                    if (!TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 20) {

                        // Only failures come back through this callback, written into errorText;
                        // this listener has no success branch of its own.
                        passportManager.loginWithAccount(getActivity(), username, password,
                                new PassportManager.ErrorCallback() {

                                    @Override
                                    public void onError(String msg) {
                                        errorText.setText(msg);
                                    }

                                });

                    } else {
                        errorText.setText(ResUtils.getString(getActivity(), "illegal_pwd_tip"));
                    }
                } else {
                    errorText.setText(ResUtils.getString(getActivity(), "illegal_uname_tip"));
                }

            }
        });

        registerButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // switch to signup panel
                SignUpFragment fragment = new SignUpFragment();
                // The "login" back stack entry lets Back, or SignUpFragment's back button via
                // popBackStack, return to this fragment in "login_root".
                getFragmentManager().beginTransaction().addToBackStack("login")
                        .replace(ResUtils.getId(getActivity(), "login_root"), fragment).commit();
            }
        });

        playView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Quick play calls quickRegister without reading or checking either input field.
                passportManager.quickRegister(getActivity());
            }
        });

        modPwdView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ModifyPasswordFragment fragment = new ModifyPasswordFragment();
                // The flag is set on the new instance before the transaction is committed.
                fragment.fromLogin = true;
                getFragmentManager().beginTransaction().addToBackStack("login")
                        .replace(ResUtils.getId(getActivity(), "login_root"), fragment).commit();
            }
        });
        dropDownIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "click dropdown");
                // hide the soft keyboard
                InputMethodManager im = (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                // The soft keyboard is dismissed only when the input method is active, then the
                // history popup is anchored under the username field.
                if (im.isActive()) {
                    im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                showHistoryPopup(usernameInput);
            }
        });
        // Built here, after onCreateView has set the fields, so later dropdown clicks only show
        // the existing popup.
        initHistoryPopup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layout variants must contain every id looked up below, since the found views are
        // used without null checks.
        View v = inflater.inflate(ResUtils.getLayout(getActivity(), GumpSDK.getSettings().isScreenLandscape() ? "fragment_signin_land" : "fragment_signin"),
                container, false);
        usernameInput = (EditText) v.findViewById(ResUtils.getId(getActivity(), "username"));
        pwdInput = (EditText) v.findViewById(ResUtils.getId(getActivity(), "pwd"));
        loginButton = (Button) v.findViewById(ResUtils.getId(getActivity(), "gump_login"));
        registerButton = (Button) v.findViewById(ResUtils.getId(getActivity(), "gump_reg"));
        playView = (TextView) v.findViewById(ResUtils.getId(getActivity(), "play"));

        // Looks up all five slots and gives every button the shared third-party listener, whether
        // or not a provider is later assigned to it.
        for (int i = 0; i < loginButtonIds.length; i++) {
            loginButtons[i] = v.findViewById(ResUtils.getId(getActivity(), loginButtonIds[i]));
            loginIcons[i] = (ImageView) v.findViewById(ResUtils.getId(getActivity(), loginIconIds[i]));
            loginLabels[i] = (TextView) v.findViewById(ResUtils.getId(getActivity(), loginTextIds[i]));
            loginButtons[i].setOnClickListener(thirdLoginClickListener);
        }

        modPwdView = (TextView) v.findViewById(ResUtils.getId(getActivity(), "mod_pwd"));
        dropDownIcon = (ImageView) v.findViewById(ResUtils.getId(getActivity(), "drop_down"));
        errorText = (TextView) v.findViewById(ResUtils.getId(getActivity(), "tv_error"));
        TextView otherPlatView = (TextView) v.findViewById(ResUtils.getId(getActivity(), "other_plat"));

        // Cleared first because onCreateView runs again whenever the view is recreated, for
        // example when returning from the back stack, and without this the providers would be
        // appended a second time.
        thirdLoginItems.clear();
        if (GumpSDK.getSettings().isFbEnable()) {
            thirdLoginItems.add(Pair.create(1,
                    Pair.create("ic_fb", "text_fb")));
        }

        if (GumpSDK.getSettings().isVkEnable()) {
            thirdLoginItems.add(Pair.create(2,
                    Pair.create("ic_vk", "text_vk")));
        }
        if (GumpSDK.getSettings().isGoogleEnable()) {
            thirdLoginItems.add(Pair.create(8,
                    Pair.create("ic_google", "text_google")));
        }
        // WeChat additionally needs the app to be installed on the device.
        if (GumpSDK.getSettings().isWechatEnable() && passportManager.isWechatInstalled()) {
            thirdLoginItems.add(Pair.create(4,
                    Pair.create("ic_wechat", "text_wechat")));
        }
        if (GumpSDK.getSettings().isLineEnable()) {
            thirdLoginItems.add(Pair.create(16,
                    Pair.create("ic_line", "text_line")));
        }

        // Providers fill slots from index 0 in list order; e.g. with only Google and LINE enabled,
        // slot 0 gets ic_google with tag 8, slot 1 gets ic_line with tag 16, and slots 2 to 4 are
        // not touched.
        for (int i = 0; i < thirdLoginItems.size(); i++) {
            Log.i(TAG, i + " login icon:" + thirdLoginItems.get(i));
            loginIcons[i].setImageResource(ResUtils.getDrawableId(getActivity(), thirdLoginItems.get(i).second.first));
            loginLabels[i].setText(ResUtils.getString(getActivity(), thirdLoginItems.get(i).second.second));
            loginButtons[i].setTag(thirdLoginItems.get(i).first);
            loginButtons[i].setVisibility(View.VISIBLE);
        }
        // The "other_plat" heading is hidden when getThirdSupportSpec() returns 0.
        if (GumpSDK.getSettings().getThirdSupportSpec() == 0) {
            otherPlatView.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PassportManager sees every result first; only one it reports as not handled reaches the
        // superclass.
        boolean result = passportManager.handleActivityResult(requestCode, resultCode, data);
        if (!result)
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The history list is read once, when the popup is first built, so accounts saved afterwards
     * are not listed by this instance's popup.
     */
    private void initHistoryPopup() {
        if (historyPopup == null) {
            List<String> list = GumpPreference.getInstance(getActivity().getApplicationContext()).getHistoryUsers();
            View ctView =
                    LayoutInflater.from(getActivity()).inflate(
                            ResUtils.getLayout(getActivity(), "user_history_window"), null);
            ListView listView =
                    (ListView) ctView.findViewById(ResUtils.getId(getActivity(), "history_list"));
            // Each row is inflated from item_drop_down and shows one username in its tv_item view.
            listView.setAdapter(new ArrayAdapter<String>(getActivity(), ResUtils.getLayout(getActivity(), "item_drop_down"), ResUtils.getId(getActivity(), "tv_item"), list));

            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a row copies that username into the field and closes the popup; the
                    // password field is left unchanged.
                    String item = (String) parent.getAdapter().getItem(position);
                    usernameInput.setText(item);
                    historyPopup.dismiss();
                }
            });

            // 165 by 100 dp converted to pixels for the screen density, e.g. 330 by 200 px at
            // density 2.0.
            int width =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165, getResources()
                            .getDisplayMetrics());
            int height =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
                            .getDisplayMetrics());
            // The last argument makes the popup focusable, and with setOutsideTouchable a touch
            // outside it dismisses it.
            historyPopup = new PopupWindow(ctView, width, height, true);
            historyPopup.setTouchable(true);
            historyPopup.setOutsideTouchable(true);
        }
    }

    private void showHistoryPopup(View anchor) {
        // Does nothing if the popup was never built; otherwise it drops below the anchor, shifted
        // 18 dp to the right.
        if (historyPopup != null) {
            int offX =
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                            getResources().getDisplayMetrics());
            Log.i("popwindow", "show");
            historyPopup.showAsDropDown(anchor, offX, 0);
        }
    }

}
