/*
 * Holds a Firebase-mapped record of a linked cloud storage account whose tokens are stored encoded
 * through CryptoUtils' AES helpers and Base64. The key is derived per user from userid.
 * getAccessToken and getRefreshToken decode the stored fields, and toMap encodes them for writing.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public final class CloudAccount {
	public static final int TYPE_DROPBOX = 1;
	public static final int TYPE_ONEDRIVE = 2;
	public static final int TYPE_GOOGLE_DRIVE = 3;

	/**
	 * Unpadded, unwrapped Base64 keeps each token on a single line with no trailing '='.
	 */
	private static final int BASE64_FLAGS = Base64.NO_PADDING | Base64.NO_WRAP;

	public int type;
	public String userid;
	public String accessToken;
	public String refreshToken;
	public Long dateAdded;

	public CloudAccount() {
	}

	public CloudAccount(int type, String userid) {
		this.type = type;
		this.userid = userid;
	}

	@Exclude
	private String doSomething(String token, boolean decrypt) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update("UTF-8".getBytes("UTF-8"));
			md.update(userid.getBytes("UTF-8"));
			md.update(Map.class.getName().getBytes("UTF-8"));
			byte[] k = md.digest();
			if (decrypt)
				return new String(CryptoUtils.decryptAes(k,
						Base64.decode(token, BASE64_FLAGS)), "UTF-8");
			else
				return Base64.encodeToString(
						CryptoUtils.encryptAes(k, token.getBytes("UTF-8")),
						BASE64_FLAGS);
		} catch (Exception e) {
			return null;
		}
	}

	@Exclude
	public String getAccessToken() {
		if (accessToken == null)
			return null;

		return doSomething(accessToken, true);
	}

	@Exclude
	public String getRefreshToken() {
		if (refreshToken == null)
			return null;

		return doSomething(refreshToken, true);
	}

	@Exclude
	public Map<String, Object> toMap() {
		HashMap<String, Object> ret = new HashMap<String, Object>();

		ret.put("type", type);
		ret.put("userid", userid);
		ret.put("dateAdded",
				(dateAdded != null) ? dateAdded : ServerValue.TIMESTAMP);
		// Null or empty tokens are left out of the map rather than written.
		if (!TextUtils.isEmpty(accessToken))
			ret.put("accessToken", doSomething(accessToken, false));
		if (!TextUtils.isEmpty(refreshToken))
			ret.put("refreshToken", doSomething(refreshToken, false));

		return ret;
	}
}
