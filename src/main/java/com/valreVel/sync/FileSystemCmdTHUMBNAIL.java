/*
 * execute always answers 404 with no body, whatever the request or authentication; supportsMethod
 * accepts only GET, and requiresAuthentication reports true.
 */
package com.valreVel.sync;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;

public class FileSystemCmdTHUMBNAIL {
	public static boolean supportsMethod(String method) {
		return method.equals("GET");
	}
	
	public static boolean requiresAuthentication() {
		return true;
	}
	
	public static void execute(HttpRequest request, HttpResponse response,
			HttpContext context, boolean authenticated) {
			
		response.setStatusCode(HttpStatus.SC_NOT_FOUND);

	}

}
