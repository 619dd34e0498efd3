// Stand-in for ExoPlayer 2.8's DefaultRenderersFactory, which is not served: it renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
