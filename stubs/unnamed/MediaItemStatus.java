// Stand-in for the support library's MediaItemStatus (mediarouter-v7 is not served), under the name
// the player imports: a remote item's state and position, as RemotePlaybackClient reports it from the route's controller.
package unnamed;

public final class MediaItemStatus {
    private final int state;
    private final long position;

    public MediaItemStatus(int state, long position) {
        this.state = state;
        this.position = position;
    }

    public int getPlaybackState() {
        return state;
    }

    public long getContentPosition() {
        return position;
    }
}
