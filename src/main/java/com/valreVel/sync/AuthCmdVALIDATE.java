/*
 * Lets a client test its token: requiresAuthentication returns true, so CommandHandler answers 403
 * before execute runs when the token is wrong, and execute itself only sets 200.
 */
package com.valreVel.sync;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;

public class AuthCmdVALIDATE
{
	public static void execute(HttpRequest request, HttpResponse response, HttpContext context,
			boolean isAuthorized)
	{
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
