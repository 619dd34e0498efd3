// Stand-in for the support library's MediaItemStatus (mediarouter-v7 is not served), under the name
// the player imports: a remote item's state and position, as RemotePlaybackClient reports it from the route's controller.
package unnamed;

public final class kz {
    private final int state;
    private final long position;

    public kz(int state, long position) {
        this.state = state;
        this.position = position;
    }

    public int b() {
        return state;
    }

    public long c() {
        return position;
    }
}
