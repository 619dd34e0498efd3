/*
 * Answers a storage property of the sync directory as plain text: free bytes, total bytes, or a
 * hashed volume id. The command needs no token at class level, so access is decided per property,
 * by reading the token again through AuthUtils.isRequestAuthorized. Of the three properties, only
 * volumeid is open. getVolumeId exposes the same volume id to other code without going through an
 * HTTP request.
 */
package com.valreVel.sync;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

import unnamed.CryptoUtils;
import unnamed.NetUtils;
import unnamed.StorageUtils;
import unnamed.PathInfo;

public class FileSystemCmdGETPROP
{
	public static void execute(HttpRequest request, HttpResponse response, HttpContext context,
			boolean isAuthorized)
	{
		Map<String, String> parameters = NetUtils.parseQueryParams(request.getRequestLine().getUri());
		if (!parameters.containsKey("name")) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			response.setReasonPhrase("No property name was provided. Add a name parameter");
			return;
		}

		// Lowercased so "FreeCapacity" and "freecapacity" match.
		String propertyName = ((String) parameters.get("name")).toLowerCase(Locale.ENGLISH);
		SyncService service = (SyncService) context.getAttribute("service");

		if (authenticationRequiredForProperty(propertyName)) {
			// Checks the token directly instead of using the isAuthorized argument; both results
			// come from the same AuthUtils method.
			boolean authenticationCheck = AuthUtils.isRequestAuthorized(request, service);
			if (!authenticationCheck) {
				response.setStatusCode(HttpStatus.SC_FORBIDDEN);
				return;
			}
		}

		String propertyValue = getProperty(service.getApplicationContext(), propertyName);
		if (propertyValue == null) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			response.setReasonPhrase("No such property.");
			return;
		}

		try {
			response.setEntity(new StringEntity(propertyValue, HTTP.PLAIN_TEXT_TYPE, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			Log.e("FileSystemCmdGETPROP", "encoding error", e);
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			response.setReasonPhrase("Problem encoding response");
			return;
		}

		response.setStatusCode(HttpStatus.SC_OK);
	}

	private static String getProperty(Context context, String propertyName)
	{
		// Names other than the three handled leave prop null, which execute turns into 400.
		String prop = null;

		if (propertyName.equals("freecapacity")) {
			File syncDir = StorageUtils.getValreVelDir(context);
			long bytesFree = PathInfo.getBytesFreeInStorage(syncDir.getPath());

			prop = String.valueOf(bytesFree);
		} else if (propertyName.equals("totalcapacity")) {
			File syncDir = StorageUtils.getValreVelDir(context);
			long bytesAvailable = PathInfo.getTotalBytesInStorage(syncDir.getPath());

			prop = String.valueOf(bytesAvailable);
		} else if (propertyName.equals("volumeid")) {
			File syncDir = StorageUtils.getValreVelDir(context);
			int serial = StorageUtils.getFatVolumeId(syncDir.getPath());

			// serial bytes are passed in little-endian order
			ByteBuffer bb = ByteBuffer.allocate(4);
			// ByteBuffer writes big-endian, so outArray[0] holds the top byte, and reading indexes
			// 3 down to 0 gives little-endian order. Example: serial 0x0A0B0C0D is hashed as the
			// bytes 0D 0C 0B 0A.
			bb.putInt(serial);
			byte[] outArray = bb.array();
			return CryptoUtils.hashBytes(new byte[] { outArray[3], outArray[2], outArray[1],
					outArray[0] });
		}

		return prop;
	}

	public static String getVolumeId(Context context)
	{
		// Uses the same lookup as the HTTP command, with no authentication step.
		return getProperty(context, "volumeid");
	}

	private static boolean authenticationRequiredForProperty(String propertyName) {
		if (propertyName.equals("volumeid")) {
			return false;
		}
		return true;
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
