/*
 * Returns the TXT record entries from SyncService as an indented UTF-8 XML document, passing
 * "Properties" and "Property" as the element names to MapXmlWriter. The whole document is built in
 * a memory buffer before any status or entity is set. Because of that, an IOException while
 * writing yields a 500 with no body attached.
 */
package com.valreVel.sync;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HttpContext;
import org.xmlpull.v1.XmlSerializer;

import unnamed.MapXmlWriter;

public class DeviceCmdPROPERTIES
{
	public static void execute(HttpRequest request, HttpResponse response, HttpContext context,
			boolean isAuthorized)
	{
		SyncService service = (SyncService) context.getAttribute("service");
		Hashtable<String, String> properties = service.buildTxtRecords();

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.setOutput(os, "UTF-8");
			// Passing true as the standalone argument writes standalone="yes" in the XML
			// declaration.
			serializer.startDocument("UTF-8", Boolean.valueOf(true));

			MapXmlWriter.writeMap(properties, "Properties", "Property", serializer);

			serializer.endDocument();
		} catch (IOException e) {
			Log.e("DeviceCmdPROPERTIES", "error writing xml", e);
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			response.setReasonPhrase("Problem encoding XML response");
			return;
		}

		ByteArrayEntity entity = new ByteArrayEntity(os.toByteArray());
		// The charset in the content type matches the UTF-8 output the serializer was given.
		entity.setContentType("text/xml; charset=UTF-8");
		response.setEntity(entity);
		response.setStatusCode(HttpStatus.SC_OK);
	}

	public static boolean requiresAuthentication()
	{
		return false;
	}

	public static boolean supportsMethod(String method)
	{
		return method.equals(HttpGet.METHOD_NAME);
	}
}
