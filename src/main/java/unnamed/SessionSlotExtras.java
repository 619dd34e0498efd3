package unnamed;

import android.os.Bundle;

/**
 * Session extras that ask car and wearable media UIs to keep the queue, previous and next slots for
 * those buttons even while one of them is unavailable.
 */
public final class SessionSlotExtras {
    private SessionSlotExtras() {
    }

    public static void apply(Bundle extras, boolean reserveQueue, boolean reservePrevious, boolean reserveNext) {
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE", reserveQueue);
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", reservePrevious);
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", reserveNext);
        extras.putBoolean("android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_PREVIOUS", reservePrevious);
        extras.putBoolean("android.support.wearable.media.extra.RESERVE_SLOT_SKIP_TO_NEXT", reserveNext);
    }
}
