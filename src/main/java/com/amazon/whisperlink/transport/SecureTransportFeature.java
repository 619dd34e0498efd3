/*
 * Platform feature for secure WhisperLink transports. It wraps a server transport or a client
 * transport in a secure layer, and it creates, encodes, decodes and revokes authentication tokens
 * exchanged through string headers. It also reads a device's authorization level. Tokens are typed
 * as plain Object, so each implementation decides their form.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.platform.PlatformFeature;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;

import java.util.Map;

import unnamed.ServerTransport;
import unnamed.Transport;

/**
 * Retrieval point for secure WLCP transports
 */
public interface SecureTransportFeature extends PlatformFeature{

    public TWhisperLinkServerTransport getSecureWhisperLinkServerTransport(ServerTransport underlyingServerTransport, WhisperLinkConnHandler connHandler, String sessionId, boolean mutualAuthenticationRequired, boolean rejectReverse);

    /**
     * The client-side wrapper receives the session, both devices, the target key id, tokens for
     * each direction, the required level, and the cipher, MAC and nonce to use.
     */
    public TWhisperLinkTransport getSecureWhisperLinkTransport(Transport transportToWrap, String sessionId, Description desc, Device localDevice, Device targetDevice, String targetKeyId, String authToken, String reverseAuthToken, int authLevel, String cipherToUse, String macToUse, String nonceToUse);

    public Object getAuthTokenIfNeeded(Device target, Description desc, Transport transport);

    public String getHeadersForToken(Object authToken);

    public Object getAuthTokenFromHeaders(Map<String, String> headers);

    public Object getInternalAuthToken(Description svc);

    public AuthenticationFeature.AuthResult getAuthResultFromHeaders(Transport transport, Object authToken, String deviceId, Map<String, String> headers);

    public void revokeAuthTokensFor(String callbackLinkId);

    public int getCurrentAuthorizationLevelForDevice(Device device);
}
