/*
 * Wraps a single layout control and takes its size, falling back to 20 by 20 when there is no
 * content. A resize of the content invalidates the wrapper so it lays out again, except while its
 * own doLayout runs, where the inLayout flag drops resize events that validating the content can
 * raise. setContent moves both the listener and the child from the old content to the new one.
 */
package rs.lib.gl.controls;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class ContentWrapper extends LayoutControl {
    private LayoutControl content;
    private EventListener contentListener = new EventListener<Event>() {
        public void onEvent(Event e) {
            if (inLayout) return;
            invalidate();
        }
    };
    private boolean inLayout = false;

    public ContentWrapper(LayoutControl content) {
        super();
        if (content != null) setContent(content);
    }

    @Override
    protected void doLayout() {
        inLayout = true;
        float w = 20;
        float h = 20;
        if(content != null) {
            // Validate first so getWidth and getHeight reflect the content's current layout.
            content.validate();
            w = content.getWidth();
            h = content.getHeight();
        }
        setSizeInternal(w, h, false);
        if(content != null) {
            content.setX(content.getPivotX());
            content.setY(content.getPivotY());
        }
        inLayout = false;
    }

    public void setContent(LayoutControl content) {
        if(this.content == content) return;

        if(this.content != null) {
            this.content.onResize.remove(contentListener);
            removeChild(this.content);
        }

        this.content = content;

        if(content != null) {
            addChild(content);
            this.content.onResize.add(contentListener);
        }

        invalidate();
    }
}
