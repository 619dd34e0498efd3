package com.amazon.whisperlink.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

/**
 * A logging class to fulfill WhisperLink's logging needs. The default
 * implementation writes through the
 * {@link java.util.logging.Logger} facility.
 * <p>
 * A log handler can be installed to override the default behavior
 * (see {@link Log#setLogHandler(LogHandler)}).
 */
public class Log {
    private static final String LOG_TAG = "WPLOG";
    public static final String DEFAULT_LOG_MSG = "Perf Logging";

    public static final String PLATFORM_START_FAILURE = "PLATFORM_START_FAILURE_";
    public static final String PLATFORM_START_TIME = "PLATFORM_START_TIME_";
    public static final String CLIENT_WPTE_ERROR_CODE = "CLIENT_WPTE_ERROR_CODE_";
    public static final Object CLIENT_TWPOCTRANSPORT_ERROR = "CLIENT_TWPOCTRANSPORT_ERROR_";
    public static final String ROUTER_TTE_ERROR_CODE = "ROUTER_TTE_ERROR_CODE_";
    public static final String INET_DISCOVERY = "INET_DISCOVERY_";
    public static final String INET_EXPLORERS = "INET_EXPLORERS_";
    public static final String METRIC_NAME_FORMAT = "%s%s_%s";
    public static final String METRIC_NAME_ERROR_FORMAT = "%s%s_%s_%s";
    public static final String METRIC_NAME_WITH_ERROR_CODE_FORMAT = "%s%d_%s_%s";

