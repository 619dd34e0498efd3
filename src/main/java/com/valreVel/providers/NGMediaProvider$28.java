package com.valreVel.providers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Clears RemoteId on every "Collections" row. The null where clause applies the update to the
 * whole table, which unlinks every playlist from its remote counterpart.
 */
class NGMediaProvider$28
        extends NGMediaProvider.DatabaseTask
{
    final NGMediaProvider this$0;

    NGMediaProvider$28(NGMediaProvider provider, String name)
    {
        provider.super(name);
        this$0 = provider;
    }

    @Override
    public void execute(SQLiteDatabase database)
    {
        ContentValues values = new ContentValues(1);
        values.putNull("RemoteId");
        database.update("Collections", values, null, null);
    }
}
