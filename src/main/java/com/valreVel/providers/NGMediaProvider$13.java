package com.valreVel.providers;

import android.database.sqlite.SQLiteDatabase;

/**
 * Deletes matching "Albums" rows, then reloads the album lookups from the database and notifies
 * the albums URI.
 */
class NGMediaProvider$13
        extends NGMediaProvider.DatabaseTask
{
    final String whereClause;
    final NGMediaProvider this$0;

    NGMediaProvider$13(NGMediaProvider provider, String name, String where)
    {
        provider.super(name);
        this$0 = provider;
        whereClause = where;
    }

    @Override
    public void execute(SQLiteDatabase database)
    {
        long deleted = database.delete("Albums", whereClause, null);
        NGMediaProvider.logger.debug("deleted " + deleted + " album records");
        // The lookups are rebuilt from the table after the delete, so they match what is left.
        synchronized (this$0.albumKeys)
        {
            this$0.albumKeys = NGMediaProvider.access$3200(this$0, database);
            this$0.albumIds = NGMediaProvider.access$3300(this$0, database, "Albums");
        }
        NGMediaProvider.access$3800(this$0, NGMediaStore.AlbumColumns.CONTENT_URI);
    }
}
