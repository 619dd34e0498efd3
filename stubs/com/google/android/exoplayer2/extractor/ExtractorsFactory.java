// Stand-in for ExoPlayer 2.8's ExtractorsFactory, which is not served.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
