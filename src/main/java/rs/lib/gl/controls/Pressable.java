/*
 * Lets a skin follow pressed state; SkinnedControl forwards its pressed flag.
 */
package rs.lib.gl.controls;

public interface Pressable {
    public void setPressed(boolean v);
}
