// Stand-in for the AllPlay click SDK's player manager (the SDK is not served), under the name the
// SDK's buttons import. The SDK's native library can't be had, so it finds no AllPlay speakers: the
// buttons show their normal image and the player list is empty.
package unnamed;

import com.qualcomm.qce.allplay.clicksdk.AllPlayButtonView;

import java.util.ArrayList;
import java.util.List;

public final class PlayerManager {
    private static final PlayerManager instance = new PlayerManager();

    private final List<String> players = new ArrayList<>();
    private final List<AllPlayButtonView> buttons = new ArrayList<>();

    public static PlayerManager getInstance() {
        return instance;
    }

    public synchronized boolean hasPlayers() {
        return !players.isEmpty();
    }

    public synchronized List<String> getPlayers() {
        return new ArrayList<>(players);
    }

    public synchronized void registerButton(AllPlayButtonView button) {
        if (!buttons.contains(button)) buttons.add(button);
        button.setChecked(!players.isEmpty());
    }
}
