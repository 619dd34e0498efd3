package com.amazon.whisperplay.constants;

/**
 * Specifies options for client creation using
 * {@code ServiceEndpoint#createClient(Class, Map)}.
 */
public class ClientOptions {

	/**
	 * Holds only constants, so it is never instantiated. Options travel in a Map<String, String>,
	 * so numbers go as decimal text. For example, "5000" sets a five-second connect timeout, and
	 * "-1" disables the idle timeout.
	 */
	private ClientOptions() {
		
	}
    /**
     * Specify whether to use high-bandwidth connections.
     */
    public static final String KEY_HIGH_BANDWIDTH = "HIGH_BANDWIDTH";

    /**
     * Specify whether to use fast/unreliable connections.
     */
    public static final String KEY_FAST_UNRELIABLE = "FAST_UNRELIABLE";

    /**
     * Specify the timeout in milliseconds for the connection to be
     * established.
     */
    public static final String KEY_CONNECT_TIMEOUT = "CONNECT_TIMEOUT";

    /**
     * Specify the timeout in milliseconds for method calls to return.
     */
    public static final String KEY_READ_TIMEOUT = "READ_TIMEOUT";

    /**
     * Specify the idle timeout in milliseconds for the client.
     * Use {@value #VALUE_IDLE_TIMEOUT_DISABLED} to disable it.
     */
    public static final String KEY_IDLE_TIMEOUT = "IDLE_TIMEOUT";
    
    /**
     * Specify an optional comma separated list of communication channels to use
     */
    public static final String KEY_COMMUNICATION_CHANNELS = "COMMUNICATION_CHANNELS";

    /**
     * The value used for idle timeout to disable it.
     */
    public static final String VALUE_IDLE_TIMEOUT_DISABLED = "-1";
    
    /**
     * The value for communication channels implying that any communication channel used is acceptable.
     */
    public static final String VALUE_COMMUNICATION_CHANNELS_ANY = "ANY_CHANNEL";
    
    /**
     * The value for communication channels implying that the filtered channels present in the ServiceEndpoint are used.
     */
    public static final String VALUE_COMMUNICATION_CHANNELS_FILTERED_CHANNELS = "FILTERED_CHANNELS";

}
