package com.valreVel.providers;

import android.database.sqlite.SQLiteDatabase;

/**
 * Deletes "Folders" rows that match the given clause. A null clause deletes every row.
 */
class NGMediaProvider$11
        extends NGMediaProvider.DatabaseTask
{
    final String whereClause;
    final NGMediaProvider this$0;

    NGMediaProvider$11(NGMediaProvider provider, String name, String where)
    {
        provider.super(name);
        this$0 = provider;
        whereClause = where;
    }

    @Override
    public void execute(SQLiteDatabase database)
    {
        long deleted = database.delete("Folders", whereClause, null);
        // Cached folder ids may refer to rows just deleted, so the whole cache is dropped instead
        // of pruning single entries.
        synchronized (this$0.folderIdCache)
        {
            this$0.folderIdCache.clear();
        }
    }
}
