/*
 * Holds an int index, -1 at first, and dispatches changeSignal with null only on an actual change.
 */
package rs.lib.gl.controls;

import rs.lib.mp.event.Signal;

public class IndexHolder {
    public Signal changeSignal = new Signal();

    public int getIndex() {
        return index;
    }

    public void setIndex(int v) {
        if(index == v) return;
        index = v;
        changeSignal.dispatch(null);
    }

    private int index = -1;
}
