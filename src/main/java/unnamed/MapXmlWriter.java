package unnamed;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/** Writes a map as XML: one element around one item element per entry, the key as its name attribute and the value as its text. */
public final class MapXmlWriter {
    public static void writeMap(Map<String, String> map, String containerTag, String itemTag, XmlSerializer serializer) throws IOException {
        serializer.startTag(null, containerTag);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            serializer.startTag(null, itemTag);
            serializer.attribute(null, "name", entry.getKey());
            serializer.text(entry.getValue());
            serializer.endTag(null, itemTag);
        }
        serializer.endTag(null, containerTag);
    }
}
