package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.util.Log;
import android.util.Pair;

import com.dropbox.core.v2.DbxClientV2;
import com.valreVel.providers.NGMediaStore;

import java.util.Map;

/**
 * A playable item: where it is (a local file URI, or a source and remote id), what it is (mime
 * type, size, signature) and its metadata. getItem of a domain binds it to its key and domain;
 * the play state (rating, play count, position, speed, duration) is kept by that domain.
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

    /**
     * A web item's remote id is its URL. A cloud item's stream link is fetched with its account's
     * token (a blocking call); null when the account is gone or the link can't be had.
     */
    public Pair<Uri, Map<String, String>> getRemoteUri() {
        if (remoteId == null) {
            return null;
        }
        switch (sourceType) {
            case Web:
                return new Pair<Uri, Map<String, String>>(Uri.parse(remoteId), null);
            case Dropbox: {
                DbxClientV2 account = AppSettings.getDropboxAccount(context);
                try {
                    return account != null ? new Pair<Uri, Map<String, String>>(Uri.parse(account.files().getTemporaryLink(remoteId).getLink()), null) : null;
                } catch (Exception e) {
                    Log.e("MediaEntity", "error getting Dropbox link", e);
                    return null;
                }
            }
            case OneDrive: {
                OneDriveClient account = AppSettings.getOneDriveAccount(context);
                Uri link = account != null ? account.getItemContentUri(remoteId) : null;
                return link != null ? new Pair<Uri, Map<String, String>>(link, null) : null;
            }
            case GoogleDrive: {
                GoogleDriveClient account = AppSettings.getGoogleDriveAccount(context);
                return account != null ? account.getDownloadUri(remoteId) : null;
            }
            default:
                return null;
        }
    }

    /** The path of the local file, or null when the item is not a file on the device. */
    public String getFilePath() {
        return uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    public String getMimeType() {
        return contentType;
    }

    public long getSize() {
        return size;
    }

    /** In milliseconds, 0 when unknown. */
    public long getDuration() {
        return metadata != null ? metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) : 0L;
    }

    public boolean setDuration(long duration) {
        return domain != null && domain.setDuration(id, duration);
    }

    /** Once the domain keeps the rating, the item's metadata carries it too. */
    public boolean setRating(RatingCompat rating) {
        if (domain == null || !domain.setRating(id, rating)) return false;
        metadata = (metadata != null ? new MediaMetadataCompat.Builder(metadata) : new MediaMetadataCompat.Builder()).putRating(MediaMetadataCompat.METADATA_KEY_USER_RATING, rating).build();
        return true;
    }

    public boolean incrementPlayCount() {
        return domain != null && domain.incrementPlayCount(id);
    }

    /** The last saved play position, or -1. */
    public long getPosition() {
        return domain != null ? domain.getLastPlayPosition(id) : -1L;
    }

    public boolean setPosition(long position) {
        return domain != null && domain.setLastPlayPosition(id, position);
    }

    public float getSpeed() {
        return domain != null ? domain.getSpeed(id) : 1.0f;
    }

    public boolean setSpeed(float speed) {
        return domain != null && domain.setSpeed(id, speed);
    }
}
