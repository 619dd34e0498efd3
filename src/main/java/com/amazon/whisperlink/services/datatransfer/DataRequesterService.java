/*
 * Receives one transfer's chunks, appends each through the DataWriter, and counts the bytes
 * written. When the count equals the session's totalBytes, it closes the writer once and notifies
 * the handler on a worker thread. After that, further data is ignored. setSession and receiveData
 * both check for completion, so the session may arrive before or after the data.
 */
package com.amazon.whisperlink.services.datatransfer;

import com.amazon.whisperlink.service.data.DataRequester;
import com.amazon.whisperlink.service.data.Session;
import com.amazon.whisperlink.services.DefaultCallback;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.ThreadUtils;

import java.io.IOException;

import unnamed.TProcessor;

/**
 * Implementation of the DataRequester service.<br>
 * This uses a DataWriter to write the received bytes.<br>
 */
public class DataRequesterService extends DefaultCallback implements DataRequester.Iface {
   private static final String TAG = "DataRequesterService";
   private long bytesReceived;
   private DataWriter writer;
   private Session session;
   private DRSTransferCompleteHandler transferCompleteHandler;
   private boolean sessionComplete;

   public DataRequesterService(DataWriter dataWriter) {
      writer = dataWriter;
      bytesReceived = 0;
      sessionComplete = false;
   }

   /**
    * Completes only on an exact match. For totalBytes 2500, chunks of 1024, 1024 and 452 finish
    * it, while a count that overshoots only logs a warning and never completes.
    */
   private void checkAndComplete() {
      if (hasTransferExceeded()) {
         Log.warning(TAG, "Transfer for session :" + session + " has exceeded. Total received :"
                    + bytesReceived);
      }
      if (isTransferComplete()) {
         initiateCompletion();
      }
   }

   private boolean hasTransferExceeded() {
      if (session != null) {
         if (bytesReceived > session.totalBytes) {
            return true;
         }
      }
      return false;
   }

   /**
    * If close fails, sessionComplete stays false and no notification is sent.
    */
   private void initiateCompletion() {
      Log.debug(TAG, "Transfer complete for session :" + session);
      try {
         writer.close();
      } catch (IOException e) {
         Log.error(TAG, "Exception when closing writer", e);
         return;
      }
      sessionComplete = true;
      if (transferCompleteHandler != null) {
         // The handler runs on a separate worker thread rather than the thread that delivered the
         // data.
         ThreadUtils.runInWorker(TAG + "_init", new Runnable() {
            @Override
            public void run() {
               transferCompleteHandler.transferComplete(session);
            }

         });
      }
   }

   private boolean isTransferComplete() {
      if (session != null) {
         // A session with totalBytes 0 completes as soon as setSession is called with no data
         // received.
         if (session.totalBytes == bytesReceived) {
            return true;
         }
      }
      return false;
   }

   @Override
   public TProcessor createProcessor() {
      return new DataRequester.Processor<DataRequesterService>(this);
   }

   @Override
   public Object getProcessorImpl() {
      return this;
   }

   @Override
   public void receiveData(Session aSession, long startByte, byte[] data) {
      Log.debug(TAG, "Receiving data for session :" + aSession + ": start byte :" + startByte);
      if (sessionComplete) {
         Log.warning(TAG, "Transfer for session :" + aSession
                    + " has completed. Ignoring data received after completion");
         return;
      }
      if (data == null) {
         Log.error(TAG, "data fragment did not have enough bytes");
         return;
      }
      Log.debug(TAG, "Bytes length :" + data.length);
      try {
         writer.write(data);
      } catch (IOException e) {
         Log.error(TAG, "Exception when writing bytes", e);
         return;
      }
      // The count advances only when the write succeeded.
      bytesReceived += data.length;
      Log.debug(TAG, "Bytes received so far :" + bytesReceived);
      checkAndComplete();
   }

   /**
    * Checking here covers the case where all bytes arrived before the session was known.
    */
   public void setSession(Session aSession) {
      session = aSession;
      checkAndComplete();
   }

   public void setTransferCompleteHandler(DRSTransferCompleteHandler handler) {
      transferCompleteHandler = handler;
   }

   public interface DRSTransferCompleteHandler {
      void transferComplete(Session aSession);
   }
}
