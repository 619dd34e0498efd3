/*
 * Supplies DefaultFileWriter instances, passing the key straight to its constructor.
 */
package com.amazon.whisperlink.services.datatransfer;

import java.io.IOException;

public class DefaultFileWriterFactory implements DataWriterFactory {

   @Override
   public DataWriter getInstance(String key) throws IOException {
      return new DefaultFileWriter(key);
   }

}
