package com.valreVel.providers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import unnamed.CollectionUtils2;
import unnamed.CloudFolder;

/**
 * Links an existing local playlist row (by its _id) to a cloud folder by copying the folder's
 * remote id, name and dates into it.
 */
class NGMediaProvider$24
        extends NGMediaProvider.DatabaseTask
{
    final String remoteId;
    final CloudFolder folder;
    final long playlistId;
    final NGMediaProvider this$0;

    NGMediaProvider$24(NGMediaProvider provider, String name, String id, CloudFolder cloudFolder, long localId)
    {
        provider.super(name);
        this$0 = provider;
        remoteId = id;
        folder = cloudFolder;
        playlistId = localId;
    }

    @Override
    public void execute(SQLiteDatabase database)
    {
        ContentValues values = new ContentValues();
        values.put("RemoteId", remoteId);
        values.put("Name", folder.name);
        // SortName is set to the raw folder name, so sorting uses the name as given.
        values.put("SortName", folder.name);
        values.put("DateAdded", CollectionUtils2.toDateValue(folder.dateCreated.longValue()));
        values.put("DateModified", CollectionUtils2.toDateValue(folder.dateModified.longValue()));
        // Zero rows means the local playlist id is gone, and that is only logged.
        if (database.update("Collections", values, "_id=?", new String[] { String.valueOf(playlistId) }) == 0) {
            NGMediaProvider.logger.error("error linking local playlist: " + folder.name);
        }
    }
}
