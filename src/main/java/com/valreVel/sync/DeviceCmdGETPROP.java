/*
 * Answers a single device property by name as plain text. The name is lowercased, checked against
 * a per-property authentication rule using the flag CommandHandler passes in, and then looked up
 * in getProperty. The command as a whole needs no token. An unknown name or a missing value gives
 * 400.
 */
package com.valreVel.sync;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

import unnamed.NetUtils;

public class DeviceCmdGETPROP
{
	public static void execute(HttpRequest request, HttpResponse response, HttpContext context,
			boolean isAuthorized)
	{
		Map<String, String> parameters = NetUtils.parseQueryParams(request.getRequestLine().getUri());
		if (!parameters.containsKey("name")) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			response.setReasonPhrase("Provide a name parater");
			return;
		}
		// Lowercasing makes "DeviceName" and "devicename" the same request.
		String propertyName = parameters.get("name").toLowerCase(Locale.ENGLISH);
		SyncService service = (SyncService) context.getAttribute("service");

		// Uses the isAuthorized flag computed by CommandHandler instead of reading the token
		// again.
		if ((authenticationRequiredForProperty(propertyName)) && (!isAuthorized)) {
			response.setStatusCode(HttpStatus.SC_FORBIDDEN);
			return;
		}

		// getProperty returns null for names it does not handle, which leads to the 400 below.
		String propertyValue = getProperty(propertyName, service);
		if (propertyValue == null) {
			Log.d("DeviceCmdGETPROP", "no value for property: " + propertyName);
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			response.setReasonPhrase("Property doesn't exist");
			return;
		}

		try {
			response.setEntity(new StringEntity(propertyValue, HTTP.PLAIN_TEXT_TYPE, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			Log.e("DeviceCmdGETPROP", "encoding error", e);
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			response.setReasonPhrase("Error encoding response");
			return;
		}


		response.setStatusCode(HttpStatus.SC_OK);
	}

	private static String getProperty(String propertyName, SyncService service)
	{
		String prop = null;

		if (propertyName.equals("devicename")) {
			Hashtable<String, String> txt = service.buildTxtRecords();
			// Reads the same DeviceName entry that goes into the TXT records; the value is null if
			// that key is absent.
			prop = (String) txt.get("DeviceName");
		} else if (propertyName.equals("batterylevel")) {
			prop = String.valueOf(service.getBatteryLevel());
		}

		return prop;
	}

	private static boolean authenticationRequiredForProperty(String propertyName) {
		return false;
	}

	public static boolean requiresAuthentication()
	{
		return false;
	}

	public static boolean supportsMethod(String method)
	{
		return method.equals(HttpGet.METHOD_NAME);
	}
}
