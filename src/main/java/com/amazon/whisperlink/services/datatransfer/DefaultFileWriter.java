package com.amazon.whisperlink.services.datatransfer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Basic writer which writes data to a file in the path given, replacing its content.<br>
 * This is a unbuffered file writer.
 */
public class DefaultFileWriter implements DataWriter {

   private OutputStream outputStream;

   public DefaultFileWriter(String path) throws IOException {
      outputStream = new FileOutputStream(path);
   }

   @Override
   public void write(byte[] data) throws IOException {
      outputStream.write(data);
   }

   @Override
   public void close() throws IOException {
      outputStream.close();
   }

}
