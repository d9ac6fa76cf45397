/*
 * Wraps a Facebook access token as an AccessToken tagged with the FB origin, and converts it to
 * and from three forms: a versioned JSONObject, an underscore-separated string and an Android
 * Parcel. The static getter and setter go through the shared AccessTokenManager singleton, so
 * every caller reads and replaces the same current token.
 */
package com.lormebex.sdk.passport.fb;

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

public final class FBAccessToken extends AccessToken implements Parcelable {
	public FBAccessToken(String token, @Nullable Date expires) {
		super(token, expires);
		this.origin = Origin.FB_TOKEN;
	}

	public static FBAccessToken getCurrentAccessToken() {
		return AccessTokenManager.getInstance().getFBAccessToken();
	}

	public static void setCurrentAccessToken(AccessToken token) {
		AccessTokenManager.getInstance().setCurrentAccessToken(token);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FBAccessToken)) {
			return false;
		}
		FBAccessToken that = (FBAccessToken) o;

		// Two tokens match only when both the expiry and the token string are equal; the origin is
		// not compared.
		return this.expires.equals(that.expires) && this.token.equals(that.token);
	}

	/**
	 * 反序列化，JSONObject -> Token
	 */
	public static FBAccessToken createFromJSONObject(JSONObject jsonObject) throws JSONException {
		int version = jsonObject.getInt("version");
		// Versions 0 and 1 are read the same way and any newer version is refused; a missing key
		// makes getInt, getString or getLong throw JSONException.
		if (version > 1) {
			throw new AccessTokenException("Unknown AccessToken serialization format.");
		}
		String token = jsonObject.getString("token");
		Date expiresAt = new Date(jsonObject.getLong("expires_at"));
		return new FBAccessToken(token, expiresAt);
	}

	/**
	 * 根据FB传入的access token做parse
	 */
	public static FBAccessToken createAccessTokenFromString(String str) {
		if (TextUtils.isEmpty(str)) {
			throw new AccessTokenException();
		}

		// For input "abc_123" the pieces are "abc" and "123", and any pieces past the second are
		// dropped; "abc_" yields one piece because split discards trailing empty strings, so it
		// throws.
		String[] fbTokenInfo = str.split("_");
		if (fbTokenInfo.length <= 1) {
			throw new AccessTokenException();
		}

		String token = fbTokenInfo[0];
		Date date = getStringAsDate(fbTokenInfo[1], new Date());
		return new FBAccessToken(token, date);
	}

	public static final Parcelable.Creator<FBAccessToken> CREATOR
			= new Parcelable.Creator<FBAccessToken>() {
		public FBAccessToken createFromParcel(Parcel in) {
			return new FBAccessToken(in);
		}

		public FBAccessToken[] newArray(int size) {
			return new FBAccessToken[size];
		}
	};

	FBAccessToken(Parcel parcel) {
		// Reads the fields in the same order that writeToParcel writes them, so changing only one
		// of the two orders corrupts the token.
		super(parcel.readString(), new Date(parcel.readLong()));
		this.origin = (Origin) parcel.readSerializable();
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
	}

}
