// Stand-in for the support library's MediaSessionStatus (mediarouter-v7 is not served), under the name
// the player imports: a remote session's state.
package unnamed;

public final class MediaSessionStatus {
    private final int state;

    public MediaSessionStatus(int state) {
        this.state = state;
    }

    public int getSessionState() {
        return state;
    }
}
