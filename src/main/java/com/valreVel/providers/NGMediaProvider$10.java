package com.valreVel.providers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.PathInfo;

/**
 * Task that moves media rows to new file paths. The map is keyed by Long media id and holds the
 * new absolute path as a String.
 */
class NGMediaProvider$10
        extends NGMediaProvider.DatabaseTask
{
    final HashMap pathsByMediaId;
    final NGMediaProvider this$0;

    NGMediaProvider$10(NGMediaProvider provider, String name, HashMap paths)
    {
        provider.super(name);
        this$0 = provider;
        pathsByMediaId = paths;
    }

    @Override
    public void execute(SQLiteDatabase database)
    {
        Iterator iterator = pathsByMediaId.keySet().iterator();
        while (iterator.hasNext())
        {
            Long mediaId = (Long)iterator.next();
            String newPath = (String)pathsByMediaId.get(mediaId);
            // Folder lookups use the parent directory relative to external storage, not the
            // absolute path of the file.
            String folderPath = PathInfo.getPathRelativeToExternal(this$0.getContext(), new File(newPath).getParent());
            ContentValues values = new ContentValues(1);
            values.put("LocalPath", newPath);
            long folderId = NGMediaProvider.access$4400(this$0, database, folderPath);
            // A result of -1 leaves the row's existing FolderId in place, and only LocalPath
            // changes.
            if (folderId != -1L) {
                values.put("FolderId", Long.valueOf(folderId));
            }
            // Exactly one row is expected per id. Zero means the media id no longer exists.
            if (database.update("Media", values, "_id=?", new String[] { String.valueOf(mediaId) }) != 1) {
                NGMediaProvider.logger.error("error updating newPath for mediaId=" + mediaId);
            }
        }
    }
}