    @Deprecated
    public static final String ACTIVITY_VIEW_ACTIVITIES = "ACTIVITY_VIEW_ACTIVITIES_";
    public static final String ACTIVITY_VIEW_NEXT = "ACTIVITY_VIEW_NEXT_";
    public static final String ACTIVITY_VIEW_PAUSE = "ACTIVITY_VIEW_PAUSE_";
    public static final String ACTIVITY_VIEW_PLAY = "ACTIVITY_VIEW_PLAY_";
    public static final String ACTIVITY_VIEW_PREVIOUS = "ACTIVITY_VIEW_PREVIOUS_";
    public static final String ACTIVITY_VIEW_SECOND_SCREEN = "ACTIVITY_VIEW_SECOND_SCREEN_";
    public static final String AUTH2_AUTH_FAIL_COUNT = "AUTH2_AUTH_FAIL_COUNT";
    public static final String AUTH2_CACHED_ITEM_TIMEOUT = "AUTH2_CACHED_ITEM_TIMEOUT";
    public static final String AUTH2_DEVICE_CACHE_HIT_COUNT = "AUTH2_DEVICE_CACHE_HIT_COUNT";
    public static final String AUTH2_DEVICE_CACHE_MISS_COUNT = "AUTH2_DEVICE_CACHE_MISS_COUNT";
    public static final String AUTH2_FORCED_UPDATE_COUNT = "AUTH2_FORCED_UPDATE_COUNT";
    public static final String CLOUD_ANNOUNCEMENT_FAILURE = "CLOUD_ANNOUNCEMENT_FAILURE";
    public static final String CONNECTION_ATTEMPTS = "CONNECTION_ATTEMPTS_";
    public static final String CONNECTION_FAILURE = "CONNECTION_FAILURE_";
    public static final String CONNECTION_FAIL_OVER = "CONNECTION_FAIL_OVER_";
    public static final String CONNECTION_SETUP_TIME = "CONNECTION_SETUP_TIME_";
    public static final String CONNECTION_SUCCESS = "CONNECTION_SUCCESS_";
    public static final String CORE_START_FAILURE = "CORE_START_FAILURE";
    public static final String CORE_START_TIME = "CORE_START_TIME";
    public static final String CORE_STOP_SELF_CHECKED = "CORE_STOP_SELF_CHECKED";
    public static final String CORE_STOP_SELF_KILLED = "CORE_STOP_SELF_KILLED";
    public static final String DEVICE_FROM_CONNECTION_MULTIPLE_ROUTES = "DEVICE_FROM_CONNECTION_MULTIPLE_ROUTES";
    public static final String DEVICE_FROM_CONNECTION_NO_ROUTES = "DEVICE_FROM_CONNECTION_NO_ROUTES";
    public static final String DEVICE_FROM_CONNECTION_NO_UUID = "DEVICE_FROM_CONNECTION_NO_UUID";
    public static final String DEVICE_FROM_CONNECTION_NULL = "DEVICE_FROM_CONNECTION_NULL";
    public static final String DEVICE_OUTPUT_NULL = "DEVICE_OUTPUT_NULL";
    public static final String DIAL_LAUNCH_APP_COUNT = "DIAL_LAUNCH_APP_COUNT_";
    public static final String DIAL_STOP_APP_COUNT = "DIAL_STOP_APP_COUNT_";
    public static final String DPDISCOVERY_COMMUNICATION_FAILURE = "DPDISCOVERY_COMMUNICATION_FAILURE";
    public static final String DPDISCOVERY_GETDEVICES_ATTEMPT = "DPDISCOVERY_GETDEVICES_ATTEMPT";
    public static final String DPDISCOVERY_GETDEVICES_FAILURE = "DPDISCOVERY_GETDEVICES_FAILURE";
    public static final String DPDISCOVERY_GETDEVICES_SUCCESS = "DPDISCOVERY_GETDEVICES_SUCCESS";
    public static final String DPDISCOVERY_REGISTRATION_ATTEMPT = "DPDISCOVERY_REGISTRATION_ATTEMPT";
    public static final String DPDISCOVERY_REGISTRATION_FAILURE = "DPDISCOVERY_REGISTRATION_FAILURE";
    public static final String DPDISCOVERY_REGISTRATION_SUCCESS = "DPDISCOVERY_REGISTRATION_SUCCESS";
    public static final String DPDISCOVERY_UPDATE_ATTEMPT = "DPDISCOVERY_UPDATE_ATTEMPT";
    public static final String DPDISCOVERY_UPDATE_FAILURE = "DPDISCOVERY_UPDATE_FAILURE";
    public static final String DPDISCOVERY_UPDATE_STATUS_TIME = "DPDISCOVERY_UPDATE_STATUS_TIME";
    public static final String DPDISCOVERY_UPDATE_SUCCESS = "DPDISCOVERY_UPDATE_SUCCESS";
    public static final String JMDNS_START_FAILURE = "JMDNS_START_FAILURE";
    public static final String JMDNS_STOP_FAILURE = "JMDNS_STOP_FAILURE";
    public static final String MALFORMED_ANNOUNCEMENT_FORMAT = "MALFORMED_ANNOUNCEMENT_FORMAT";
    public static final String MALFORMED_DEVICE_SERVICES = "MALFORMED_DEVICE_SERVICES";
    public static final String ONE_PER_REMOTE_DEVICE = "ONE_PER_REMOTE_DEVICE_";
    public static final String REGISTRATION_FAILURE = "REGISTRATION_FAILURE";
    public static final String ROUTER_ACCEPT = "ROUTER_ACCEPT_";
    public static final String ROUTER_WPTE_ERROR_CODE = "ROUTER_WPTE_ERROR_CODE_";
    public static final String RSM_REQUEST_TIMED_OUT = "RSM_REQUEST_TIMED_OUT";
    public static final String RSM_SETTINGS_CACHE_BUSY = "RSM_SETTINGS_CACHE_BUSY";
    public static final String RSM_SETTINGS_CACHE_EXCEPTION = "RSM_SETTINGS_CACHE_EXCEPTION";
    public static final String SERVER_CONNECTION_SETUP_TIME = "SERVER_CONNECTION_SETUP_TIME_";
    public static final String SERVER_METHOD_CALL_PROCESSING_TIME = "SERVER_METHOD_CALL_PROCESSING_TIME_";
    public static final String SERVER_START_FAILURE = "SERVER_START_FAILURE_";
    public static final String SERVICE_LAUNCH_TIME = "SERVICE_LAUNCH_TIME_";
    public static final String SERVICE_LAUNCH_TIMED_OUT = "SERVICE_LAUNCH_TIMED_OUT_";
    public static final String TOKEN_VALIDATION_RESULT = "TOKEN_VALIDATION_RESULT_";
    public static final String WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN = "WHISPERLINK_MAIN_THREAD_TASK_TIME_TO_RUN_";
    public static final String WHISPERLINK_THREADPOOL_TASK_TIME_TO_RUN = "WHISPERLINK_THREADPOOL_TASK_TIME_TO_RUN_";

