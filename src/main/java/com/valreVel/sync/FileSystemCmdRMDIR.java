/*
 * Removes a directory under the storage directory for a GET with a path parameter and answers with
 * a status code only: 400 without a path, 403 if the path escapes or names a regular file, 404 if
 * nothing exists, 200 on deletion, and 500 when deletion fails.
 */
package com.valreVel.sync;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;

import unnamed.NetUtils;
import unnamed.StorageUtils;

public class FileSystemCmdRMDIR {
	public static boolean supportsMethod(String method) {
		return method.equals("GET");
	}
	
	public static boolean requiresAuthentication() {
		return true;
	}
	
	public static void execute(HttpRequest request, HttpResponse response,
			HttpContext context, boolean authenticated) {

		Map<String,String> params = NetUtils.parseQueryParams(request.getRequestLine().getUri());
		// need a path
		if (!params.containsKey("path")) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			return;
		}
		
		String path = params.get("path");
		if (path.startsWith("/"))
			path = path.substring(1);
		// Strips only the leading dot, so ".valreVel/x" becomes "valreVel/x".
		if (path.startsWith(".valreVel/"))
			path = path.substring(1);
		SyncService service = (SyncService) context.getAttribute("service");
		Context context2 = service.getApplicationContext();
		File file = StorageUtils.getValreVelDir(context2);

		File tmp = new File(file, path);
		if (!isWithinDirectory(file, tmp)) {
			response.setStatusCode(HttpStatus.SC_FORBIDDEN);
			return;
		}
		if (tmp.exists()) {
			if (tmp.isDirectory()) {
				// File.delete removes only an empty directory, so a directory that still has
				// contents yields 500.
				if (tmp.delete())
					response.setStatusCode(HttpStatus.SC_OK);
				else
					response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			}
			else 
				response.setStatusCode(HttpStatus.SC_FORBIDDEN);
		}
		else {
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
		}

	}

	/**
	 * Canonical paths resolve ".." and symbolic links; the trailing separator in prefix keeps a
	 * sibling such as "storeB" out when the base is "store".
	 */
	private static boolean isWithinDirectory(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

}
