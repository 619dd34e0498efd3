package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A dialog with a message and up to three buttons, kept across rotation in its arguments. Subclasses
 * hear the positive and negative buttons; the neutral one only closes the dialog.
 */
public class BaseDialogFragment extends DialogFragment {
    private Bundle args() {
        if (getArguments() == null) setArguments(new Bundle());
        return getArguments();
    }

    public BaseDialogFragment setMessage(String message) {
        args().putString("message", message);
        return this;
    }

    public BaseDialogFragment setPositiveText(int resId) {
        args().putInt("positive", resId);
        return this;
    }

    public BaseDialogFragment setNegativeText(int resId) {
        args().putInt("negative", resId);
        return this;
    }

    public BaseDialogFragment setNeutralText(int resId) {
        args().putInt("neutral", resId);
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = args();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(args.getString("message"));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) onPositiveClick();
                else if (which == DialogInterface.BUTTON_NEGATIVE) onNegativeClick();
            }
        };
        if (args.getInt("positive") != 0) builder.setPositiveButton(args.getInt("positive"), listener);
        if (args.getInt("negative") != 0) builder.setNegativeButton(args.getInt("negative"), listener);
        if (args.getInt("neutral") != 0) builder.setNeutralButton(args.getInt("neutral"), listener);
        return builder.create();
    }

    protected void onPositiveClick() {
    }

    protected void onNegativeClick() {
    }
}
