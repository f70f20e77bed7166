// Stand-in for Kotlin's IntProgressionIterator with step 1.
package ranges;

import java.util.NoSuchElementException;

public final class IntRangeIterator {
    public final int finalElement;
    public boolean hasNext;
    public int next;

    public IntRangeIterator(int first, int last) {
        this.finalElement = last;
        this.hasNext = first <= last;
        this.next = first;
    }

    public final int nextInt() {
        int value = next;
        if (value == finalElement) {
            if (!hasNext) {
                throw new NoSuchElementException();
            }
            hasNext = false;
        } else {
            next++;
        }
        return value;
    }
}
