package com.zendesk.sdk.storage;

import android.content.Context;

import com.google.gson.Gson;

/** The end user's votes on Help Center articles. */
public class ArticleVoteStorage extends PreferencesStorage {

    ArticleVoteStorage(Context context, Gson gson) {
        super(context, gson, "zendesk-votes");
    }
}
