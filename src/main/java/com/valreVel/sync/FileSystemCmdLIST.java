/*
 * Serves the storage directory as an XML tree for a GET. execute checks Accept-Encoding, calls
 * service.onFileSystemList, then has XmlUtility write the tree of StorageUtils' directory into an
 * in-memory buffer, through a GZIP stream when the client accepts it, and returns that buffer as
 * the entity. The GZIP stream must be closed before the buffer is read so that its trailer is
 * included. XmlFile and getDirectoryForRelativePath build a separate in-memory directory tree
 * whose children are found by name.
 */
package com.valreVel.sync;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HttpContext;

import unnamed.StorageUtils;

public class FileSystemCmdLIST {
	public static boolean supportsMethod(String method) {
		return method.equals("GET");
	}
	
	public static boolean requiresAuthentication() {
		return true;
	}

	// file whose children are kept in memory
	static class XmlFile extends File {
		/**
		 * list keeps children in insertion order for listFiles, and map gives lookup by name;
		 * adding two files with the same name leaves both in list but only the later one in map.
		 */
		ArrayList<File> list = null;
		HashMap<String,File> map = null;
		
		public XmlFile(String path) {
			super(path);
			list = new ArrayList<File>();
			map = new HashMap<String,File>();
		}

		/**
		 * Returns only files added through addFile, never what is on disk at this path.
		 */
		@Override
		public File[] listFiles() {
			return list.toArray(new File[list.size()]);
		}

		public void addFile(File file) {
			list.add(file);
			map.put(file.getName(), file);
		}
		
		public File getFile(String name) {
			return map.get(name);
		}
	}

	// walks down to the directory holding the last path component, creating missing entries
	private static XmlFile getDirectoryForRelativePath(XmlFile parent, String path) {
		// Every part but the last is treated as a directory. For "a/b/c.mp3" the loop visits "a"
		// and "b" and returns the XmlFile for "b"; a single-part path returns parent unchanged.
		// Each existing entry on the way must be an XmlFile, or the cast fails.
		String[] parts = path.split(File.separator);
		for (int i = 0; i < parts.length - 1; i++) {
			String current = parts[i];
			XmlFile xml = (XmlFile) parent.getFile(current);
			if (xml == null) {
				XmlFile created = new XmlFile(parent.getPath() + File.separator + current);
				parent.addFile(created);
				parent = created;
			} else {
				parent = xml;
			}
		}
		return parent;
	}

	
	public static void execute(HttpRequest request, HttpResponse response,
			HttpContext context, boolean authenticated) {

		// get GZIP acceptance
		boolean acceptGzip = false;
		Header acceptEncodings[] = request.getHeaders("Accept-Encoding");
		if (acceptEncodings != null && acceptEncodings.length > 0 && acceptEncodings[0] != null) {
			String encodings = acceptEncodings[0].getValue();
		    if (encodings != null) {
		        // This is a plain substring test, so any value containing "gzip" counts as
		        // acceptance, and only the first Accept-Encoding header is read.
		        acceptGzip = encodings.indexOf("gzip") != -1;
		    }
		}

		SyncService service = (SyncService) context.getAttribute("service");
		Context context2 = service.getApplicationContext();
		service.onFileSystemList(context);

		// get the storage directory
		File file = StorageUtils.getValreVelDir(context2);
		
		// return the file tree
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = null;
		// stream->gzip->bos
		if (acceptGzip) {
			try {
				gzip = new GZIPOutputStream(bos); 
			} catch (IOException e) {
				// Falling back to false makes os the raw buffer, so gzip stays null and is never
				// touched later.
				acceptGzip = false;
				Log.e("FileSystemCmdLIST", "gzip error", e);
			}
		}
		// write the file xml to this stream (maybe gzip)
		OutputStream os = acceptGzip ? gzip : bos;
		try {
			XmlUtility.writeFileXml(file, os);
		} catch (Exception e) {
			Log.e("FileSystemCmdLIST", "error writing xml", e);
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			response.setReasonPhrase("Problem encoding XML result");
			return;
		}
		
		// bos is now written with the file tree
		// put bos in entity
		byte[] bytes = null;
		try {
			// Closing writes the GZIP trailer; reading bos before this would give a truncated
			// stream.
			if (acceptGzip)
				gzip.close();
			bytes = bos.toByteArray();
		} catch (IOException e) {
			Log.e("FileSystemCmdLIST", "error getting xml bytes", e);
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			response.setReasonPhrase("Problem writing XML result");
			return;
		}
		finally {
			try {
				bos.close();
			} catch (IOException e) {
				Log.e("FileSystemCmdLIST", "error closing stream");
			}
		}

		// send the response
		ByteArrayEntity entity = new ByteArrayEntity(bytes);
		entity.setContentType("text/xml; charset=UTF-8");
		if (acceptGzip)
			entity.setContentEncoding("gzip");
		response.setEntity(entity);
		response.setStatusCode(HttpStatus.SC_OK);
		
	}

}
