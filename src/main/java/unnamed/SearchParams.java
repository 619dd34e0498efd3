/*
 * Parses a media session search into flags and fields that a search handler can match against. An
 * empty query means play anything (isAny). Otherwise EXTRA_MEDIA_FOCUS selects one of the genre,
 * artist, album or song foci and copies the extras that focus uses. Any other focus, or none at
 * all, marks the search as unstructured.
 */
package unnamed;

import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * A voice or text search from a media session client: the query and, when the client says what it
 * names, the focus (artist, album, genre or song) with its fields.
 */
public class SearchParams {
    public final String query;
    public boolean isAny;
    public boolean isUnstructured;
    public boolean isGenreFocus;
    public boolean isArtistFocus;
    public boolean isAlbumFocus;
    public boolean isSongFocus;
    public String genre;
    public String artist;
    public String album;
    public String song;

    public SearchParams(String query, Bundle extras) {
        this.query = query;
        // For a null or empty query, only isAny is set and no extras are read, so every other flag
        // stays false and every field stays null.
        if (TextUtils.isEmpty(query)) {
            isAny = true;
            return;
        }
        String focus = extras == null ? null : extras.getString(MediaStore.EXTRA_MEDIA_FOCUS);
        if (MediaStore.Audio.Genres.ENTRY_CONTENT_TYPE.equals(focus)) {
            isGenreFocus = true;
            genre = extras.getString(MediaStore.EXTRA_MEDIA_GENRE);
            // A genre focus without a genre extra falls back to the query. For example, query
            // "jazz" with no EXTRA_MEDIA_GENRE gives genre "jazz".
            if (TextUtils.isEmpty(genre)) genre = query;
        } else if (MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE.equals(focus)) {
            isArtistFocus = true;
            // Unlike genre, the artist, album and song fields have no fallback, so they can be
            // null even when their focus flag is set.
            artist = extras.getString(MediaStore.EXTRA_MEDIA_ARTIST);
        } else if (MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE.equals(focus)) {
            isAlbumFocus = true;
            album = extras.getString(MediaStore.EXTRA_MEDIA_ALBUM);
            artist = extras.getString(MediaStore.EXTRA_MEDIA_ARTIST);
        } else if (MediaStore.Audio.Media.ENTRY_CONTENT_TYPE.equals(focus)) {
            isSongFocus = true;
            song = extras.getString(MediaStore.EXTRA_MEDIA_TITLE);
            album = extras.getString(MediaStore.EXTRA_MEDIA_ALBUM);
            artist = extras.getString(MediaStore.EXTRA_MEDIA_ARTIST);
        } else {
            isUnstructured = true;
        }
    }

    @Override
    public String toString() {
        return "query=" + query + " isAny=" + isAny + " isUnstructured=" + isUnstructured + " genre=" + genre
                + " artist=" + artist + " album=" + album + " song=" + song;
    }
}
