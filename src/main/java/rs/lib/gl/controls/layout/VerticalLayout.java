/*
 * Lays children out in a column. The column width is the widest scaled child, unless the params
 * give one. Children are stacked from y 0 with no gap and offset horizontally by the alignment.
 */
package rs.lib.gl.controls.layout;

import java.util.List;

import rs.lib.mp.display.DisplayObject;

/**
 * Children in a column, top to bottom, aligned horizontally in the column.
 */
public final class VerticalLayout extends LayoutAlgorithm {
    private int horizontalAlign = ALIGN_START;

    public void setHorizontalAlign(int align) {
        horizontalAlign = align;
    }

    @Override
    public void layout(List<DisplayObject> children, LayoutParams params, LayoutSize size) {
        float columnWidth = 0;
        for (DisplayObject child : children) columnWidth = Math.max(columnWidth, width(child));
        if (!Float.isNaN(params.width)) columnWidth = params.width;
        float y = 0;
        for (DisplayObject child : children) {
            place(child, offset(horizontalAlign, columnWidth, width(child)), y);
            y += height(child);
        }
        size.width = columnWidth;
        // Heights 10 and 15 give 25; an explicit height is reported as given, even if the children
        // overflow it.
        size.height = Float.isNaN(params.height) ? y : params.height;
    }
}
