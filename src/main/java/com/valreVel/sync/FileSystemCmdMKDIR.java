/*
 * Creates a directory under the storage directory for a GET with a path query parameter. The path
 * has a leading slash and dot trimmed, is resolved against the storage directory, is checked by
 * isWithinDirectory to stay inside it, and is then created together with its intermediate
 * directories. Each failure ends execute with its own status: 400 without a path, 403 outside the
 * directory, 409 if anything exists there, and 500 if mkdirs fails.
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

public class FileSystemCmdMKDIR {
	public static boolean supportsMethod(String method) {
		return method.equals("GET");
	}
	
	public static boolean requiresAuthentication() {
		return true;
	}
	
	public static void execute(HttpRequest request, HttpResponse response,
			HttpContext context, boolean authenticated) {

		// -----------------------------------------------------------------------
		// extract query params and get storage directory

		Map<String,String> params = NetUtils.parseQueryParams(request.getRequestLine().getUri());
		// need a path
		if (!params.containsKey("path")) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			response.setReasonPhrase("No path parameter was provided");
			return;
		}
		
		String path = params.get("path");
		// Both trims apply in order, so "/.valreVel/a" becomes ".valreVel/a" and then
		// "valreVel/a".
		if (path.startsWith("/"))
			path = path.substring(1);
		// Strips only the leading dot, so ".valreVel/x" becomes "valreVel/x".
		if (path.startsWith(".valreVel/"))
			path = path.substring(1);
		SyncService service = (SyncService) context.getAttribute("service");
		Context context2 = service.getApplicationContext();
		File file = StorageUtils.getValreVelDir(context2);

		// -----------------------------------------------------------------------
		// create the new directory
		
		// if anything exists at the path, report a conflict
		File tmp = new File(file, path);
		// The containment check comes before exists, so a path that escapes through ".." gets 403
		// rather than 409.
		if (!isWithinDirectory(file, tmp)) {
			response.setStatusCode(HttpStatus.SC_FORBIDDEN);
			response.setReasonPhrase("Path is outside of the storage directory");
			return;
		}
		if (tmp.exists()) {
			response.setStatusCode(HttpStatus.SC_CONFLICT);
			response.setReasonPhrase("File exists at provided path name");
			return;
		}

		// create the directory (and intermediates)
		boolean success = tmp.mkdirs();
		if (!success) {
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			response.setReasonPhrase("Service failed to create the new directory, exact reason is not known.");
			return;
		}
		
		response.setStatusCode(HttpStatus.SC_OK);
	}

	/**
	 * Compares canonical paths, which resolve "." and ".." and symbolic links. The appended
	 * separator stops a sibling such as "/x/storeB" from passing for base "/x/store", while an
	 * exact match accepts the storage directory itself. An IOException from either lookup counts
	 * as outside.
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
