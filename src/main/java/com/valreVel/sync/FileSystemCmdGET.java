/*
 * Serves a file from the app's sync directory for a path parameter, with support for a single
 * Range header. The path is resolved against that directory and checked by canonical path. A
 * FileEntity with the parsed offset and length is then set on the response, and its bytes are
 * written later when the response is sent. During the transfer, a throttled listener resets the
 * sync ping timeout while the requesting address is the current sync.
 */
package com.valreVel.sync;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;

import unnamed.NetUtils;
import unnamed.StorageUtils;
import unnamed.PathInfo;
import unnamed.WriteListener;

public class FileSystemCmdGET
{
	public static void execute(HttpRequest request, HttpResponse response, HttpContext context,
			boolean isAuthorized)
	{
		Map<String, String> parameters = NetUtils.parseQueryParams(request.getRequestLine().getUri());
		if (!parameters.containsKey("path")) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			response.setReasonPhrase("Provide a path to get");
			return;
		}

		String path = (String) parameters.get("path");

		if (path.startsWith("/")) {
			// The path is always taken as relative to the sync directory, so "/a.txt" and "a.txt"
			// name the same file.
			path = path.substring(1);
		}

		if (path.startsWith(".valreVel/")) {
			// Drops only the leading dot, so ".valreVel/x" becomes "valreVel/x".
			path = path.substring(1);
		}

		final SyncService service = (SyncService) context.getAttribute("service");
		File syncDirectory = StorageUtils.getValreVelDir(service.getApplicationContext());
		File file = new File(syncDirectory, path);

		// Canonical paths resolve ".." and symbolic links, so a path such as "../other" lands
		// outside the directory and gets 404, the same answer as a missing file.
		if (!isInsideDirectory(syncDirectory, file)) {
			Log.d("FileSystemCmdGET", "path outside sync directory: " + path);
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
			return;
		}

		if ((!file.exists()) || (!file.canRead())) {
			Log.d("FileSystemCmdGET", "file not found: " + file.getPath());
			response.setStatusCode(HttpStatus.SC_NOT_FOUND);
			return;
		}

		final String remoteAddress = (String) context.getAttribute("RemoteAddress");

		// Called only after the file is known to exist and be readable.
		service.onRequestStart(context);

		long rangeStart = 0;
		long rangeLength = 0;

		Header[] headers = request.getHeaders("Range");
		String header;
		if ((headers != null) && (headers.length > 0) && (headers[0] != null)
				&& ((header = headers[0].getValue()) != null) && (header.length() > 6)
				&& (header.startsWith("bytes="))) {

			header = header.substring(6);
			// Examples with a 1000-byte file: "bytes=100-199" gives start 100 and length min(200,
			// 1000) - 100 = 100. "bytes=100-" splits into one part and gives length 900.
			// "bytes=-500" has an empty first part, which throws NumberFormatException and falls
			// back to the whole file.
			String[] parts = header.split("-");

			if (parts.length >= 1) {
				try {
					rangeStart = Integer.valueOf(parts[0]).intValue();
					if (parts.length == 2) {
						rangeLength = Math.min(Integer.valueOf(parts[1]).intValue() + 1L, file.length()) - rangeStart;
					} else {
						rangeLength = file.length() - rangeStart;
					}
				} catch (NumberFormatException e) {
					Log.e("FileSystemCmdGET", "couldn't parse range bytes", e);
					rangeStart = 0;
					rangeLength = 0;
				}
			}
		}

		FileEntity entity = new FileEntity(file, PathInfo.getMimeTypeOrDefault(file
				.getName()), rangeStart, rangeLength);
		entity.setWriteListener(new WriteListener()
		{
			private long lastWriteCheck = System.currentTimeMillis();

			public void onWrite(int bytesWritten, byte[] buffer)
			{
				// Limits the check to once every two seconds, however many chunks are written in
				// between.
				if (System.currentTimeMillis() - lastWriteCheck > 2000L) {
					if (service.isCurrentSync(remoteAddress)) {
						service.resetPingTimeout();
					}
					lastWriteCheck = System.currentTimeMillis();
				}
			}
		});
		response.setEntity(entity);
		// Any non-zero range length answers 206, even when the range covers the whole file.
		response.setStatusCode(rangeLength != 0 ? HttpStatus.SC_PARTIAL_CONTENT : HttpStatus.SC_OK);
		return;
	}

	private static boolean isInsideDirectory(File base, File file)
	{
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator stops a sibling such as "/data/sync2" from matching the base
			// "/data/sync".
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.equals(basePath) || filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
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
