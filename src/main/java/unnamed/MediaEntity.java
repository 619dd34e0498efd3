package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Pair;

import com.valreVel.providers.NGMediaStore;

import java.util.Map;

/**
 * A playable item: where it is (a local file URI, or a source and remote id), what it is (mime
 * type, size, signature) and its metadata. getItem of a domain binds it to its key and domain.
 */
public class MediaEntity {
    protected Context context;
    protected Object id;
    protected BaseMediaDomain domain;
    protected Uri uri;
    protected NGMediaStore.SourceType sourceType;
    protected String remoteId;
    protected long size;
    protected String hashedId;
    protected String contentType;
    protected MediaMetadataCompat metadata;

    protected MediaEntity() {
    }

    public MediaEntity(Context context, Uri uri, NGMediaStore.SourceType sourceType, String remoteId, long size, String signature, String mimeType, MediaMetadataCompat metadata) {
        this.context = context;
        this.uri = uri;
        this.sourceType = sourceType;
        this.remoteId = remoteId;
        this.size = size;
        this.hashedId = signature;
        this.contentType = mimeType;
        this.metadata = metadata;
    }

    /** An item found as a file or URI, outside any source. */
    public MediaEntity(Uri uri, long size, String hash, String mimeType, MediaMetadataCompat metadata) {
        this(null, uri, NGMediaStore.SourceType.Local, null, size, hash, mimeType, metadata);
    }

    public void attach(Object id, BaseMediaDomain domain) {
        this.id = id;
        this.domain = domain;
    }

    public Object getId() {
        return id;
    }

    public MediaMetadataCompat getMetadata() {
        return metadata;
    }

    /** The local copy when there is one, else the remote location. */
    public Pair<Uri, Map<String, String>> getUri() {
        Pair<Uri, Map<String, String>> local = getLocalUri();
        return local != null ? local : getRemoteUri();
    }

    public Pair<Uri, Map<String, String>> getLocalUri() {
        return uri != null ? new Pair<Uri, Map<String, String>>(uri, null) : null;
    }

    /** A web item's remote id is its URL; other sources resolve theirs in their own entities. */
    public Pair<Uri, Map<String, String>> getRemoteUri() {
        if (sourceType == NGMediaStore.SourceType.Web && remoteId != null) {
            return new Pair<Uri, Map<String, String>>(Uri.parse(remoteId), null);
        }
        return null;
    }
}
