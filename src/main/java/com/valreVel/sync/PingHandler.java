/*
 * Handles ping requests. A GET gets a PingResponse XML document listing passcode and device-name
 * update times, whether this client is the current sync, and, for authorized requests, the
 * database update and cancel times. A ping from the current sync client also resets the service's
 * ping timeout. Other methods get 400.
 */
package com.valreVel.sync;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.xmlpull.v1.XmlSerializer;

public class PingHandler implements HttpRequestHandler {

	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) {
		SyncService service = (SyncService) context.getAttribute("service");

		// The method is uppercased with a fixed locale so that locale rules cannot change the
		// letters of "get".
		if (!request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH).equals("GET")) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			response.setReasonPhrase("Use the GET method");
			return;
		}
		
		// The reset happens before authorization is checked, so any request from the current sync
		// address extends the timeout.
		boolean currentSync = service.isCurrentSync((String)context.getAttribute("RemoteAddress"));
		if (currentSync) {
			// only reset the ping timeout for the current sync
			service.resetPingTimeout();
		}
		// This flag decides whether writePingResponse adds the DatabaseUpdateTime and
		// CancelSyncTime elements.
		boolean pairedAndValid = AuthUtils.isRequestAuthorized(request, service);
		String currentSyncRemoteAddress = (String)context.getAttribute("RemoteAddress");
		boolean isCurrentSync = service.isCurrentSync((String)context.getAttribute("RemoteAddress"));

		// write the ping xml
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(bos, "UTF-8");
			serializer.startDocument("UTF-8", true);
			boolean channelStayOpen = writePingResponse(serializer, service, currentSync, pairedAndValid, currentSyncRemoteAddress, isCurrentSync);
			serializer.endDocument();
			// When no element was written, the reply is 200 with no entity; an empty PingResponse
			// is never sent.
			if (channelStayOpen) {
				// only send a body when at least one element was written
				ByteArrayEntity entity = new ByteArrayEntity(bos.toByteArray());
				entity.setContentType("text/xml; charset=UTF-8");
				response.setEntity(entity);
			}
		} catch (IOException e) {
			Log.e("PingHandler", "error writing xml", e);
			// A serializer failure makes the reply 500 and returns before the final 200 below.
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			response.setReasonPhrase("Problem encoding XML response");
			return;
		}
		finally {
			try {
				bos.close();
			} catch (IOException e) {
			}
		}

		response.setStatusCode(HttpStatus.SC_OK);

	}
	
	/**
	 * Writes each optional element only when its value is non-null, or for SyncInProgress only
	 * when isCurrentSync holds, and returns true once any element is written. For example, with
	 * only a passcode time available the document holds one PasscodeUpdateTime element and the
	 * result is true.
	 */
	private static boolean writePingResponse(XmlSerializer serializer, SyncService service, boolean currentSync, boolean pairedAndValid, String currentSyncRemoteAddress, boolean isCurrentSync) throws IOException {
		boolean channelStayOpen = false;
		serializer.startTag(null, "PingResponse");
		
		// PasscodeUpdateTime:
		{
			String speedCompare = service.getPasscodeChangedTime();
			if (speedCompare != null) {
				serializer.startTag(null, "PasscodeUpdateTime");
				serializer.text(speedCompare);
				serializer.endTag(null, "PasscodeUpdateTime");
				channelStayOpen = true;
			}
		}
		
		// DeviceNameUpdateTime:
		{
			String speedCompare = service.getDeviceNameTime();
			if (speedCompare != null) {
				serializer.startTag(null, "DeviceNameUpdateTime");
				serializer.text(speedCompare);
				serializer.endTag(null, "DeviceNameUpdateTime");
				channelStayOpen = true;
			}
		}
		
		// SyncInProgress:
		if (isCurrentSync) {
			serializer.startTag(null, "SyncInProgress");
			serializer.text("true");
			serializer.endTag(null, "SyncInProgress");
			channelStayOpen = true;
		}
		
		// Return the DatabaseUpdateTime and CancelSyncTime if paired and correct auth
		if (pairedAndValid) {
			// DatabaseUpdateTime:
			String lastDatabaseUpdateTime = service.getStartTime();
			if (lastDatabaseUpdateTime != null) {
				serializer.startTag(null, "DatabaseUpdateTime");
				serializer.text(lastDatabaseUpdateTime);
				serializer.endTag(null, "DatabaseUpdateTime");
				channelStayOpen = true;
			}
			
			// CancelSyncTime:
			String lastCancelTime = service.getCancelTime(currentSyncRemoteAddress);
			if (lastCancelTime != null) {
				serializer.startTag(null, "CancelSyncTime");
				serializer.text(lastCancelTime);
				serializer.endTag(null, "CancelSyncTime");
				channelStayOpen = true;
			}
		}
		serializer.endTag(null, "PingResponse");
		
		return channelStayOpen;
	}

}
