/*
 * Keeps the pairing credentials in the "AuthUtils" shared preferences: a five-digit passcode and a
 * random token, each created and saved the first time it is read. isRequestAuthorized compares a
 * request's token with getToken. clearCredentials removes both values, so the next reads create
 * new ones.
 */
package com.valreVel.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Map;

import org.apache.commons.math3.random.MersenneTwister;
import org.apache.http.Header;
import org.apache.http.HttpRequest;

import unnamed.CryptoUtils;
import unnamed.NetUtils;
import unnamed.SystemUtils;

public final class AuthUtils
{
	static public String getEncodedPasscode(Context context)
	{
		// The passcode is digested as its decimal text, so 12345 is hashed as the five bytes of
		// "12345".
		return CryptoUtils.digestBase64Wide(String.valueOf(AuthUtils.getPasscode(context)).getBytes(), Base64.NO_PADDING
				| Base64.NO_WRAP);
	}

	static public boolean isRequestAuthorized(HttpRequest request, Context context)
	{
		String token = null;
		Map<String, String> parameters = NetUtils.parseQueryParams(request.getRequestLine().getUri());
		// A token query parameter takes precedence over the header, and only the first
		// X-valreVel-Token header is read.
		if (parameters.containsKey("token")) {
			token = parameters.get("token");
		} else {
			Header[] headers = request.getHeaders("X-valreVel-Token");
			if ((headers != null) && (headers.length != 0) && (headers[0] != null)) {
				token = headers[0].getValue();
			}
		}

		if (token != null) {
			// The literal DEBUG token is accepted only when the app is debuggable.
			if (token.equals(getToken(context))
					|| (SystemUtils.isDebuggable(context) && token.equals("DEBUG")))
				return true;
		}
		return false;
	}

	static public int getPasscode(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("AuthUtils", 0);
		int passcode = 0;

		if (sp.contains("passcode")) {
			passcode = sp.getInt("passcode", 0);
			// A stored zero is treated as missing and replaced with a new passcode.
			if (passcode != 0) {
				return passcode;
			}
		}

		MersenneTwister rng = new MersenneTwister();
		int min = 10000;
		int max = 100000;
		// nextInt(90000) gives 0..89999, so the passcode falls in 10000..99999, always five
		// digits.
		passcode = rng.nextInt(max - min) + min;

		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("passcode", passcode);
		editor.apply();

		return passcode;
	}

	static public void clearCredentials(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("AuthUtils", 0);
		SharedPreferences.Editor editor = sp.edit();

		if (sp.contains("passcode")) {
			editor.remove("passcode");
		}
		if (sp.contains("token")) {
			editor.remove("token");
		}

		editor.apply();

		SyncService.onCredentialsCleared(context);
	}

	static public String getToken(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences("AuthUtils", 0);
		String token = null;

		if (sp.contains("token")) {
			token = sp.getString("token", null);
			if (token != null) {
				return token;
			}
		}

		byte[] rgb = new byte[16];
		// 16 random bytes encode to 22 Base64 characters when padding is left off.
		new SecureRandom().nextBytes(rgb);

		token = Base64.encodeToString(rgb, Base64.NO_PADDING | Base64.NO_WRAP);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("token", token);
		editor.apply();

		return token;
	}
}
