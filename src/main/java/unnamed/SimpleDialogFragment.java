package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/** A message with one button; the button calls finishActivity, which subclasses give. */
public class SimpleDialogFragment extends DialogFragment {
    public SimpleDialogFragment setMessage(String message) {
        args().putString("message", message);
        return this;
    }

    public SimpleDialogFragment setPositiveButton(int resId) {
        args().putInt("positive", resId);
        return this;
    }

    private Bundle args() {
        if (getArguments() == null) setArguments(new Bundle());
        return getArguments();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(args().getString("message"))
                .setPositiveButton(args().getInt("positive", android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishActivity();
                    }
                }).create();
    }

    protected void finishActivity() {
    }
}
