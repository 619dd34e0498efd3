/*
 * Stores the body of a PUT as a new file under the storage directory and answers with that file's
 * XML description. execute checks the path parameter and Content-Length, answers 507 when the
 * length exceeds free space, and resolves and confines the path. It then creates the file and
 * streams the entity into it. The sync service is told before writing (onDatabaseWriting), after
 * writing with a success flag (onDatabaseWritten), and finally through onFileStored. A failed
 * write, or a size that differs from Content-Length, deletes the partial file.
 */
package com.valreVel.sync;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HttpContext;
import org.xmlpull.v1.XmlSerializer;

import unnamed.NetUtils;
import unnamed.StorageUtils;
import unnamed.PathInfo;
import unnamed.MiscUtils;
import unnamed.WriteListener;

public class FileSystemCmdPUT {
	public static boolean supportsMethod(String method) {
		return method.equals("PUT");
	}
	
	public static boolean requiresAuthentication() {
		return true;
	}
	
	public static void execute(HttpRequest request, HttpResponse response,
			HttpContext context, boolean authenticated) {

		// -----------------------------------------------------------------------
		// extract query params and get storage directory and get request data
		
		Map<String,String> params = NetUtils.parseQueryParams(request.getRequestLine().getUri());
		// need a path
		if (!params.containsKey("path")) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			response.setReasonPhrase("Query is missing path");
			Log.d("FileSystemCmdPUT", "query is missing path");
			return;
		}
		
