// Stand-in for ExoPlayer 2.8's C (constants), which is not served: only what the app reads.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
