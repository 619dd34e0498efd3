package com.valreVel.sync;

import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

/**
 * Describes files as XML for the file system commands: a File element per file (name, size,
 * modification time in milliseconds) and a Directory element per directory, which holds its
 * children.
 */
final class XmlUtility {
	/**
	 * Writes the whole tree under root as one document.
	 */
	static void writeFileXml(File root, OutputStream os) throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(os, "UTF-8");
		serializer.startDocument("UTF-8", true);
		writeFileElement(root, serializer);
		serializer.endDocument();
		serializer.flush();
	}

	static void writeFileElement(File file, XmlSerializer serializer) throws IOException {
		String tag = file.isDirectory() ? "Directory" : "File";
		serializer.startTag(null, tag);
		serializer.attribute(null, "Name", file.getName());
		serializer.attribute(null, "Modified", String.valueOf(file.lastModified()));
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children)
					writeFileElement(child, serializer);
			}
		} else {
			serializer.attribute(null, "Size", String.valueOf(file.length()));
		}
		serializer.endTag(null, tag);
	}
}
