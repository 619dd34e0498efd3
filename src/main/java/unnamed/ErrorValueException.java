package unnamed;

/**
 * Exception class for an error
*/
public class ErrorValueException extends ServiceException {
    private static final long serialVersionUID = 0L;
    /**
     * The error returned by the service
    */
    public final ErrorDetail errorValue;

    /**
     * Exception class for an error
     */
    public ErrorValueException(String message, String parameter, ErrorTag tag, ErrorDetail errorValue) {
        // The call to super must come first, so the message is built before errorValue is checked.
        super(parameter, tag, buildMessage(message, tag, errorValue));
        if (errorValue == null) {
            throw new NullPointerException("errorValue");
        }
        this.errorValue = errorValue;
    }
}
