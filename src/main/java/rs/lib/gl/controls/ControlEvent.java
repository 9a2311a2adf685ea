/*
 * Event of type "rsControl" that carries the layout control it refers to.
 */
package rs.lib.gl.controls;

import rs.lib.mp.event.Event;

public class ControlEvent extends Event {

    public final LayoutControl control;
    public ControlEvent(LayoutControl control) {
        super("rsControl");
        this.control = control;
    }
}
