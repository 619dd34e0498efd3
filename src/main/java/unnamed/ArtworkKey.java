/*
 * Holds an immutable kind and id pair and parcels it as the kind's ordinal followed by the id.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** Names whose artwork: a media row, album, artist or collection, by its id. Sent in intents. */
public class ArtworkKey implements Parcelable {
    public enum ArtworkKind { ALBUM, ARTIST, COLLECTION, MEDIA }

    private final ArtworkKind kind;
    private final long id;

    public ArtworkKey(ArtworkKind kind, long id) {
        this.kind = kind;
        this.id = id;
    }

    public ArtworkKind getKind() {
        return kind;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        // For example, kind ALBUM with id 42 gives "ALBUM:42".
        return kind + ":" + id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal ties the parcel to the enum's order, so reordering ArtworkKind changes what
        // a parcel decodes to.
        dest.writeInt(kind.ordinal());
        dest.writeLong(id);
    }

    public static final Creator<ArtworkKey> CREATOR = new Creator<ArtworkKey>() {
        @Override
        public ArtworkKey createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so readInt runs before readLong,
            // matching the order in which writeToParcel wrote them.
            return new ArtworkKey(ArtworkKind.values()[in.readInt()], in.readLong());
        }

        @Override
        public ArtworkKey[] newArray(int size) {
            return new ArtworkKey[size];
        }
    };
}
