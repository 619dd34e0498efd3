package unnamed;

import android.util.Log;

/** Reports an error that the app caught and went on from; the app writes it to the log. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable error) {
        Log.e("ErrorReporter", "caught error", error);
    }
}
