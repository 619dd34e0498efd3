/*
 * Sends a byte range of a file as an HTTP entity. writeTo opens the file, skips offset bytes, and
 * copies at most getContentLength bytes in 4096-byte chunks, passing chunks to an optional
 * WriteListener. A length of 0 stands for the whole file length. Each writeTo call opens a fresh
 * stream, which is why isRepeatable returns true.
 */
package com.valreVel.sync;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

import unnamed.WriteListener;

public class FileEntity extends AbstractHttpEntity implements Cloneable
{
	protected final File file;
	protected long length;
	protected long offset;
	private WriteListener writeListener;

	public FileEntity(File file, String contentType, long offset, long length)
	{

		if (file == null) {
			throw new IllegalArgumentException("File may not be null");
		}
		this.file = file;
		setContentType(contentType);

		this.offset = offset;
		this.length = length;
	}

	public void setWriteListener(WriteListener listener)
	{
		this.writeListener = listener;
	}

	public Object clone()
			throws CloneNotSupportedException
	{
		return super.clone();
	}

	public InputStream getContent()
	{
		return null;
	}

	public long getContentLength()
	{
		// Example: with length 0, a 5000-byte file reports 5000.
		if (length != 0) {
			return length;
		}
		return this.file.length();
	}

	public boolean isRepeatable()
	{
		return true;
	}

	public boolean isStreaming()
	{
		return false;
	}

	public void writeTo(OutputStream outstream) throws IOException
	{
		if (outstream == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		FileInputStream instream = new FileInputStream(this.file);
		try {
			if (offset != 0) {
				instream.skip(offset);
			}
			byte[] tmp = new byte[4096];

			long totalWritten = 0;
			long totalLength = getContentLength();

			int l;
			while ((l = instream.read(tmp)) != -1) {

				// don't write more bytes than len if they expect us to not do
				// so
				if (l + totalWritten > totalLength) {
					// Example: with totalLength 5000 and 4096 already written, a full 4096-byte
					// read is cut to 904 bytes.
					l = new Long(totalLength - totalWritten).intValue();
				}

				outstream.write(tmp, 0, l);
				totalWritten += l;

				if (totalWritten == totalLength) {
					break;
				}

				if (writeListener != null) {
					writeListener.onWrite(l, tmp);
				}
			}
			outstream.flush();
		} finally {
			// Closed in finally so the file handle is released even if writing to the client fails
			// partway.
			instream.close();
		}
	}
}
