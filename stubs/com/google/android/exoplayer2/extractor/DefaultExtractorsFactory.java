// Stand-in for ExoPlayer 2.8's DefaultExtractorsFactory, which is not served: it keeps the MP3 flags
// the app sets; the stand-in player extracts nothing.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
    private int mp3Flags;

    public synchronized DefaultExtractorsFactory setMp3ExtractorFlags(int flags) {
        mp3Flags = flags;
        return this;
    }
}
