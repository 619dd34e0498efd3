/*
 * Holds one page of a remote file listing together with a map from each folder id to its (title,
 * parent id) pair. Paths are rebuilt by walking that map upward from an item until an id has no
 * entry. Subclasses can pass a root folder name that is cut from the front of the resulting paths.
 */
package unnamed;

import android.util.Pair;

import java.util.HashMap;
import java.util.List;

public class FileTree<T, Z>
{
    public HashMap<String,Pair<String,String>> parentLinks = null;
    public List<T> items = null;
    public List<String> trashedIds = null;
    public Z largestChangeId = null;
    public String nextLink = null;

    /**
     * Walks from origId toward the root, prepending each title, so links {a:("b",p), p:("root",q)}
     * give "/root/b" for a. With defaultRoot "root" this becomes "/b", and a bare "/root" becomes
     * "/". If origId itself has no entry, the result is null rather than an empty path.
     */
    public static String buildPath(HashMap<String,Pair<String,String>> parentLinks, String origId, String defaultRoot)
    {
        String itemId = origId;
        String fullPath = "";

        while (true) {
            Pair<String,String> entry = parentLinks.get(itemId);
            if (entry == null)
                break;
            fullPath = "/" + entry.first + fullPath;
            itemId = entry.second;
        }

        if (fullPath.length() == 0)
            return null;

        if (defaultRoot != null && (fullPath.equals("/" + defaultRoot) || fullPath.startsWith("/" + defaultRoot + "/"))) {
            // we'd like to leave out the default root and leave only the subdirectory path
            fullPath = fullPath.substring(defaultRoot.length() + 1);
            if (fullPath.length() == 0)
                fullPath = "/";
        }

        return fullPath;
    }

    public String getPath(final String itemId)
    {
        return resolvePath(itemId, null);
    }

    protected String resolvePath(final String itemId, final String rootFolder)
    {
        return buildPath(parentLinks, itemId, rootFolder);
    }

    public boolean hasNextLink()
    {
        return nextLink != null;
    }
}
