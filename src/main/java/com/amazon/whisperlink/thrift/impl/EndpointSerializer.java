package com.amazon.whisperlink.thrift.impl;

import com.amazon.whisperplay.ServiceEndpoint;

import java.io.IOException;

/** Turns a ServiceEndpoint into the string that MarshalHelper puts on the wire, and back. */
public interface EndpointSerializer {
    String serialize(ServiceEndpoint endpoint) throws IOException;

    ServiceEndpoint deserialize(String data) throws IOException;
}
