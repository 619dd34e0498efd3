package unnamed;

/** A list row that shows when ItemTouchCallback picks it up for a drag and when it is let go. */
public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
