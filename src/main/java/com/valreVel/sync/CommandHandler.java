/*
 * Dispatches each HTTP request to a command class chosen by reflection from the last path segment.
 * It first computes whether the request carries a valid token, then resolves the class. It asks
 * the class's static supportsMethod(String) whether the HTTP method is allowed, then asks
 * requiresAuthentication() whether a token is needed. Finally it invokes the static
 * execute(HttpRequest, HttpResponse, HttpContext, boolean) and passes in the authorization result
 * so commands can make finer checks. Failures end in a status code on the response, and most also
 * get a reason phrase.
 */
package com.valreVel.sync;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.RequestLine;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class CommandHandler implements HttpRequestHandler
{
	private final String classPrefix;

	public CommandHandler(String classPrefix)
	{
		this.classPrefix = classPrefix;
	}

	@SuppressWarnings("unchecked")
	public void handle(HttpRequest request, HttpResponse response, HttpContext context)
	{
		SyncService service = (SyncService) context.getAttribute("service");
		// Computed for every request before the command is known; getToken may create and save the
		// token at this point.
		boolean isAuthorized = AuthUtils.isRequestAuthorized(request, service);

		RequestLine requestLine = request.getRequestLine();
		// Locale.ENGLISH keeps uppercasing independent of the device locale; under Turkish rules,
		// for example, i would map to a dotted capital I.
		String method = requestLine.getMethod().toUpperCase(Locale.ENGLISH);
		String uri = requestLine.getUri();

		int i = uri.indexOf('?');
		if (i != -1) {
			uri = uri.substring(0, i);
		}
		i = uri.lastIndexOf('/');
		if (i != -1) {
			// Example: "/sync/login?password=x" becomes "/sync/login" and then "login"; a path
			// ending in "/" leaves an empty name and gets 400.
			uri = uri.substring(i + 1);
		}
		if (uri.length() == 0) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			response.setReasonPhrase("No command found");
			return;
		}

		Log.d("CommandHandler", "handling request: " + requestLine.getUri());

		// the command is looked up as a class named <package>.<prefix><COMMAND>
		String packageName = getClass().getPackage().getName();
		// With the prefix "AuthCmd", "login" resolves to AuthCmdLOGIN in this package.
		String className = packageName + "." + this.classPrefix + uri.toUpperCase(Locale.ENGLISH);
		try {

			Object result;
			Class<?> cls = null;

			cls = Class.forName(className);

			Class<?> args[] = new Class[1];
			args[0] = String.class;
			// getDeclaredMethod finds only methods declared on the class itself; a class without
			// supportsMethod throws NoSuchMethodException, which lands in the outer 500 branch.
			Method m = cls.getDeclaredMethod("supportsMethod", args);
			if (!((result = m.invoke(null, method)) instanceof Boolean)
					|| !((Boolean) result).booleanValue()) {
				Log.d("CommandHandler", "class " + className + " does not support method " + method);
				response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
				response.setReasonPhrase(className + " can not use HTTP method " + method);
				return;
			}

			// The method check runs first, so an unauthenticated request with a wrong method gets
			// 400 rather than 403.
			if (!authenticationRequiredForCommandClass(cls, isAuthorized)) {
				Log.e("CommandHandler", "request is not authenticated (invalid token)");
				response.setStatusCode(HttpStatus.SC_FORBIDDEN);
				return;
			}

			try {
				Class<?> methodArguments[] = new Class[4];
				methodArguments[0] = HttpRequest.class;
				methodArguments[1] = HttpResponse.class;
				methodArguments[2] = HttpContext.class;
				methodArguments[3] = Boolean.TYPE;

				m = cls.getDeclaredMethod("execute", methodArguments);

				m.invoke(null, request, response, context, Boolean.valueOf(isAuthorized));
			} catch (Exception ex) {
				Log.e("CommandHandler", "error executing cmd", ex);
				response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
				response.setReasonPhrase("Unexpected exception while handling cmd");
				return;
			}

		} catch (ClassNotFoundException ex) {
			Log.e("CommandHandler", "error finding cmd class", ex);
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			response.setReasonPhrase("Couldn't find the specified command");
			return;

		} catch (Exception ex) {
			Log.e("CommandHandler", "unknown error", ex);
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			response.setReasonPhrase("Unexpected exception while handling cmd");
			return;
		}
	}

	// Returns false only when the command requires authentication and the request is not authorized.
	private boolean authenticationRequiredForCommandClass(Class<?> cls, boolean isAuthorized)
	{
		try {
			Method methodr = cls.getDeclaredMethod("requiresAuthentication");
			Object returnValue;
			if (!((returnValue = methodr.invoke(null)) instanceof Boolean)) {
				Log.e("CommandHandler", "unexpected return value from requiresAuthentication");
			} else {
				// Example: requiresAuthentication true with isAuthorized false gives false; a
				// false requirement gives true whatever the token.
				return (!((Boolean) returnValue) || isAuthorized);
			}
		} catch (Exception ignored) {
		}
		// A class without requiresAuthentication, or one whose method returns a non-Boolean, is
		// treated as open; this is how AuthCmdLOGIN runs without a token.
		return true;
	}
}
