/*
 * Exports data to remote requesters, one worker thread per transfer. Providers are stored by
 * service id, and onServerStart registers the ids present at that moment with the registrar, so
 * providers must be added before the server starts. initiateTransfer maps the requested
 * description to a provider, asks it for a path, and opens a reader through the factory. It then
 * records a session under a fresh id and starts a worker that pushes 1024-byte chunks to the
 * requester's DataRequester service. The worker's completion handler removes the session from the
 * shared map, and cancelTransfer clears the worker's active flag.
 */
package com.amazon.whisperlink.services.datatransfer;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.data.DataExporter;
import com.amazon.whisperlink.service.data.DataRequester;
import com.amazon.whisperlink.service.data.Session;
import com.amazon.whisperlink.services.DataProvider;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.TaskExecutor;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.RegistrarTransportException;
import unnamed.TProcessor;

public class DataExporterService extends DefaultCallback implements DataExporter.Iface {
   private static final String TAG = "DataExporterService";

   /**
    * Keyed by the sid of the description given to addDataProvider; initiateTransfer looks up the
    * serviceId decoded from the request's sid.
    */
   private Map<String, DataProvider> dataProviders = new HashMap<String, DataProvider>();
   private DataReaderFactory readerFactory;
   /**
    * Concurrent map because worker threads remove entries while incoming calls add and look them
    * up.
    */
   private Map<Integer, DataExporterWorker> existingSessions = new ConcurrentHashMap<Integer, DataExporterWorker>();
   private int generatedSessionID;
   private volatile boolean enabled;

   public DataExporterService(DataReaderFactory dataReaderFactory) {
      // The first id falls anywhere from 0 to 100 inclusive, and each later id is one higher.
      generatedSessionID = (int) Math.round((Math.random() * 100));
      readerFactory = dataReaderFactory;
   }

   public void addDataProvider(Description wpenDescription, DataProvider dataProvider) {
      dataProviders.put(wpenDescription.sid, dataProvider);
      if (!enabled) {
         enabled = true;
      }
   }

   @Override
   public void cancelTransfer(int sessionId) {
      // An unknown or already finished session is ignored.
      if (!existingSessions.containsKey(sessionId)) {
         return;
      }
      DataExporterWorker worker = existingSessions.get(sessionId);
      if (worker != null) {
         // Only clears the worker's flag, so the worker stops after the chunk it is sending
         // finishes.
         worker.interrupt();
      }
   }

   @Override
   public TProcessor createProcessor() {
      return new DataExporter.Processor<DataExporterService>(this);
   }

   @Override
   public Object getProcessorImpl() {
      return this;
   }

   @Override
   public void initialize() {

   }

   @Override
   public Session initiateTransfer(Description wpenDescription, String key, DeviceCallback callback) {
      Log.debug(TAG, "Initiate transfer for :" + wpenDescription + ": key :" + key + ": requester :"
                 + WhisperLinkUtil.printDeviceCallback(callback));
      if (wpenDescription == null) {
         return null;
      }

      // Each null check below makes the call return null instead of a session: a missing
      // description, an undecodable sid, no serviceId, no provider, or no path for the key.
      BasicActivityKey basicKey = WhisperLinkUtil.getActivityKeyFromWPENId(wpenDescription.sid);

      Log.debug(TAG, "key after decomposing :" + basicKey);
      if (basicKey == null) {
         return null;
      }
      if (basicKey.serviceId == null) {
         return null;
      }

      DataProvider dataProvider = dataProviders.get(basicKey.serviceId);
      Log.debug(TAG, "provider for service :" + dataProvider);

      if (dataProvider == null) {
         return null;
      }

      String path = dataProvider.getDataPath(key);
      Log.debug(TAG, "File PATH obtained is :" + path);
      if (path == null) {
         return null;
      }

      Session session = new Session();
      session.dataExporter = callback;
      session.dataKey = key;

      // The lock makes concurrent requests take distinct ids, for example 57 and 58, instead of
      // both reading 57.
      synchronized (this) {
         session.sessionId = generatedSessionID;
         generatedSessionID++;
      }

      // Stays 0 if the reader cannot be opened; otherwise replaced by the reader's size.
      session.totalBytes = 0;

      SessionDetails details = new SessionDetails();
      details.session = session;
      details.bytesTransferred = 0;

      DataReader reader = null;
      try {
         reader = readerFactory.getInstance(path);
         session.totalBytes = reader.getSize();
      } catch (IOException e) {
         Log.error(TAG, "Exception when getting a reader instance for :" + path + ". Message :" + e.getMessage(), e);
         // The reader is null if getInstance failed, and non-null only if getSize failed after it
         // opened.
         if (reader != null) {
            closeReader(reader);
         }
         return null;
      }

      DataExporterWorker worker;
      try {
      // The constructor throws when the callback, its device, or its callback service is null; the
      // reader is closed before the exception is rethrown.
      worker = new DataExporterWorker(details, reader, new InternalTransferCompletionHandler() {

         @Override
         public void transferCompleted(SessionDetails sessionDetails) {
            Log.debug(TAG, "Transfer completed :" + sessionDetails.session + ": total :" + sessionDetails.bytesTransferred);
            existingSessions.remove(sessionDetails.session.getSessionId());
         }
      });
      } catch (IllegalArgumentException e) {
         closeReader(reader);
         throw e;
      }
      // The session is stored before the worker starts, so cancelTransfer can find it and the
      // completion handler's remove finds an entry.
      existingSessions.put(session.getSessionId(), worker);
      ThreadUtils.runInWorker(TAG + "_worker", worker);
      return session;
   }

   public boolean isEnabled() {
      return enabled;
   }

