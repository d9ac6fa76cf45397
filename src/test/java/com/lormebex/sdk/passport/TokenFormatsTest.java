/*
 * Checks that the Facebook, Line and WeChat token classes keep every field through JSON and
 * through a Parcel, reject JSON of an unknown version, and reject token strings missing parts.
 */
package com.lormebex.sdk.passport;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;

import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.passport.line.LineAccessToken;
import com.lormebex.sdk.passport.wechat.WechatAccessToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TokenFormatsTest {
    private interface FromJson {
        AccessToken create(JSONObject json) throws Exception;
    }

    /**
     * T must be both an AccessToken and Parcelable, so one helper covers the JSON and parcel round
     * trips of every token type.
     */
    private static <T extends AccessToken & Parcelable> void roundTrips(T token, FromJson fromJson,
            Parcelable.Creator<T> creator) throws Exception {
        String json = token.toJSONObject().toString();
        // The token rebuilt from JSON must serialize to exactly the same JSON text.
        assertEquals(json, fromJson.create(new JSONObject(json)).toJSONObject().toString());
        Parcel parcel = Parcel.obtain();
        token.writeToParcel(parcel, 0);
        // Rewinds the parcel so the creator reads from the first byte written.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(json, copy.toJSONObject().toString());
        // origin is checked on its own, apart from the JSON comparison.
        assertEquals(token.origin, copy.origin);
        // A copy marked version 2 must be rejected with AccessTokenException.
        JSONObject newer = new JSONObject(json).put("version", 2);
        assertThrows(AccessTokenException.class, () -> fromJson.create(newer));
    }

    @Test
    public void tokensSurviveJsonAndParcel() throws Exception {
        // The non-zero milliseconds (…123) show whether a format keeps them.
        Date expiry = new Date(1700000000123L);
        roundTrips(new FBAccessToken("fbt", expiry), FBAccessToken::createFromJSONObject, FBAccessToken.CREATOR);
        roundTrips(new LineAccessToken("U1", "lt", "rt", expiry), LineAccessToken::createFromJSONObject,
                LineAccessToken.CREATOR);
        WechatAccessToken wechat = new WechatAccessToken("wt", expiry);
        wechat.setOpenId("o1");
        roundTrips(wechat, WechatAccessToken::createFromJSONObject, WechatAccessToken.CREATOR);
    }

    @Test
    public void stringsWithoutAllPartsAreRejected() {
        // The empty string and a string with no separator both lack the parts a token string
        // needs.
        for (String s : new String[]{"", "onepart"}) {
            assertThrows(AccessTokenException.class, () -> FBAccessToken.createAccessTokenFromString(s));
            assertThrows(AccessTokenException.class, () -> LineAccessToken.createAccessTokenFromString(s));
        }
    }
}
