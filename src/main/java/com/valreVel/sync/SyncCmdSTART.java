package com.valreVel.sync;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;

/**
 * Starts a sync for the calling client: its address is the sync's transaction id, which pings,
 * uploads and the stop are matched against.
 */
public class SyncCmdSTART
{
	public static void execute(HttpRequest request, HttpResponse response, HttpContext context,
			boolean isAuthorized)
	{
		SyncService service = (SyncService) context.getAttribute("service");
		service.onSyncStart((String) context.getAttribute("RemoteAddress"));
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
