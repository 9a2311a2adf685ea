/*
 * A callback that takes one event; Signal accepts these.
 */
package rs.lib.mp.event;

public interface EventListener<T> {
    void onEvent(T event);
}
