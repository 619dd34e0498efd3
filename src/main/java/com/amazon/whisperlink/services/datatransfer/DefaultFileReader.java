package com.amazon.whisperlink.services.datatransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Basic reader which reads data from a file in the path given.<br>
 * This is a unbuffered file reader.
 */
public class DefaultFileReader implements DataReader {

   private InputStream inputStream;
   private long fileSize;

   /**
    * @param path
    *           The file path to read.
    * @throws IOException
    *            if the file does not exist, cannot be read, or cannot be opened.
    */
   public DefaultFileReader(String path) throws IOException {
      // Existence and read permission are checked first so failures give a descriptive
      // IOException. The size is taken once here and does not follow later changes to the file.
      File f = new File(path);
      if (!f.exists()) {
         throw new IOException("File " + path + " to read does not exist");
      }
      if (!f.canRead()) {
         throw new IOException("File " + path + " does not have read permissions");
      }
      inputStream = new FileInputStream(path);
      fileSize = f.length();
   }

   @Override
   public void close() throws IOException {
      inputStream.close();
   }

   @Override
   public long getSize() {
      return fileSize;
   }

   @Override
   public int read(byte[] buffer) throws IOException {
      // Returns -1 at end of file and may fill less than the whole buffer.
      return inputStream.read(buffer);
   }

}
