/*
 * Captures a ConstraintBase's offset, extent and the link state of each of its anchor items, so
 * the state can later be refreshed from a target or written back onto one. Entries are created
 * once from the item list at construction; readFrom and writeTo look each item up by kind on the
 * given target.
 */
package unnamed;

import java.util.ArrayList;

public class StateSnapshot {
    private int offsetX;
    private int offsetY;
    private int extentX;
    private int extentY;
    private ArrayList<StateEntry> entries = new ArrayList<StateEntry>();

    public StateSnapshot(ConstraintBase target){
        offsetX = target.getOffsetX();
        offsetY = target.getOffsetY();
        extentX = target.getExtentX();
        extentY = target.getExtentY();

        ArrayList<Anchor> items = target.getItems();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            entries.add(new StateEntry(items.get(i)));
        }
    }

    public void readFrom(ConstraintBase target) {
        offsetX = target.getOffsetX();
        offsetY = target.getOffsetY();
        extentX = target.getExtentX();
        extentY = target.getExtentY();

        // Only entries captured at construction are refreshed, so items added to the target later
        // get no entry.
        int count = entries.size();
        for(int i=0;i<count;i++) {
            entries.get(i).readFrom(target);
        }
    }

    public void writeTo(ConstraintBase target) {
        target.setOffsetX(offsetX);
        target.setOffsetY(offsetY);
        target.setExtentX(extentX);
        target.setExtentY(extentY);

        int count = entries.size();
        for (int i = 0; i < count; i++) {
            entries.get(i).writeTo(target);
        }
    }

    /**
     * Holds one anchor with the reference, count, mode and flags it had when captured.
     */
    static class StateEntry {
        private Anchor item;
        private Anchor itemRef;
        private int count;
        private Anchor.StateItemKind mode;
        private int flags;

        public StateEntry(Anchor source) {
            item = source;
            itemRef = source.getItemRef();
            count = source.getCount();
            mode = source.getMode();
            flags = source.getFlags();
        }

        public void readFrom(ConstraintBase target) {
            Anchor found = target.getItem(item.getKind());
            if(found!=null) {
                item = found;
                itemRef = item.getItemRef();
                count = item.getCount();
                mode = item.getMode();
                flags = item.getFlags();
            } else {
                // If the target has no item of this kind, the saved link resets to null, zero
                // count and flags, and DEFAULT mode, while item keeps the old anchor so its kind
                // can still be looked up.
                itemRef = null;
                count = 0;
                mode = Anchor.StateItemKind.DEFAULT;
                flags = 0;
            }
        }

        public void writeTo(ConstraintBase target) {
            Anchor current = target.getItem(item.getKind());
            // Items missing on the target are skipped, not recreated.
            if (current != null) {
                current.connect(itemRef, count, mode, flags);
            }
        }
    }
}
