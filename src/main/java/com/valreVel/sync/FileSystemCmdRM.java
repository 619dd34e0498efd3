/*
 * execute resolves the trimmed path against the storage directory and refuses it if it escapes. It
 * deletes the path only when it is an existing regular file; directories and missing paths get
 * 404. After a successful delete it looks up a media row whose LocalPath equals the file's path
 * and deletes that row by id through the content resolver. The status is set to 200 before the
 * database step, so a failure there is only logged.
 */
package com.valreVel.sync;

import android.content.Context;
import android.util.Log;

import com.valreVel.providers.NGMediaStore;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;

import unnamed.ContentUtils;
import unnamed.NetUtils;
import unnamed.StorageUtils;

/**
 * Deletes a single regular file under the storage directory and removes its media row if one
 * matches.
 */
public class FileSystemCmdRM {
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
			response.setReasonPhrase("No path parameter provided");
			return;
		}
		
		String path = params.get("path");
		// With both trims, "/.valreVel/a.mp3" resolves to "valreVel/a.mp3" under the storage
		// directory.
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
			response.setReasonPhrase("Path is outside of the storage directory");
			return;
		}
		// A directory at the path fails isFile and takes the 404 branch rather than being removed.
		if (tmp.exists() && tmp.isFile()) {
			boolean success = tmp.delete();
			if (!success) {
				response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
				response.setReasonPhrase("Unable to delete the file, exact reason why is not available.");
				return;
			}
			response.setStatusCode(HttpStatus.SC_OK);
			// -1 is treated as "no matching row" and skips the delete. The match uses
			// tmp.getPath(), so the stored LocalPath must be written exactly the same way for the
			// row to be found.
			long localMediaID = ContentUtils.queryLong(context2, NGMediaStore.MediaColumns.CONTENT_URI, 
				"_id", "LocalPath = ?", 
				new String[] { tmp.getPath() }, null, -1L);
			if (localMediaID != -1) {
				try {
					context2.getContentResolver().delete(NGMediaStore.MediaColumns.getMediaUri(localMediaID), null, null);
				}
				catch (Exception e) {
					Log.e("FileSystemCmdRM", "database delete error", e);
				}
			}
		}
		else {
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
		}

	}

	/**
	 * Same canonical-path containment test as the other handlers; an IOException counts as
	 * outside.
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