		// need to know the data length to know it fits
		long length = 0;
		// Only the first Content-Length header is used. Its value serves both the free-space check
		// and the size check after writing.
		Header lengthHeaders[] = request.getHeaders("Content-Length");
		if (lengthHeaders == null || lengthHeaders.length == 0 || lengthHeaders[0] == null 
				|| lengthHeaders[0].getValue() == null) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			response.setReasonPhrase("Request is missing Content-Length");
			Log.d("FileSystemCmdPUT", "request is missing Content-Length");
			return;
		}
		
		Context context2 = null;
		SyncService service = (SyncService) context.getAttribute("service");
		context2 = service.getApplicationContext();
		File file = StorageUtils.getValreVelDir(context2);
		
		// confirm there is enough space for the file:
		length = Long.parseLong(lengthHeaders[0].getValue());
		// The length is compared with the free bytes on the volume holding the storage directory;
		// a 100-byte body with 50 bytes free gets 507 and nothing is created.
		if (length > PathInfo.getBytesFreeInStorage(file.getPath())) {
			response.setStatusCode(507);
			Log.d("FileSystemCmdPUT", "not enough space for file");
			return;
		}
		
		// get the path in the query
		String path = params.get("path");
		if (path.startsWith("/"))
			path = path.substring(1);
		// Strips only the leading dot: ".valreVel/a.mp3" becomes "valreVel/a.mp3".
		if (path.startsWith(".valreVel/"))
			path = path.substring(1);
		
		// -----------------------------------------------------------------------
		// if a file exists at the path, do nothing
		
		File tmp = new File(file, path);
		// Confinement uses canonical paths, so "a/../../x", which resolves outside the storage
		// directory, gets 403 before any file is created.
		if (!isWithinDirectory(file, tmp)) {
			response.setStatusCode(HttpStatus.SC_FORBIDDEN);
			response.setReasonPhrase("Path is outside of the storage directory");
			Log.d("FileSystemCmdPUT", "path is outside of the storage directory");
			return;
		}
		if (tmp.exists()) {
			response.setStatusCode(HttpStatus.SC_CONFLICT);
			response.setReasonPhrase("File already exists on the device with the specified name");
			Log.d("FileSystemCmdPUT", "conflict - file already exists");
			return;
		}
		
		// -----------------------------------------------------------------------
		// copying could take a while:
		//  - keep resetting the ping timeout for the current sync

		final SyncService syncService = service;
		// Captured as final so the write listener below can compare it with the current sync.
		final String remoteAddress = (String)context.getAttribute("RemoteAddress");
		try {
			// create the file
			boolean success = tmp.createNewFile();
			if (!success) {
				response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
				response.setReasonPhrase("Failed to create a new file, exact reason why is not known.");
				Log.d("FileSystemCmdPUT", "couldn't create new file");
				return;
			}
			
			// write data to the file
			if (request instanceof HttpEntityEnclosingRequest) {
				// Called before any bytes are written; every return below this point reports
				// onDatabaseWritten.
				syncService.onDatabaseWriting(tmp);
				MiscUtils.writeToFile(((HttpEntityEnclosingRequest)request).getEntity().getContent(), tmp
						, new WriteListener() {
					private long lastMillis = System.currentTimeMillis();
					@Override
					public void onWrite(int totalBytesWritten, byte[] written) {
						// Throttles the keep-alive: the ping timeout is reset at most once per
						// 2000 ms of writing, and only while this client is the current sync, so a
						// long upload keeps its sync alive.
						if (System.currentTimeMillis() - lastMillis > 2000) {
							if (syncService.isCurrentSync(remoteAddress)) {
								syncService.resetPingTimeout();
							}
							// lastMillis advances even when the client is not the current sync, so
							// the check still runs at most every 2 seconds.
							lastMillis = System.currentTimeMillis();
						}
					}
				});
			}
			else {
				response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
				response.setReasonPhrase("No data was provided to put");
				Log.d("FileSystemCmdPUT", "No data was provided to put");
				return;
			}
			
		} catch (IOException e) {
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			response.setReasonPhrase("IOException while writing file");
			Log.e("FileSystemCmdPUT", "error writing file - TIME="
					+ System.currentTimeMillis(), e);
			// The partial file is reported as failed and deleted so no truncated file remains.
			syncService.onDatabaseWritten(tmp, false);
			StorageUtils.deleteFile(tmp);
			return;
		}
		
		// Catches a short or overlong body: if Content-Length said 1000 and 900 bytes arrived, the
		// file is reported as failed and removed.
		if (tmp.length() != length) {
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			response.setReasonPhrase("Length mismatch after writing file: File will be removed");
			Log.e("FileSystemCmdPUT", "file size does not match Content-Length");
			syncService.onDatabaseWritten(tmp, false);
			StorageUtils.deleteFile(tmp);
			return;
		}
		
		// -----------------------------------------------------------------------
		syncService.onDatabaseWritten(tmp, true);
		
		// -----------------------------------------------------------------------
		// write file info to xml
		
		// write the file xml to this stream
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(bos, "UTF-8");
			serializer.startDocument("UTF-8", true);
			XmlUtility.writeFileElement(tmp, serializer);
			serializer.endDocument();
		} catch (IOException e) {
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			// The stored file is kept even though the reply is 500.
			response.setReasonPhrase("Problem serializing file detail response (However, the file was written)");
			Log.e("FileSystemCmdPUT", "error writing xml", e);
			return;
		}

		// send the response
		ByteArrayEntity entity = new ByteArrayEntity(bos.toByteArray());
		entity.setContentType("text/xml; charset=UTF-8");
		response.setEntity(entity);
		response.setStatusCode(HttpStatus.SC_OK);

		// onFileStored method for callback
		try {
			// A Content-Type is passed on only when exactly one such header is present; otherwise
			// onFileStored receives null.
			String contentType = null;
			Header contentTypeHeaders[] = request.getHeaders("Content-Type");
			if (contentTypeHeaders != null && contentTypeHeaders.length == 1)
				contentType = contentTypeHeaders[0].getValue();
			// This runs after the reply is set to 200, and any exception here is only logged, so
			// it cannot change the reply.
			syncService.onFileStored(remoteAddress, tmp.getPath(), contentType);
		}
		catch (Exception e) {
			Log.d("FileSystemCmdPUT", "onFileSystemPut error", e);
		}
	}

	/**
	 * Canonical-path containment: the trailing separator keeps sibling names out, the exact match
	 * allows the base itself, and an IOException counts as outside.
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
