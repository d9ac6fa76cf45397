/*
 * Drives LoginActivity's sign-in, sign-up, change-password and reset flows against the test
 * server. submit() clicks a button and waits until tv_error shows text or the activity finishes,
 * then returns that text, so "" means the action succeeded. register() creates an account directly
 * through the REST client. Further tests cover the third-party buttons chosen from settings, quick
 * play, login by stored type, the server being down, and no network.
 */
package com.lormebex.sdk.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lormebex.sdk.DefaultRestClient;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.LoginActivity;
import com.lormebex.sdk.R;
import com.lormebex.sdk.SdkTestCase;
import com.lormebex.sdk.passport.PassportManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SignInFragmentTest extends SdkTestCase {
    /**
     * Set by open(). Each open() builds a fresh LoginActivity, and every helper acts on the latest
     * one.
     */
    private LoginActivity activity;

    private LoginActivity open() {
        return activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String submit(int button) throws Exception {
        activity.findViewById(button).performClick();
        // The activity finishing counts as done, so a successful login does not wait out the
        // ten-second limit.
        waitUntil(() -> text(activity.getWindow().getDecorView(), R.id.tv_error).length() > 0 || activity.isFinishing());
        return text(activity.getWindow().getDecorView(), R.id.tv_error);
    }

    private String signIn(String user, String pwd) throws Exception {
        type(R.id.username, user);
        type(R.id.pwd, pwd);
        return submit(R.id.gump_login);
    }

    private void openSignUp() {
        activity.findViewById(R.id.gump_reg).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private String signUp(String user, String pwd, String confirm) throws Exception {
        type(R.id.username, user);
        type(R.id.pwd, pwd);
        type(R.id.confirm_pwd, confirm);
        return submit(R.id.signup);
    }

    private void register(String user, String pwd) {
        // Posts straight to the sign-up path, without the UI, so the account exists before the
        // screen is used. The response is not checked.
        DefaultRestClient.createDefault().request("/gump/reg.do").param("email", user).param("passwd", pwd).execute();
    }

    private void waitForToast(String name) throws Exception {
        // Resolves the string by resource name in the app package, then waits until the latest
        // toast shows it.
        String expected = activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpThenSignInWithTheStoredAccount() throws Exception {
        open();
        openSignUp();
        assertEquals("", signUp("ann@example.com", "secret1", "secret1"));
        // The listener gets the new user with account type 1.
        assertEquals(1, logins.get(0).getAccountType());
        assertTrue(activity.isFinishing());

        open();
        // The new activity prefills the account stored by the sign-up.
        assertEquals("ann@example.com", text(activity.getWindow().getDecorView(), R.id.username));
        type(R.id.username, "");
        // The drop-down opens a popup listing stored accounts. Clicking row 0 refills the username
        // cleared just above.
        activity.findViewById(R.id.drop_down).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView history = popup.getContentView().findViewById(R.id.history_list);
        history.performItemClick(null, 0, 0);
        assertEquals("ann@example.com", text(activity.getWindow().getDecorView(), R.id.username));
        type(R.id.pwd, "secret1");
        submit(R.id.gump_login);
        assertEquals(2, logins.size());
        // GumpSDK.userId is set to the uid of the latest login.
        assertEquals(GumpSDK.userId, logins.get(1).getUid());
        assertEquals(1, logins.get(1).getAccountType());
        assertFalse(logins.get(1).getSessionKey().isEmpty());
        assertTrue(activity.isFinishing());
    }

    /** Facebook, VK, Google and LINE in that order; WeChat is left out: its app is not installed */
    private void assertFourThirdPartyButtons() {
        int[] buttons = {R.id.login1, R.id.login2, R.id.login3, R.id.login4};
        int[] labels = {R.id.text_login1, R.id.text_login2, R.id.text_login3, R.id.text_login4};
        String[] names = {"Facebook", "VK", "Google", "LINE"};
        int[] tags = {1, 2, 8, 16};
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, activity.findViewById(buttons[i]).getVisibility());
            assertEquals(tags[i], activity.findViewById(buttons[i]).getTag());
            assertEquals(names[i], text(activity.getWindow().getDecorView(), labels[i]));
        }
        assertNotNull(((ImageView) activity.findViewById(R.id.ic_login1)).getDrawable());
        // login5 stays hidden although its bit is set, for the reason in the method's comment.
        assertEquals(View.GONE, activity.findViewById(R.id.login5).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.other_plat).getVisibility());
    }

    @Test
    public void thirdPartyButtonsFollowTheSettings() {
        GumpSDK.getSettings().setScreenLandscape(true);
        // The spec sets five bits, 1 + 2 + 4 + 8 + 16 = 31, yet only four buttons appear.
        GumpSDK.getSettings().setThirdSupportSpec(1 | 2 | 4 | 8 | 16);
        open();
        assertFourThirdPartyButtons();
        // Sign up, then its Back button: the sign-in view is made again, with the same buttons
        openSignUp();
        activity.findViewById(R.id.btn_back).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Back replaces the sign-up form with a new SignInFragment in login_root, whose buttons
        // are built again from the settings.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.login_root) instanceof SignInFragment);
        assertFourThirdPartyButtons();

        GumpSDK.getSettings().setScreenLandscape(false);
        // A spec of 0 hides every third-party button and the other_plat row.
        GumpSDK.getSettings().setThirdSupportSpec(0);
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.other_plat).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login1).getVisibility());
    }

    @Test
    public void signInShowsEachError() throws Exception {
        register("bob@example.com", "secret1");
        open();
        // The first two inputs fail username checks, and "123" fails the password check. The last
        // two reach the server: a wrong password, then an unknown user.
        assertEquals(activity.getString(R.string.illegal_uname_tip), signIn("bob", "secret1"));
        assertEquals(activity.getString(R.string.invalid_email), signIn("bobexample", "secret1"));
        assertEquals(activity.getString(R.string.illegal_pwd_tip), signIn("bob@example.com", "123"));
        assertEquals(activity.getString(R.string.illegal_pwd_invalid), signIn("bob@example.com", "wrong12"));
        assertEquals(activity.getString(R.string.illegal_user_not_exist), signIn("nobody@example.com", "secret1"));
        // No error logged anyone in, and the activity stays open for another try.
        assertTrue(logins.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signUpChecksAndPrefillsTheDeviceAccount() throws Exception {
        // A device account named by an e-mail address, which DeviceUtils.getAccounts keeps, is
        // what the sign-up form prefills.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("dev@example.com", "com.google"));
        register("taken@example.com", "secret1");
        open();
        openSignUp();
        assertEquals("dev@example.com", text(activity.getWindow().getDecorView(), R.id.username));
        // A mismatched confirmation gives illegal_confirm_pwd. Reusing the registered address
        // gives illegal_user_exist.
        assertEquals(activity.getString(R.string.illegal_confirm_pwd), signUp("new@example.com", "secret1", "secret2"));
        assertEquals(activity.getString(R.string.illegal_user_exist), signUp("taken@example.com", "secret1", "secret1"));
        assertTrue(logins.isEmpty());
    }

    @Test
    public void quickPlayThenAutoLoginByType() throws Exception {
        open();
        // Quick play logs in with account type 4 and stores a generated account starting with
        // "quick", plus a password.
        activity.findViewById(R.id.play).performClick();
        waitUntil(() -> !logins.isEmpty());
        assertEquals(4, logins.get(0).getAccountType());
        GumpPreference preference = GumpPreference.getInstance(activity);
        assertTrue(preference.getAccount().startsWith("quick"));
        assertFalse(preference.getPassword().isEmpty());
        assertTrue(activity.isFinishing());

        open();
        List<Integer> codes = new ArrayList<Integer>();
        PassportManager manager = PassportManager.getInstance(activity);
        // dispatchLogin with type 4 logs in again from the stored quick account without using the
        // form.
        manager.dispatchLogin(activity.getSupportFragmentManager().findFragmentById(R.id.login_root), 4, (ok, code) -> codes.add(code));
        waitUntil(() -> logins.size() == 2);
        assertEquals(4, logins.get(1).getAccountType());

        register("cat@example.com", "secret1");
        preference.setAccount("cat@example.com");
        preference.setPassword("secret1");
        manager.dispatchLogin(activity.getSupportFragmentManager().findFragmentById(R.id.login_root), 1, (ok, code) -> codes.add(code));
        waitUntil(() -> codes.size() == 1);
        assertEquals(1, logins.get(2).getAccountType());
        preference.setPassword("wrong12");
        manager.dispatchLogin(activity.getSupportFragmentManager().findFragmentById(R.id.login_root), 1, (ok, code) -> codes.add(code));
        waitUntil(() -> codes.size() == 2);
        assertEquals(List.of(0, -1), codes);
    }

    @Test
    public void changeAndResetPassword() throws Exception {
        register("dan@example.com", "secret1");
        open();
        // mod_pwd opens the change-password form. A wrong old password gives an
        // illegal_pwd_invalid toast; the right one gives mod_pwd_success and returns to sign-in.
        activity.findViewById(R.id.mod_pwd).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        type(R.id.username, "dan@example.com");
        type(R.id.old_pwd, "wrong12");
        type(R.id.pwd, "secret2");
        activity.findViewById(R.id.mod_submit).performClick();
        waitForToast("illegal_pwd_invalid");
        type(R.id.old_pwd, "secret1");
        activity.findViewById(R.id.mod_submit).performClick();
        waitForToast("mod_pwd_success");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.login_root) instanceof SignInFragment);
        // Only the new password is tried here, and it signs in.
        assertEquals("", signIn("dan@example.com", "secret2"));
        assertEquals(1, logins.size());

        open();
        PassportManager manager = PassportManager.getInstance(activity);
        // An unknown address gives illegal_user_not_exist. A registered one makes the server
        // record one reset mail for it.
        manager.resetPassword(activity, "nobody@example.com", "secret3", null);
        waitForToast("illegal_user_not_exist");
        manager.resetPassword(activity, "dan@example.com", "secret3", null);
        waitForToast("mail_sent_success");
        assertEquals(List.of("dan@example.com"), server.resetMails);
    }

    @Test
    public void noAnswerFromTheServerEndsEachRequest() throws Exception {
        open();
        PassportManager manager = PassportManager.getInstance(activity);
        List<String> errors = new ArrayList<String>();
        // With the server stopped, each request must still reach FINISHED, not hang.
        server.stop();
        AsyncTask login = manager.loginWithAccount(activity, "fay@example.com", "secret1", errors::add);
        waitUntil(() -> login.getStatus() == AsyncTask.Status.FINISHED);
        AsyncTask change = manager.changePassword(activity, "fay@example.com", "secret1", "secret2", null);
        waitUntil(() -> change.getStatus() == AsyncTask.Status.FINISHED);
        // The progress dialog from the password change is closed even though no answer came.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AsyncTask reset = manager.resetPassword(activity, "fay@example.com", "secret3", null);
        waitUntil(() -> reset.getStatus() == AsyncTask.Status.FINISHED);
        manager.quickRegister(activity);
        // Quick register reports its failure as a gen_quick_acc_err toast.
        waitForToast("gen_quick_acc_err");
        // The login callback was never given an error, no one logged in, and the activity stays
        // open.
        assertTrue(errors.isEmpty());
        assertTrue(logins.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With null network info, getActiveNetworkInfo returns null, the offline case
        // DeviceUtils.isNetworkAvailable checks for.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        type(R.id.username, "eve@example.com");
        type(R.id.pwd, "secret1");
        activity.findViewById(R.id.gump_login).performClick();
        assertEquals(activity.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        // The click ends in a net_error toast, and the server records no call at all.
        assertTrue(server.calls.isEmpty());
    }
}
