package unnamed;

/**
 * A message with one button; the button calls finishActivity.
 */
public class SimpleDialogFragment extends BaseDialogFragment {

    @Override
    protected void onPositiveClick() {
        finishActivity();
    }

    protected void finishActivity() {
    }
}
