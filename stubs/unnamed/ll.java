// Stand-in for the support library's MediaSessionStatus (mediarouter-v7 is not served), under the name
// the player imports: a remote session's state.
package unnamed;

public final class ll {
    private final int state;

    public ll(int state) {
        this.state = state;
    }

    public int b() {
        return state;
    }
}
