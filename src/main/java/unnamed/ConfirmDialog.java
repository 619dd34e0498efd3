package unnamed;

/**
 * A dialog that asks to confirm: the positive button calls onConfirm, the negative one onCancel.
 */
public class ConfirmDialog extends BaseDialogFragment {
}
