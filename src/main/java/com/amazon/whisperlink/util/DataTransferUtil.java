/*
 * Pulls data from a remote service into a local file. getFile reduces the service id to its base
 * service id and asks the source device's DeviceManager for that service's data exporter via
 * getRemoteDataExporter. It then hands the exporter to getFileFrom, which starts a local callback
 * server hosting a DataRequesterService writer and asks the exporter to start the transfer toward
 * that callback. The writer's completion handler reports the local path to the caller and stops
 * the server. getDataExporterFor performs a similar exporter lookup, catching every exception and
 * returning null.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.DeviceManager;
import com.amazon.whisperlink.service.data.DataExporter;
import com.amazon.whisperlink.service.data.Session;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.services.datatransfer.DataRequesterService;
import com.amazon.whisperlink.services.datatransfer.DefaultFileWriterFactory;
import com.amazon.whisperlink.services.datatransfer.TransferCompleteHandler;

import java.io.IOException;

import unnamed.RegistrarTransportException;

public class DataTransferUtil {

    private static final String TAG = "DataTransferUtil";

    public static DeviceCallback getDataExporterFor(Description sourceService) {
        Connection<DeviceManager.Iface, DeviceManager.Client> connection = null;
        DeviceCallback dataSource = null;
        try {
            // No target device is passed to this connection, unlike in getRemoteDataExporter.
            connection = new Connection<>(WhisperLinkUtil.getDeviceManagerServiceDescription(), new DeviceManager.Client.Factory());
            DeviceManager.Iface deviceManager = connection.connect();
            // A copy is changed so the caller's Description keeps its original sid; only the
            // reduced sid is used for the lookup.
            Description serviceDesc = new Description(sourceService);
            serviceDesc.sid = WhisperLinkUtil.getActivityKeyFromWPENId(sourceService.sid).serviceId;
            Log.debug(TAG, "New desc after decomposing :" + serviceDesc + ": old  :" + sourceService);
            dataSource = deviceManager.getDataExporterFor(serviceDesc.sid);
            Log.debug(TAG, "dataSoruce :" + WhisperLinkUtil.printDeviceCallback(dataSource));
        } catch (WPTException e) {
            dataSource = null;
            Log.error(TAG, "Connection failed when notifying subscribers, reason=" + e.getReason());
        } catch (RegistrarTransportException e2) {
            dataSource = null;
            Log.error(TAG, "TException when calling back subscribers to notify properties changed.", e2);
        } catch (Exception e3) {
            dataSource = null;
            Log.error(TAG, "Exception when calling back subscribers to notify properties changed.");
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return dataSource;
    }

    public static void getFile(Description sourceService, Device sourceDevice, String dataKey, String localPath, TransferCompleteHandler limitedReleaseTransferHandler) {
        // Unlike getDataExporterFor, this overwrites the sid in the caller's Description in place,
        // and the reduced sid is what both the exporter lookup and initiateTransfer receive.
        sourceService.sid = WhisperLinkUtil.getActivityKeyFromWPENId(sourceService.sid).serviceId;
        Log.debug(TAG, "getData: Source service :" + sourceService + ": source device :" + WhisperLinkUtil.printDeviceUuid(sourceDevice) + ": data key :" + dataKey + ": output file :" + localPath);
        // A failed lookup returns null here, which getFileFrom rejects with
        // IllegalArgumentException.
        getFileFrom(sourceService, dataKey, getRemoteDataExporter(sourceDevice, sourceService.sid), localPath, limitedReleaseTransferHandler);
    }

    public static void getFileFrom(Description sourceService, String dataKey, DeviceCallback sourceExporter, String localPath, TransferCompleteHandler limitedReleaseTransferHandler) {
        String exporterString = "Getting extended info : source :" + sourceService + ": key :" + dataKey + ": exporter :" + WhisperLinkUtil.printDeviceCallback(sourceExporter) + ": file path :" + localPath;
        DefaultFileWriterFactory dfwFactory = new DefaultFileWriterFactory();
        Log.debug(TAG, exporterString);
        // Validated before any server is created, so an invalid exporter leaves nothing running.
        if (sourceExporter == null || sourceExporter.device == null || sourceExporter.callbackService == null) {
            throw new IllegalArgumentException("Data Exporter is not valid :" + WhisperLinkUtil.printDeviceCallback(sourceExporter));
        }
        DataRequesterService writer;
        try {
            // If the writer cannot be created the call ends after logging, and the completion
            // handler is never called.
            writer = new DataRequesterService(dfwFactory.getInstance(localPath));
        } catch (IOException e) {
            Log.error(TAG, "Exception when instantiating data writer", e);
            return;
        }
        // The server is created before the completion handler is set because the handler stops it
        // when the transfer finishes.
        final WPServer callbackHandler = WhisperLinkUtil.createDefaultServer(TAG, new WPProcessor[] { writer });
        writer.setTransferCompleteHandler(new DataRequesterService.DRSTransferCompleteHandler() {
            @Override
            public void transferComplete(Session session) {
                Log.debug(DataTransferUtil.TAG, "Transfer complete for session :" + session);
                // The caller is told the local path first, then the callback server is stopped,
                // ending this transfer's lifecycle.
                limitedReleaseTransferHandler.transferComplete(localPath);
                callbackHandler.stop();
            }
        });
        try {
            // Started before initiateTransfer so the writer's callback is being served when the
            // exporter is asked to send data.
            callbackHandler.start();
            Log.debug(TAG, "Started callback handler");
        } catch (RegistrarTransportException e2) {
            Log.error(TAG, "Exception when starting the callback handler", e2);
            return;
        }
        Connection<DataExporter.Iface, DataExporter.Client> connection = null;
        try {
            connection = new Connection<>(sourceExporter.device, sourceExporter.callbackService, new DataExporter.Client.Factory());
            DataExporter.Iface exporter = connection.connect();
            Session session = exporter.initiateTransfer(sourceService, dataKey, writer.getRegisteredCallback());
            Log.debug(TAG, "Initiated data transfer. Session :" + session);
            // The writer gets the session returned by initiateTransfer.
            writer.setSession(session);
        } catch (RegistrarTransportException e22) {
            Log.error(TAG, "Exception when connecting to data exporter", e22);
            // No transfer will complete after a failed connection, so the server is stopped here
            // and the caller's handler is never called.
            callbackHandler.stop();
        } finally {
            // Closes only the exporter connection. The callback server keeps running until
            // transferComplete, unless initiating the transfer failed.
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Only RegistrarTransportException is turned into null; anything else thrown here reaches the
     * caller.
     */
    public static DeviceCallback getRemoteDataExporter(Device dataDevice, String dataServiceId) {
        Connection<DeviceManager.Iface, DeviceManager.Client> connection = null;
        try {
            connection = new Connection<>(dataDevice, WhisperLinkUtil.getDeviceManagerServiceDescription(), new DeviceManager.Client.Factory());
            DeviceManager.Iface deviceManager = connection.connect();
            DeviceCallback dataExporter = deviceManager.getDataExporterFor(dataServiceId);
            Log.debug(TAG, "Callback obtained for data source is :" + WhisperLinkUtil.printDeviceCallback(dataExporter));
            return dataExporter;
        } catch (RegistrarTransportException e) {
            Log.error(TAG, "Exception when connecting to Device Manager", e);
            return null;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
}
