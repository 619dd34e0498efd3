/*
 * Supplies DefaultFileReader instances, treating the key as the file path to open.
 */
package com.amazon.whisperlink.services.datatransfer;

import java.io.IOException;

public class DefaultFileReaderFactory implements DataReaderFactory {

   @Override
   public DataReader getInstance(String key) throws IOException {
      return new DefaultFileReader(key);
   }

}
