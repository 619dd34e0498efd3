package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;

import java.io.Serializable;

/**
 * The settings screen's dialog: the same dialog under the builder names title, message, positiveButton,
 * ..., with arguments the subclass reads back, and number pickers set up in its layout.
 */
public class AppDialogFragment extends BaseDialogFragment {

    /** Dialog options as bits. */
    public static final class DialogFlags implements Serializable {
        public final int value;

        private DialogFlags(int value) {
            this.value = value;
        }

        public static DialogFlags of(int value) {
            return new DialogFlags(value);
        }
    }

    public AppDialogFragment title(int resId) {
        setTitleRes(resId);
        return this;
    }

    public AppDialogFragment titleText(String title) {
        setTitle(title);
        return this;
    }

    public AppDialogFragment message(int resId) {
        setMessageRes(resId);
        return this;
    }

    public AppDialogFragment messageText(String message) {
        setMessage(message);
        return this;
    }

    public AppDialogFragment positiveButton(int resId) {
        setPositiveButtonRes(resId);
        return this;
    }

    public AppDialogFragment negativeButton(int resId) {
        setNegativeButtonRes(resId);
        return this;
    }

    public AppDialogFragment layout(int resId) {
        setLayoutResId(resId);
        return this;
    }

    public AppDialogFragment theme(int resId) {
        setThemeResId(resId);
        return this;
    }

    public AppDialogFragment flags(DialogFlags flags) {
        getArguments().putSerializable("Flags", flags);
        return this;
    }

    public AppDialogFragment putArgument(String key, Serializable value) {
        putExtra(key, value);
        return this;
    }

    public Serializable getArgument(String key) {
        return getExtra(key);
    }

    @Override
    protected void onContentViewCreated(Dialog dialog, View contentView) {
        configureNumberPickers(dialog, contentView);
    }

    protected void configureNumberPickers(Dialog dialog, View contentView) {
    }

    /**
     * The value of the dialog's number picker with that id; null when the dialog has none.
     */
    protected Integer getNumberPickerValue(int id) {
        Dialog dialog = getDialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        return view instanceof NumberPicker ? ((NumberPicker) view).getValue() : null;
    }
}
