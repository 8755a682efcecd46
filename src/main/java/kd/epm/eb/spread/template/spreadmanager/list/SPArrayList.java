/*
 * Backs sheet row and column lists filled out of order; a negative index still throws, since get
 * and set pass it on to ArrayList.
 */
package kd.epm.eb.spread.template.spreadmanager.list;

import java.util.ArrayList;

/**
 * A sparse, auto-growing list indexed by sheet row or column: {@link #get(int)} past the end
 * returns null, and {@link #set(int, Object)} past the end first pads the list with nulls.
 */
public class SPArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    @Override
    public E get(int index) {
        if (index >= size()) {
            return null;
        }
        return super.get(index);
    }

    @Override
    public E set(int index, E element) {
        // Example: on an empty list, set(2, x) adds three nulls and then replaces the last one,
        // ending at size 3.
        while (size() <= index) {
            add(null);
        }
        return super.set(index, element);
    }
}