    private Log() {
        // static utility class, no instances
    }

    /**
     * Defines the signature of a custom log handler. Any object that wishes to
     * handle log messages can implement this interface.
     */
    public interface LogHandler {
        public MetricEventHolder createMetricEventHolder();

        public enum Metrics {
            COUNTER,
            START_TIMER,
            STOP_TIMER,
            REMOVE_TIMER,
            ADD_TIMER,
            RECORD
        }

        public enum PerfIndicator {
            START("START"), END("END");
            private final String text;

            private PerfIndicator(String text) {
                this.text = text;
            }

            @Override
            public String toString() {
                return text;
            }
        }

        void perf(String metricName, String requestId, String info,
                  PerfIndicator startFinish);

        /**
         * Handle an information log message
         *
         * @param tag     The caller.
         * @param message The message to log.
         * @param ior     Optional throwable raised
         */
        void info(String tag, String message, Throwable ior);

        /**
         * Handle an warning log message
         *
         * @param tag     The caller.
         * @param message The message to log.
         * @param tor     Optional throwable raised
         */
        void warning(String tag, String message, Throwable tor);

        /**
         * Handle an debug log message
         *
         * @param tag     The caller.
         * @param message The message to log.
         * @param tor     Optional throwable raised
         */
        void debug(String tag, String message, Throwable tor);

        /**
         * Handle an error log message
         *
         * @param tag     The caller.
         * @param message The message to log.
         * @param tor     Optional throwable raised
         */
        public void error(String tag, String message, Throwable tor);

        void metric(MetricEventHolder metricEventHolder, String methodName,
                    Metrics metricType, double statistics);

        interface MetricEventHolder {
        }
    }

    /**
     * Disable any performance logs.
     */
    private volatile static boolean perfLogOff = true;

    private volatile static LogHandler handler = null;

    static {
        handler = new LogHandler() {
            private String format(String tag, String message, Throwable tor) {
                if (tor != null) {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    sw.write(tag);
                    sw.write(" - ");
                    sw.write(message);
                    sw.write("\n");
                    tor.printStackTrace(pw);
                    pw.flush();
                    return sw.toString();
                } else {
                    return tag + " - " + message;
                }
            }

            public void perf(String metricName, String requestId, String info,
                             PerfIndicator startFinish) {
                // plain log can do nothing with perf logs
            }

            public void warning(String tag, String message, Throwable error) {
                Logger.getLogger("WhisperLink").warning(
                        format(tag, message, error));
            }

            public void info(String tag, String message, Throwable info) {
                Logger.getLogger("WhisperLink").info(format(tag, message, info));
            }

            public void debug(String tag, String message, Throwable error) {
                Logger.getLogger("WhisperLink").fine(
                        format(tag, message, error));
            }

            @Override
            public void error(String tag, String message, Throwable error) {
                Logger.getLogger("WhisperLink").severe(
                        format(tag, message, error));
            }

            @Override
            public void metric(MetricEventHolder metricEventHolder,
                               String methodName, Metrics metricType, double statistics) {
                // default logger can do nothing with the metric
            }

            @Override
            public LogHandler.MetricEventHolder createMetricEventHolder() {
                return null;
            }
        };
    }

