package com.valreVel.sync;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;

/**
 * Ends the calling client's sync, which hands the stored files and database to the library scan.
 * A client whose sync is not the current one (already stopped or cancelled) changes nothing.
 */
public class SyncCmdSTOP
{
	public static void execute(HttpRequest request, HttpResponse response, HttpContext context,
			boolean isAuthorized)
	{
		SyncService service = (SyncService) context.getAttribute("service");
		if (service.isCurrentSync((String) context.getAttribute("RemoteAddress")))
			service.stopSync();
		response.setStatusCode(HttpStatus.SC_OK);
	}

	public static boolean requiresAuthentication()
	{
		return true;
	}

	public static boolean supportsMethod(String method)
	{
		return method.equals(HttpGet.METHOD_NAME);
	}
}
