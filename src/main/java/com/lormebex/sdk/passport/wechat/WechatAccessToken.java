/*
 * Represents a WeChat access token tagged with the WeChat origin plus an optional openid. It is
 * read and written as a versioned JSONObject or an Android Parcel, and the current token is shared
 * through the AccessTokenManager singleton. Unlike the FB and LINE parsers in this document,
 * createFromJSONObject tolerates missing fields.
 */
package com.lormebex.sdk.passport.wechat;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.lormebex.sdk.passport.AccessToken;
import com.lormebex.sdk.passport.AccessTokenException;
import com.lormebex.sdk.passport.AccessTokenManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatAccessToken extends AccessToken implements Parcelable {

	private static final String OPENID_KEY = "openid";

	private String openId;

	public WechatAccessToken(String token, @Nullable Date expires) {
		super(token, expires);
		this.origin = Origin.WECHAT_TOKEN;
	}

	public static WechatAccessToken getCurrentAccessToken() {
		return AccessTokenManager.getInstance().getWechatAccessToken();
	}

	public static void setCurrentAccessToken(AccessToken token) {
		AccessTokenManager.getInstance().setCurrentAccessToken(token);
	}

	/**
	 * Only the version key is required: optString and optLong turn a missing token or openid into
	 * an empty string and a missing expires_at into 0, the epoch. openId is set afterwards because
	 * the constructor does not take it.
	 */
	public static WechatAccessToken createFromJSONObject(JSONObject jsonObject) throws JSONException {
		int version = jsonObject.getInt("version");
		if (version > 1) {
			throw new AccessTokenException("Unknown AccessToken serialization format.");
		}
		String token = jsonObject.optString("token");
		Date expiresAt = new Date(jsonObject.optLong("expires_at"));
		String openId = jsonObject.optString(OPENID_KEY);
		WechatAccessToken accessToken = new WechatAccessToken(token, expiresAt);
		accessToken.setOpenId(openId);
		return accessToken;
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jsonObject = super.toJSONObject();
		if (jsonObject != null) {
			// openId may be null, and JSONObject.put with a null value removes the key instead of
			// storing it; createFromJSONObject then reads the missing key back as an empty string.
			jsonObject.put(OPENID_KEY, openId);
		}
		return jsonObject;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/*
	 * Parcelable part, include CREATOR，openId
	 */
	public static final Parcelable.Creator<WechatAccessToken> CREATOR
			= new Parcelable.Creator<WechatAccessToken>() {
		public WechatAccessToken createFromParcel(Parcel in) {
			return new WechatAccessToken(in);
		}

		public WechatAccessToken[] newArray(int size) {
			return new WechatAccessToken[size];
		}
	};

	protected WechatAccessToken(Parcel parcel) {
		// Reads token, expiry milliseconds, origin and openId in the same order that writeToParcel
		// writes them.
		super(parcel.readString(), new Date(parcel.readLong()));
		this.origin = (Origin) parcel.readSerializable();
		this.openId = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.token);
		dest.writeLong(this.expires.getTime());
		dest.writeSerializable(this.origin);
		dest.writeString(this.openId);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
