// Stand-in for the AllPlay click SDK's player list (the SDK is not served): a dialog listing the
// AllPlay speakers that PlayerManager knows, which here are none.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

public final class PlayerListDialog {
    private final AlertDialog dialog;

    private PlayerListDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static PlayerListDialog create(Context context) {
        List<String> players = PlayerManager.getInstance().getPlayers();
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("AllPlay");
        if (players.isEmpty()) builder.setMessage("No AllPlay speakers found");
        else builder.setItems(players.toArray(new String[0]), null);
        return new PlayerListDialog(builder.create());
    }

    public void open() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
