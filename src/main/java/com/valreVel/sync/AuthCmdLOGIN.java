/*
 * Handles the login command. It decodes a Base64 password from the query and compares its bytes
 * with the decoded passcode hash held by SyncService. On a match it returns the stored token as
 * plain text. The failed-login counter on the shared SyncService is checked before the comparison,
 * so once the counter reaches the limit even a correct password gets 403. CommandHandler lets this
 * class run without a token because it declares no requiresAuthentication method.
 */
package com.valreVel.sync;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

import unnamed.NetUtils;

public class AuthCmdLOGIN
{
	static final int MAX_FAILED_LOGINS = 10;

	public static void execute(HttpRequest request, HttpResponse response, HttpContext context,
			boolean isAuthorized)
	{
		Map<String, String> parameters = NetUtils.parseQueryParams(request.getRequestLine().getUri());
		if (!parameters.containsKey("password")) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			return;
		}

		byte[] passwordReceivedBytes;
		try {
			// Base64.decode throws IllegalArgumentException on malformed input, which becomes a
			// 400 here instead of an internal error.
			passwordReceivedBytes = Base64.decode(parameters.get("password"), Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			return;
		}

		SyncService service = (SyncService) context.getAttribute("service");

		byte[] passwordCheckBytes = Base64.decode(service.getPasscodeHash(), Base64.DEFAULT);
		// After MAX_FAILED_LOGINS wrong passcodes in a row every login is refused until the
		// passcode changes (Settings resets it), so the five-digit passcodes can't all be tried.
		if (service.failedLogins >= MAX_FAILED_LOGINS || !Arrays.equals(passwordCheckBytes, passwordReceivedBytes)) {
			service.failedLogins++;
			response.setStatusCode(HttpStatus.SC_FORBIDDEN);
			return;
		}
		// Only a matching password below the limit reaches this line, so the count starts again
		// from zero.
		service.failedLogins = 0;

		// getToken creates and stores a token on first use, so later logins return the same value
		// until the credentials are cleared.
		String token = AuthUtils.getToken(service);
		try {
			response.setEntity(new StringEntity(token, HTTP.PLAIN_TEXT_TYPE, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			Log.e("AuthCmdLOGIN", "encoding error", e);
			return;
		}

		response.setStatusCode(HttpStatus.SC_OK);
		service.onPairingCompleted();
	}

	public static boolean supportsMethod(String method)
	{
		return method.equals(HttpGet.METHOD_NAME);
	}
}
