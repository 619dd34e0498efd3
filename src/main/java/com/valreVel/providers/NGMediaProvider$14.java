package com.valreVel.providers;

import android.database.sqlite.SQLiteDatabase;

/**
 * Deletes from up to three tables. Each clause is independent.
 */
class NGMediaProvider$14
        extends NGMediaProvider.DatabaseTask
{
    final String whereArtists;
    final String whereGenres;
    final String whereComposers;
    final NGMediaProvider this$0;

    /**
     * A null clause means "skip this table", not "delete all rows".
     */
    NGMediaProvider$14(NGMediaProvider provider, String name, String artistsWhere, String genresWhere, String composersWhere)
    {
        provider.super(name);
        this$0 = provider;
        whereArtists = artistsWhere;
        whereGenres = genresWhere;
        whereComposers = composersWhere;
    }

    @Override
    public void execute(SQLiteDatabase database)
    {
        long deleted;
        // Each block reloads its own id lookup and notifies only its own content URI, so tables
        // that are skipped are left untouched and are not notified.
        if (whereArtists != null)
        {
            deleted = database.delete("Artists", whereArtists, null);
            NGMediaProvider.logger.debug("deleted " + deleted + " artist records");
            synchronized (this$0.artistIds)
            {
                this$0.artistIds = NGMediaProvider.access$3300(this$0, database, "Artists");
            }
            NGMediaProvider.access$3800(this$0, NGMediaStore.ArtistColumns.CONTENT_URI);
        }
        if (whereGenres != null)
        {
            deleted = database.delete("Genres", whereGenres, null);
            NGMediaProvider.logger.debug("deleted " + deleted + " genre records");
            synchronized (this$0.genreIds)
            {
                this$0.genreIds = NGMediaProvider.access$3300(this$0, database, "Genres");
            }
            NGMediaProvider.access$3800(this$0, NGMediaStore.GenreColumns.CONTENT_URI);
        }
        if (whereComposers != null)
        {
            deleted = database.delete("Composers", whereComposers, null);
            NGMediaProvider.logger.debug("deleted " + deleted + " composer records");
            synchronized (this$0.composerIds)
            {
                this$0.composerIds = NGMediaProvider.access$3300(this$0, database, "Composers");
            }
            NGMediaProvider.access$3800(this$0, NGMediaStore.ComposerColumns.CONTENT_URI);
        }
    }
}
