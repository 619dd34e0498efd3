package com.valreVel.providers;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Removes every media row that belongs to one source.
 */
class NGMediaProvider$15
        extends NGMediaProvider.DatabaseTask
{
    final long sourceId;
    final ArrayList sourcePaths;
    final NGMediaProvider this$0;

    NGMediaProvider$15(NGMediaProvider provider, String name, long id, ArrayList paths)
    {
        provider.super(name);
        this$0 = provider;
        sourceId = id;
        sourcePaths = paths;
    }

    @Override
    public void execute(SQLiteDatabase database)
    {
        int deleted = database.delete("Media", "SourceId=?", new String[] { String.valueOf(sourceId) });
        // The handler message and the path follow-up run only when rows were actually removed. A
        // source with no media produces no notifications.
        if (deleted > 0)
        {
            NGMediaProvider.logger.debug("removed " + deleted + " local media items");
            this$0.handler.sendEmptyMessage(4);
            NGMediaProvider.access$4200(this$0, sourcePaths);
        }
    }
}
