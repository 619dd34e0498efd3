/*
 * Keeps every setting of an alert dialog in the fragment's argument bundle and builds the dialog
 * from that bundle in onCreateDialog, so a dialog the system recreates comes back the same. The
 * chained setters only write keys; nothing is read until onCreateDialog, which applies the theme,
 * title, message, content layout, multi-choice list and buttons, then ties an optional validator
 * to the positive button once the dialog shows. Button clicks go through one listener to a chain
 * of overridable hooks, and getInputText and getCheckedItems read the results back.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.Serializable;

/**
 * An alert dialog set up through its arguments, so it survives recreation: title, message, up to three
 * buttons, an optional content layout with a text input (and a validator that enables the positive
 * button), a multi-choice list, and extras for the subclass. The screens name its setters and hooks
 * in several ways (setTitleRes/setTitle, setPositiveButtonRes/setPositiveText/setPositiveButtonText/
 * setPositiveButton, onPositiveClick/onPositiveButtonClick/onConfirm, ...); they are the same members.
 */
public class BaseDialogFragment extends DialogFragment {

    /** Tells whether an input is acceptable. */
    public interface Validator extends Serializable {
        boolean isValid(String text);
    }

    /**
     * Trims surrounding whitespace before matching the platform's web URL pattern; null is
     * rejected.
     */
    public static final Validator URL_VALIDATOR = new Validator() {
        @Override
        public boolean isValid(String text) {
            return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
        }
    };

    /**
     * The first EditText in the inflated content layout, set by onCreateDialog; it stays null
     * without a layout or when the layout has none.
     */
    private EditText input;

    public BaseDialogFragment() {
        // An empty bundle from the start lets every setter write into getArguments() without a
        // null check.
        setArguments(new Bundle());
    }

    /**
     * Every setter funnels here and returns this for chaining; a value takes effect only when
     * onCreateDialog next runs.
     */
    private BaseDialogFragment put(String key, Serializable value) {
        getArguments().putSerializable(key, value);
        return this;
    }

    public BaseDialogFragment setTitleRes(int resId) {
        return put("TitleRes", resId);
    }

    public BaseDialogFragment setTitle(int resId) {
        return setTitleRes(resId);
    }

    public BaseDialogFragment setTitle(String title) {
        return put("Title", title);
    }

    public BaseDialogFragment setMessageRes(int resId) {
        return put("MessageRes", resId);
    }

    public BaseDialogFragment setMessage(int resId) {
        return setMessageRes(resId);
    }

    public BaseDialogFragment setMessage(String message) {
        return put("Message", message);
    }

    public BaseDialogFragment setPositiveButtonRes(int resId) {
        return put("PositiveRes", resId);
    }

    public BaseDialogFragment setPositiveText(int resId) {
        return setPositiveButtonRes(resId);
    }

    public BaseDialogFragment setPositiveButtonText(int resId) {
        return setPositiveButtonRes(resId);
    }

    public BaseDialogFragment setPositiveButton(int resId) {
        return setPositiveButtonRes(resId);
    }

    public BaseDialogFragment setNegativeButtonRes(int resId) {
        return put("NegativeRes", resId);
    }

    public BaseDialogFragment setNegativeText(int resId) {
        return setNegativeButtonRes(resId);
    }

    public BaseDialogFragment setNegativeButton(int resId) {
        return setNegativeButtonRes(resId);
    }

    public BaseDialogFragment setNeutralText(int resId) {
        return put("NeutralRes", resId);
    }

    public BaseDialogFragment setLayoutResId(int resId) {
        return put("LayoutRes", resId);
    }

    public BaseDialogFragment setThemeResId(int resId) {
        return put("ThemeRes", resId);
    }

    public BaseDialogFragment setInputText(String text) {
        return put("InputText", text);
    }

    public BaseDialogFragment setValidator(Validator validator) {
        return put("Validator", validator);
    }

    /**
     * Extras get the "Extra:" prefix, so putExtra("Title", x) lands under "Extra:Title" and cannot
     * overwrite the dialog's own title.
     */
    public BaseDialogFragment putExtra(String key, Serializable value) {
        return put("Extra:" + key, value);
    }

    public Serializable getExtra(String key) {
        return getArguments().getSerializable("Extra:" + key);
    }

    /**
     * The list is shown only when items is not null; checked gives each row's initial state by
     * index and is the array the click listener later updates.
     */
    public BaseDialogFragment setMultiChoiceItems(String[] items, boolean[] checked) {
        getArguments().putStringArray("Items", items);
        getArguments().putBooleanArray("Checked", checked);
        return this;
    }

