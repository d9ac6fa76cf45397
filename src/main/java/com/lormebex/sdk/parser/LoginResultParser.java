package com.lormebex.sdk.parser;

import com.lormebex.sdk.UrlConfig;
import com.lormebex.sdk.bean.LoginResult;
import com.lormebex.sdk.passport.line.LineAccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultParser {

    /**
     * @return the login of a success answer (code 100000), else null
     */
    public static LoginResult parse(JSONObject obj) {
        if (obj == null || obj.optInt(UrlConfig.ParamKeys.KEY_CODE) != 100000) {
            return null;
        }
        LoginResult result = new LoginResult();
        result.userId = obj.optString(UrlConfig.ParamKeys.KEY_USER_ID);
        result.sessionKey = obj.optString(UrlConfig.ParamKeys.KEY_SESSION_KEY);
        result.account = obj.optString(UrlConfig.ParamKeys.KEY_EMAIL);
        result.password = obj.optString(UrlConfig.ParamKeys.KEY_PASSWD);
        return result;
    }

    /**
     * @return the new LINE token ("lineToken", in LineAccessToken's JSON form) that the server
     * returns after a refresh, else null
     */
    public static LineAccessToken parseLineAccessToken(JSONObject obj) {
        JSONObject token = obj != null ? obj.optJSONObject("lineToken") : null;
        if (token == null) {
            return null;
        }
        try {
            return LineAccessToken.createFromJSONObject(token);
        } catch (JSONException e) {
            return null;
        }
    }
}
