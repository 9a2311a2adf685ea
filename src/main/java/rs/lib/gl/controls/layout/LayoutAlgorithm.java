package rs.lib.gl.controls.layout;

import java.util.List;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.locale.LocaleManager;

/**
 * Places children and tells the size they take. An explicit size in the params is taken as it
 * is. Alignments: 1 start (left or top), 2 centre, 3 end, 5 the locale's start (right in a
 * right-to-left language).
 */
public abstract class LayoutAlgorithm {
    public static final int ALIGN_START = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_END = 3;
    public static final int ALIGN_LOCALE_START = 5;

    public abstract void layout(List<DisplayObject> children, LayoutParams params, LayoutSize size);

    protected static float width(DisplayObject child) {
        // The absolute scale lets a mirrored child (scale -1) still take its full width.
        return child.getWidth() * Math.abs(child.getScaleX());
    }

    protected static float height(DisplayObject child) {
        return child.getHeight() * Math.abs(child.getScaleY());
    }

    /**
     * Where a thing of the given size starts in the given space.
     */
    protected static float offset(int align, float space, float size) {
        // This is resolved on each call, so a change to isRtl applies at the next layout.
        if (align == ALIGN_LOCALE_START) align = LocaleManager.isRtl ? ALIGN_END : ALIGN_START;
        if (align == ALIGN_CENTER) return (space - size) / 2;
        if (align == ALIGN_END) return space - size;
        // ALIGN_START and any unknown value put the thing at 0.
        return 0;
    }

    /**
     * Puts a child's top left corner at the point.
     */
    protected static void place(DisplayObject child, float left, float top) {
        // This adds back the pivot offset: pivot 10 at scale 2 gives x = left + 20.
        child.setX(left + child.getPivotX() * child.getScaleX());
        child.setY(top + child.getPivotY() * child.getScaleY());
    }
}