    /** The multi-choice list's checks as the user left them. */
    public boolean[] getCheckedItems() {
        return getArguments().getBooleanArray("Checked");
    }

    /** The text input's content, or the initial text when the dialog has no input. */
    public String getInputText() {
        // Prefers the live EditText so edits made in the dialog are returned; before the dialog is
        // built, or with no input, it falls back to the initial text, which may be null.
        return input != null ? input.getText().toString() : getArguments().getString("InputText");
    }

    private int getInt(String key) {
        // A missing key gives null, and anything that is not an Integer counts as unset; both
        // yield 0, which every check in onCreateDialog treats as absent, and a 0 theme keeps the
        // builder's default.
        Serializable value = getArguments().getSerializable(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /** Called with the content view inflated from the layout, before the dialog shows. */
    protected void onContentViewCreated(Dialog dialog, View contentView) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = getInt("ThemeRes") != 0
                ? new AlertDialog.Builder(getActivity(), getInt("ThemeRes")) : new AlertDialog.Builder(getActivity());
        // A title resource wins over a title string: with both set, only the resource is used;
        // with neither, the dialog has no title. The message follows the same rule.
        if (getInt("TitleRes") != 0) builder.setTitle(getInt("TitleRes"));
        else if (args.getString("Title") != null) builder.setTitle(args.getString("Title"));
        if (getInt("MessageRes") != 0) builder.setMessage(getInt("MessageRes"));
        else if (args.getString("Message") != null) builder.setMessage(args.getString("Message"));
        View contentView = null;
        if (getInt("LayoutRes") != 0) {
            contentView = LayoutInflater.from(getActivity()).inflate(getInt("LayoutRes"), null);
            input = findInput(contentView);
            // The initial text is written only on first creation, so on recreation it is not put
            // back over the input's current content.
            if (input != null && savedInstanceState == null && args.getString("InputText") != null) {
                input.setText(args.getString("InputText"));
            }
            builder.setView(contentView);
        }
        String[] items = args.getStringArray("Items");
        if (items != null) {
            // The listener writes each toggle into this same array, read from the arguments, so
            // getCheckedItems reports the rows as the user left them.
            final boolean[] checked = args.getBooleanArray("Checked");
            builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                }
            });
        }
        // One listener serves all three buttons; anything other than positive or negative is
        // treated as the neutral button.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) onPositiveClick();
                else if (which == DialogInterface.BUTTON_NEGATIVE) onNegativeClick();
                else onNeutralClick();
            }
        };
        // A button is added only when its label resource was set.
        if (getInt("PositiveRes") != 0) builder.setPositiveButton(getInt("PositiveRes"), listener);
        if (getInt("NegativeRes") != 0) builder.setNegativeButton(getInt("NegativeRes"), listener);
        if (getInt("NeutralRes") != 0) builder.setNeutralButton(getInt("NeutralRes"), listener);
        final AlertDialog dialog = builder.create();
        if (contentView != null) {
            // Runs after create() but before the dialog shows, so a subclass can reach views in
            // the content layout; it is skipped when no layout was set.
            onContentViewCreated(dialog, contentView);
        }
        final Validator validator = (Validator) args.getSerializable("Validator");
        // A validator is ignored when the layout holds no EditText to watch.
        if (validator != null && input != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    // The button is looked up in the show listener because an AlertDialog's
                    // buttons are only available once it is shown.
                    final Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    // Checked at once for the initial text, so an empty input under URL_VALIDATOR
                    // starts disabled, then again after every edit.
                    positive.setEnabled(validator.isValid(input.getText().toString()));
                    input.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        public void afterTextChanged(Editable s) {
                            positive.setEnabled(validator.isValid(s.toString()));
                        }
                    });
                }
            });
        }
        return dialog;
    }

    private static EditText findInput(View view) {
        // Depth-first in child order: the view itself if it is an EditText, else the first
        // EditText among its descendants, or null.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findInput(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Positive clicks pass down onPositiveClick, onPositiveButtonClick, onConfirm; overriding an
     * earlier hook without calling super keeps the later ones from running.
     */
    protected void onPositiveClick() {
        onPositiveButtonClick();
    }

    protected void onPositiveButtonClick() {
        onConfirm();
    }

    protected void onConfirm() {
    }

    /**
     * Negative clicks pass on to onCancel(), which does nothing by default.
     */
    protected void onNegativeClick() {
        onCancel();
    }

    protected void onCancel() {
    }

    protected void onNeutralClick() {
    }
}