    /**
     * Start Metric
     *
     * @return Metric Object
     */
    public static LogHandler.MetricEventHolder createMetricEventHolder() {
        if (handler != null)
            return handler.createMetricEventHolder();
        else
            return null;
    }

    /**
     * Log an informational message
     *
     * @param tag         The calling object/class
     * @param logMessage  The logMessage to log
     * @param exception   eception to log.
     */
    public static void info(String tag, String logMessage, Throwable exception) {
        if (handler != null)
            handler.info(tag, logMessage, exception);
    }

    /**
     * Log an informational logMessage.
     *
     * @param tag         The calling object/class
     * @param logMessage      The logMessage to log
     */
    public static void info(String tag, String logMessage) {
        info(tag, logMessage, null);
    }

    /**
     * Log an warning logMessage with throwable.
     *
     * @param tag         The calling object/class
     * @param logMessage      The logMessage to log
     * @param exception   Any exception to log.
     */
    public static void warning(String tag, String logMessage, Throwable exception) {
        if (handler != null)
            handler.warning(tag, logMessage, exception);
    }

    /**
     * Log an warning logMessage.
     *
     * @param tag         The calling object/class
     * @param logMessage      The logMessage to log
     */
    public static void warning(String tag, String logMessage) {
        warning(tag, logMessage, null);
    }

    /**
     * Log a debug logMessage with throwable.
     *
     * @param tag         The calling object/class
     * @param logMessage  The logMessage to log
     * @param exception   Any exception to log.
     */
    public static void debug(String tag, String logMessage,
                             Throwable exception) {
        if (handler != null)
            handler.debug(tag, logMessage, exception);
    }

    /**
     * Log a debug logMessage without throwable.
     *
     * @param tag         The calling object/class
     * @param logMessage  The logMessage to log
     */
    public static void debug(String tag, String logMessage) {
        debug(tag, logMessage, null);
    }

    /**
     * Log an error logMessage with throwable.
     *
     * @param tag         The calling object/class
     * @param logMessage  The logMessage to log
     * @param exception   Any exception to log.
     */
    public static void error(String tag, String logMessage, Throwable exception) {
        if (handler != null)
            handler.error(tag, logMessage, exception);
    }

    /**
     * Log an error logMessage without throwable.
     *
     * @param tag         The calling object/class
     * @param logMessage  The logMessage to log
     */
    public static void error(String tag, String logMessage) {
        error(tag, logMessage, null);
    }

    public static void metric(LogHandler.MetricEventHolder metricEventHolder,
                              String methodName, LogHandler.Metrics metricType, double statistics) {
        if (handler != null) {
            handler.metric(metricEventHolder, methodName, metricType, statistics);
        }
    }

    /**
     * Perf information for the given metric at the given start/stop time using
     * the predefined string
     *
     * @param metricName
     * @param requestId
     * @param info
     * @param startFinish
     */
    public static void perf(String metricName, String requestId, String info,
                            LogHandler.PerfIndicator startFinish) {
        if (perfLogOff)
            return;
        if (handler != null)
            handler.perf(metricName, requestId, info, startFinish);
    }

    /**
     * Set a custom log handler.
     *
     * @param handlerNew The new log handler to use.
     * @return The log handler that was replaced in the operation.
     */
    public static LogHandler setLogHandler(LogHandler handlerNew) {
        LogHandler old = handler;
        handler = handlerNew;
        info(LOG_TAG, "New log handler set is :" + handlerNew);
        return old;
    }

    /**
     * Turn off perf logs.
     */
    static public void turnOffPerfLogs() {
        synchronized (Log.class) {
            perfLogOff = true;
        }
    }

    /**
     * Turn on perf logs.
     */
    static public void turnOnPerfLogs() {
        synchronized (Log.class) {
            info(LOG_TAG, "Turning on the perf logs.");
            perfLogOff = false;
        }
    }
}
