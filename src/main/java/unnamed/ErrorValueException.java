package unnamed;

import com.dropbox.core.DbxApiException;
import com.dropbox.core.LocalizedText;

/**
 * Exception class for an error
*/
public class ErrorValueException extends DbxApiException {
    private static final long serialVersionUID = 0L;
    /**
     * The error returned by the service
    */
    public final Object errorValue;

    /**
     * Exception class for an error
     */
    public ErrorValueException(String message, String parameter, LocalizedText tag, Object errorValue) {
        // The call to super must come first, so the message is built before errorValue is checked.
        super(parameter, tag, buildMessage(message, tag, errorValue));
        if (errorValue == null) {
            throw new NullPointerException("errorValue");
        }
        this.errorValue = errorValue;
    }
}
