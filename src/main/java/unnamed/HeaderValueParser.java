/*
 * Splits an HTTP header value such as text/html; q=0.8, text/plain into elements, each with a
 * name, an optional value and optional parameters. parseElements repeatedly calls
 * parseHeaderElement, which reads the leading name=value pair and, when that pair ended at ';',
 * reads parameters until one ends at ','. Every read goes through parseNameValue, which moves the
 * shared ParserCursor past the delimiter it stopped at, so callers look one character back to see
 * which delimiter ended the pair. Instances hold no state, and DEFAULT and BASIC are two separate
 * instances.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.message.ParserCursor;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.Args;
import org.apache.http.util.CharArrayBuffer;

public class HeaderValueParser {

    @Deprecated
    public final static HeaderValueParser DEFAULT = new HeaderValueParser();
    public final static HeaderValueParser BASIC = new HeaderValueParser();

    /**
     * ';' separates parameters and ',' separates elements.
     */
    private final static char[] PARAM_DELIMITERS = new char[] { ';', ',' };

    /**
     * A null set matches nothing.
     */
    private static boolean containsChar(final char ch, final char[] chs) {
        if (chs == null) {
            return false;
        }
        for (final char c2 : chs) {
            if (ch == c2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Factory hooks that a subclass can override to build other element and pair types.
     */
    protected HeaderElement newHeaderElement(final String name, final String value,
                                             final NameValuePair[] params) {
        return new BasicHeaderElement(name, value, params);
    }

    protected NameValuePair newNameValue(final String name, final String value) {
        return new BasicNameValuePair(name, value);
    }


    /**
     * Reads one name[=value] pair starting at the cursor. Example: for charset="utf-8"; q=1 at
     * position 0, '=' sits at 7, so the name is charset. The value scan stops at the ';' at 15,
     * the quotes are stripped to give utf-8, and the cursor moves to 16.
     */
    public NameValuePair parseNameValue(final CharArrayBuffer buffer,
                                        final ParserCursor cursor, final char[] delimiters) {

        Args.notNull(buffer, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");

        final int pos = cursor.getPos();
        final int indexFrom = cursor.getPos();
        final int indexTo = cursor.getUpperBound();

        int i = pos;
        boolean terminated = false;
        // Walk to the end of the input checking for name ending character(s)
        // before the value
        while (i < indexTo) {
            final char ch = buffer.charAt(i);
            if (ch == '=') {
                break;
            } else if (containsChar(ch, delimiters)) {
                // Found name ending character before '=', terminate has name
                // parsing
                terminated = true;
                break;
            }
            i++;
        }

        String name = null;
        if (i == indexTo) {
            // Not name ending characters found, so consume all the available
            // input and terminate the name
            name = buffer.substringTrimmed(indexFrom, indexTo);
            terminated = true;
        } else {
            // Name ending characters found, terminate the name
            name = buffer.substringTrimmed(indexFrom, i);
            // Move after the name ending characters and continue to parse the value
            i++;
        }

        // Ignored delimiter, stop processing this name value pairs & reset cursor position
        if (terminated) {
            // Example: for a; b, the ';' at 1 ends the name, giving name a, a null value and a
            // cursor at 2.
            cursor.updatePos(i);
            return newNameValue(name, null);
        }

        int qe = i;

        // Find the terminating(!) spot of this value
        boolean qouted = false;
        boolean escaped = false;
        while (qe < indexTo) {
            final char ch = buffer.charAt(qe);

            // Delimiters inside double quotes do not end the value. A backslash inside quotes
            // escapes the next character, so an escaped quote does not close the string.
            if (ch == '\"' && !escaped) {
                qouted = !qouted;
            }
            if (!qouted && !escaped && containsChar(ch, delimiters)) {
                terminated = true;
                break;
            }
            // escaped is true only for the single character after an unescaped backslash inside
            // quotes.
            escaped = !escaped && qouted && ch == '\\';
            qe++;
        }

        // Trim value from preceding whitespace(s)
        while (i < qe && HTTP.isWhitespace(buffer.charAt(i))) {
            i++;
        }

        int index = qe;
        // Trim value from trailing whitespace(s)
        while (index > i && HTTP.isWhitespace(buffer.charAt(index - 1))) {
            index--;
        }
        // Trim value from starting and terminating quotes (if any)
        if (index - i >= 2 && buffer.charAt(i) == '\"' && buffer.charAt(index - 1) == '\"') {
            i++;
            index--;
        }

        final String s = buffer.substring(i, index);
        // Step over the delimiter so the next read starts after it; at end of input, qe already
        // equals the upper bound.
        if (terminated) {
            qe++;
        }

        cursor.updatePos(qe);
        return newNameValue(name, s);
    }


    public HeaderElement[] parseElements(
            final CharArrayBuffer buffer, final ParserCursor cursor) {
        Args.notNull(buffer, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");

        final List<HeaderElement> elements = new ArrayList<HeaderElement>();
        while (!cursor.atEnd()) {
            final HeaderElement element = parseHeaderElement(buffer, cursor);
            // Drops empty entries, such as the blank between the commas in a, ,b, which give an
            // empty name and null parameters.
            if (!(element.getName().length() == 0 && element.getParameters() == null)) {
                elements.add(element);
            }
        }
        return elements.toArray(new HeaderElement[elements.size()]);
    }


    public HeaderElement parseHeaderElement(
            final CharArrayBuffer buffer, final ParserCursor cursor) {
        Args.notNull(buffer, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");

        final NameValuePair nvp = parseDefaultNameValue(buffer, cursor);

        NameValuePair[] params = null;
        if (!cursor.atEnd()) {
            // parseNameValue left the cursor just past the delimiter it stopped at: ',' ends this
            // element, and ';' means parameters follow.
            final char ch = buffer.charAt(cursor.getPos() - 1);
            if (ch != ',') {
                params = parseParameters(buffer, cursor);
            }
        }
        return newHeaderElement(nvp.getName(), nvp.getValue(), params);
    }

    public NameValuePair[] parseParameters(
            final CharArrayBuffer buffer, final ParserCursor cursor) {
        Args.notNull(buffer, "Char array buffer");
        Args.notNull(cursor, "Parser cursor");

        int pos = cursor.getPos();
        final int indexTo = cursor.getUpperBound();

        while (pos < indexTo) {
            final char ch = buffer.charAt(pos);
            if (!HTTP.isWhitespace(ch)) {
                break;
            }
            pos++;
        }
        cursor.updatePos(pos);

        // Input that is only whitespace yields an empty array rather than null.
        if (cursor.atEnd()) {
            return new NameValuePair[] {};
        }

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        while (!cursor.atEnd()) {

            final NameValuePair param = parseDefaultNameValue(buffer, cursor);
            params.add(param);

            // A parameter ended by ',' also ends the element, leaving the cursor at the start of
            // the next element.
            final char ch = buffer.charAt(cursor.getPos() - 1);
            if (ch == ',') {
                break;
            }
        }

        return params.toArray(new NameValuePair[params.size()]);
    }


    public NameValuePair parseDefaultNameValue(final CharArrayBuffer buffer, final ParserCursor cursor) {
        return parseNameValue(buffer, cursor, PARAM_DELIMITERS);
    }

}
