/*
 * Holds a LINE access token together with its refresh token and LINE user id, tagged with the LINE
 * origin. It converts the token to and from a versioned JSONObject, an @-separated string and an
 * Android Parcel. The static getter and setter share the current token through the
 * AccessTokenManager singleton. isRefreshExpired derives a second deadline from the access token's
 * expiry.
 */
package com.lormebex.sdk.passport.line;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lormebex.sdk.passport.AccessToken;
import com.lormebex.sdk.passport.AccessTokenException;
import com.lormebex.sdk.passport.AccessTokenManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LineAccessToken extends AccessToken implements Parcelable {

	private static final String REFRESH_TOKEN_KEY = "refreshToken";
	private static final String USER_ID_KEY = "user_id";

	private String userId;
	private String refreshToken;

	public LineAccessToken(String userId, String token, String refreshToken, @Nullable Date expires) {
		super(token, expires);
		this.origin = Origin.LINE_TOKEN;
		this.refreshToken = refreshToken;
		this.userId = userId;
	}

	public static LineAccessToken getCurrentAccessToken() {
		return AccessTokenManager.getInstance().getLineAccessToken();
	}

	public static void setCurrentAccessToken(AccessToken token) {
		AccessTokenManager.getInstance().setCurrentAccessToken(token);
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * 判断refresh token是否过期
	 */
	public boolean isRefreshExpired() {
		// 到期时间之后再加10天
		Date refreshExpiry = new Date(this.getExpires().getTime()
				+ 864000000L);
		// 864000000 ms is 10 days (10 × 86,400,000). A token expiring at time T reports its
		// refresh token as expired only strictly after T plus 10 days, so at exactly that instant
		// it returns false.
		Date now = new Date();
		if (now.after(refreshExpiry)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof LineAccessToken)) {
			return false;
		}
		LineAccessToken that = (LineAccessToken) o;

		// userId and origin are not compared, so two tokens that differ only in user id are still
		// equal.
		return this.expires.equals(that.expires) && this.refreshToken.equals(that.refreshToken)
				&& this.token.equals(that.token);
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		// Adds the refresh token and user id on top of whatever the base class writes;
		// createFromJSONObject reads them back under the same two keys and throws JSONException if
		// either one is absent.
		JSONObject jsonObject = super.toJSONObject();
		if (jsonObject != null) {
			jsonObject.put(REFRESH_TOKEN_KEY, refreshToken);
			jsonObject.put(USER_ID_KEY, userId);
		}
		return jsonObject;
	}

	public static LineAccessToken createFromJSONObject(JSONObject jsonObject) throws JSONException {
		int version = jsonObject.getInt("version");
		if (version > 1) {
			throw new AccessTokenException("Unknown AccessToken serialization format.");
		}
		String token = jsonObject.getString("token");
		Date expiresAt = new Date(jsonObject.getLong("expires_at"));
		String refreshToken = jsonObject.getString(REFRESH_TOKEN_KEY);
		String userId = jsonObject.getString(USER_ID_KEY);
		return new LineAccessToken(userId, token, refreshToken, expiresAt);
	}

	public static LineAccessToken createAccessTokenFromString(String str) {
		if (TextUtils.isEmpty(str)) {
			throw new AccessTokenException();
		}

		// Expects token@expiry@refreshToken@userId. "t@123@r@u" gives four pieces and is accepted,
		// while three pieces or fewer throw. Anything after the fourth piece is ignored, so none
		// of the four values may contain @.
		String[] tokenInfo = str.split("@");
		if (tokenInfo.length <= 3) {
			throw new AccessTokenException();
		}

		String token = tokenInfo[0];
		Date date = getStringAsDate(tokenInfo[1], new Date());
		String refreshToken = tokenInfo[2];
		String userId = tokenInfo[3];

		return new LineAccessToken(userId, token, refreshToken, date);
	}

	public static final Parcelable.Creator<LineAccessToken> CREATOR
			= new Parcelable.Creator<LineAccessToken>() {
		public LineAccessToken createFromParcel(Parcel in) {
			return new LineAccessToken(in);
		}

		public LineAccessToken[] newArray(int size) {
			return new LineAccessToken[size];
		}
	};

	LineAccessToken(Parcel parcel) {
		// Reads token, expiry milliseconds, origin, refresh token and user id in the same order
		// that writeToParcel writes them.
		super(parcel.readString(), new Date(parcel.readLong()));
		this.origin = (Origin) parcel.readSerializable();
		this.refreshToken = parcel.readString();
		this.userId = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.token);
		dest.writeLong(this.expires.getTime());
		dest.writeSerializable(this.origin);
		dest.writeString(this.refreshToken);
		dest.writeString(this.userId);
	}

}
