// Stand-in for Kotlin's ListBuilder (the list behind buildList).
package builders;

import java.util.ArrayList;

public final class ListBuilder extends ArrayList {
    public static final ListBuilder EMPTY = new ListBuilder(0);
    public boolean readOnly;
    public int size;

    public ListBuilder(int capacity) {
        super(capacity);
    }

    @Override
    public final boolean add(Object element) {
        super.add(element);
        size = super.size();
        return true;
    }

    // The mutability check that comes before the list is made read-only.
    public final void markComplete() {
        if (readOnly) {
            throw new UnsupportedOperationException();
        }
    }
}