   private static void closeReader(DataReader reader) {
      try {
         reader.close();
      } catch (IOException e) {
         Log.error(TAG, "Exception when closing reader", e);
      }
   }

   @Override
   public void onServerStart() {
      Connection<Registrar.Iface, Registrar.Client> connection = null;
      try {
         connection = WhisperLinkUtil.getRegistrarConnection();
         Registrar.Iface registrar = connection.connect();
         List<String> registeredServiceIDs = new ArrayList<String>();
         registeredServiceIDs.addAll(dataProviders.keySet());
         registrar.registerDataExporter(getRegisteredCallback().getCallbackService(), registeredServiceIDs);
      } catch (RegistrarTransportException e) {
         Log.error(TAG, "Exception connecting to Registrar", e);
      } finally {
         if (connection != null) {
            connection.close();
         }
      }
   }

   @Override
   public void onServerStop() {
      Connection<Registrar.Iface, Registrar.Client> connection = null;
      try {
         connection = WhisperLinkUtil.getRegistrarConnection();
         Registrar.Iface registrar = connection.connect();
         registrar.deregisterDataExporter(getRegisteredCallback().getCallbackService());
      } catch (RegistrarTransportException e) {
         Log.error(TAG, "Exception connecting to Registrar", e);
      } finally {
         if (connection != null) {
            connection.close();
         }
      }
   }

   /**
    * Runs a single transfer from start to finish. It reads up to 1024 bytes at a time and sends
    * each chunk with its 1-based start offset until the data runs out, a read or send fails, or
    * the transfer is cancelled.
    */
   static class DataExporterWorker extends TaskExecutor.Task {
      private static final int BYTES_TO_READ = 1024;
      private SessionDetails sessionDetails;
      /**
       * Volatile because cancelTransfer writes it on another thread while run reads it on each
       * loop pass.
       */
      private volatile boolean active;
      private Device destination = null;
      private Description destinationService = null;
      private InternalTransferCompletionHandler transferCompletionHandler;
      private DataReader reader;

      public DataExporterWorker(SessionDetails details, DataReader dataReader, InternalTransferCompletionHandler handler) {
         sessionDetails = details;
         active = true;
         reader = dataReader;
         transferCompletionHandler = handler;
         if (details.session.dataExporter != null) {
            destination = details.session.dataExporter.device;
            destinationService = details.session.dataExporter.callbackService;
         }
         if (destination == null) {
            throw new IllegalArgumentException("Destination device cannot be null");
         }
         if (destinationService == null) {
            throw new IllegalArgumentException("Destination service cannot be null");
         }
      }

      @Override
      public void interrupt() {
         Log.debug(TAG, "Interrupted for :" + sessionDetails.session);
         active = false;
      }

      @Override
      public void run() {
         Log.debug(TAG, "Starting transfer for :" + destinationService + ": device :" + destination + ": session :" + sessionDetails.session);
         // Connects back to the requester's callback service on the requester's device, both taken
         // from the session's callback.
         Connection<DataRequester.Iface, DataRequester.Client> connection = new Connection<DataRequester.Iface, DataRequester.Client>(destination, destinationService,
                  new DataRequester.Client.Factory());
         try {
            DataRequester.Iface client = connection.connect();

            byte[] buf = new byte[BYTES_TO_READ];
            int read = 0;
            // A failed read or send sets the count to -1, so the loop stops after an error
            do {
               try {
                  read = reader.read(buf);
                  Log.debug(TAG, "Bytes read from reader :" + read);
                  if (read > 0) {
                     // The start byte is the count sent so far plus one. For a 2500-byte source,
                     // the chunks are 1024, 1024 and 452 bytes, starting at bytes 1, 1025 and
                     // 2049. copyOf trims the last buffer to the 452 bytes actually read.
                     client.receiveData(sessionDetails.getSession(), sessionDetails.getBytesTransferred() + 1, Arrays.copyOf(buf, read));

                     sessionDetails.setBytesTransferred(sessionDetails.getBytesTransferred() + read);

                     Log.debug(TAG, "Bytes transferred so far :" + sessionDetails.getBytesTransferred() + ". Total bytes :" + sessionDetails.session.getTotalBytes());
                  }
               } catch (IOException e) {
                  Log.error(TAG, "Exception when reading from file", e);
                  read = -1;
               } catch (RegistrarTransportException e) {
                  Log.error(TAG, "Exception when contacting receiver to send bytes", e);
                  read = -1;
               }
            } while (active && read > 0);

            // Runs once the loop ends for any of its reasons, including a cancel, but not when
            // connect throws.
            if (transferCompletionHandler != null) {
               transferCompletionHandler.transferCompleted(sessionDetails);
            }

         } catch (RegistrarTransportException e) {
            Log.error(TAG, "Exception when connecting to destination", e);
         } finally {
            // On every path the connection and the reader are closed, and the reader is closed
            // here rather than by the service.
            if (connection != null) {
               connection.close();
            }
            try {
               reader.close();
            } catch (IOException e) {
               Log.error(TAG, "Exception when closing reader", e);
            }
         }
      }
   }

   /**
    * Lets the service learn when a worker is done so it can drop the session from its map.
    */
   interface InternalTransferCompletionHandler {
      void transferCompleted(SessionDetails details);
   }

   /**
    * Pairs a session with the running count of bytes sent. The constructor is private, so only the
    * enclosing service creates instances.
    */
   static class SessionDetails {
      private Session session;
      private long bytesTransferred;

      private SessionDetails() {

      }

      public long getBytesTransferred() {
         return bytesTransferred;
      }

      public Session getSession() {
         return session;
      }

      public void setBytesTransferred(long bytes) {
         bytesTransferred = bytes;
      }
   }
}
