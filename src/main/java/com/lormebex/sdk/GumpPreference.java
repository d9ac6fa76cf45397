/*
 * Keeps the SDK's login state in the app-private preferences file "gump_sdk" through one lazily
 * created shared instance. Each setter writes one key with commit(), which blocks until the write
 * is done, and each getter returns 0 or "" when its key is absent. The account history is held as
 * a JSON array string, and saveAccount() rewrites it from the list that getHistoryUsers() parses.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's stored login state: login types, the account and password of the last account or
 * quick login, and the history of accounts signed in on this device.
 */
public class GumpPreference {
    /**
     * Created on the first getInstance() call and kept for the life of the process.
     */
    private static GumpPreference instance;
    private final SharedPreferences sp;

    private GumpPreference(Context context) {
        // The application context is used so the shared instance does not keep the calling
        // activity alive.
        sp = context.getApplicationContext().getSharedPreferences("gump_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot each build an instance; any context passed after the
     * first call is ignored.
     */
    public static synchronized GumpPreference getInstance(Context context) {
        if (instance == null) {
            instance = new GumpPreference(context);
        }
        return instance;
    }

    public void setLoginType(int type) {
        // commit() writes synchronously and returns whether it succeeded; that result is dropped
        // here and in the other setters.
        sp.edit().putInt("login_type", type).commit();
    }

    public int getLoginType() {
        return sp.getInt("login_type", 0);
    }

    public void setLastLoginType(int type) {
        sp.edit().putInt("last_login_type", type).commit();
    }

    public void setAccount(String account) {
        sp.edit().putString("account", account).commit();
    }

    public String getAccount() {
        return sp.getString("account", "");
    }

    public void setPassword(String password) {
        sp.edit().putString("password", password).commit();
    }

    public String getPassword() {
        return sp.getString("password", "");
    }

    public void setLoginState(int state) {
        sp.edit().putInt("login_state", state).commit();
    }

    public void setLogoutCookies(int type) {
        sp.edit().putInt("logout_cookies", type).commit();
    }

    /**
     * Adds the account to the front of the history, once.
     */
    public void saveAccount(String account) {
        List<String> users = getHistoryUsers();
        // Removing the account first keeps each entry unique, so with a history of [b, a], saving
        // a gives [a, b].
        users.remove(account);
        users.add(0, account);
        sp.edit().putString("history_users", new JSONArray(users).toString()).commit();
    }

    public List<String> getHistoryUsers() {
        List<String> users = new ArrayList<String>();
        try {
            // A missing key parses as "[]" and gives an empty list; if parsing fails, the list
            // holds only the entries read before the failure.
            JSONArray array = new JSONArray(sp.getString("history_users", "[]"));
            for (int i = 0; i < array.length(); i++) {
                users.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }
}
