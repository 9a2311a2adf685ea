/*
 * Lays children out in a row. The row height is the tallest scaled child, unless the params give
 * one. Each child is then placed at a running x and offset vertically inside that height.
 */
package rs.lib.gl.controls.layout;

import java.util.List;

import rs.lib.mp.display.DisplayObject;

/**
 * Children in a row, left to right, with a gap between them, aligned vertically in the row.
 */
public final class LayoutSkin extends LayoutAlgorithm {
    private float gap;
    private int verticalAlign = ALIGN_START;

    public void setGap(float gap) {
        this.gap = gap;
    }

    public void setVerticalAlign(int align) {
        verticalAlign = align;
    }

    @Override
    public void layout(List<DisplayObject> children, LayoutParams params, LayoutSize size) {
        float rowHeight = 0;
        for (DisplayObject child : children) rowHeight = Math.max(rowHeight, height(child));
        // An explicit height wins even when it is smaller than the children.
        if (!Float.isNaN(params.height)) rowHeight = params.height;
        float x = 0;
        for (int i = 0; i < children.size(); i++) {
            DisplayObject child = children.get(i);
            // The gap goes before every child but the first.
            if (i != 0) x += gap;
            place(child, x, offset(verticalAlign, rowHeight, height(child)));
            x += width(child);
        }
        // Widths 20 and 30 with gap 4 give 54; an empty list gives 0 by 0.
        size.width = Float.isNaN(params.width) ? x : params.width;
        size.height = rowHeight;
    }
}
