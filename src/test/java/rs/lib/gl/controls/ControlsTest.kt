/*
 * Exercises display controls headlessly. It covers `LayoutContainer` placement in rows and
 * columns, child listener bookkeeping, `TransparentButton` fonts and padding, and `ContentWrapper`
 * sizing. It also covers skin choice in `SkinnedControl` by state and RTL, `HighlightSkin`
 * reacting to styles, HUD conflicts and pulses, and when `TextInputControl` lays out again. Sizes
 * are set with `setSize`, and layout only happens on an explicit `validate`, so every position
 * assertion follows a `validate` call.
 */
package rs.lib.gl.controls

import kit.core.display.ColorBox
import kit.core.display.text.FontStyle
import kit.core.display.text.TextField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.gl.controls.layout.LayoutSkin
import rs.lib.gl.controls.layout.VerticalLayout
import rs.lib.mp.MainThread
import rs.lib.mp.TestLoop
import rs.lib.mp.display.Stage
import rs.lib.mp.locale.LocaleManager
import rs.lib.mp.ui.UiManager

@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    private fun box(width: Float, height: Float) = LayoutControl().apply { setSize(width, height) }

    /**
     * Records the last value passed to `setPressed`, so the test can see that the control forwards
     * its pressed state to the skin.
     */
    class PressSkin : ColorBox(), Pressable {
        var isDown = false
        override fun setPressed(v: Boolean) { isDown = v }
    }

    /**
     * Turns on RTL support and can set the focused flag. It invalidates the skin so that the next
     * `validate` picks the focused skin.
     */
    class Focusable : SkinnedControl(null) {
        init { supportsRtl = true }
        fun focus() { myIsFocused = true; invalidateSkin() }
    }

    @Test
    fun layoutContainerPlacesRowsAndColumns() {
        // Vertical align 2 centres children in the row. That is why `b`, 10 high, lands at y 5 in
        // the 20-high row.
        val container = LayoutContainer(LayoutSkin().apply { setGap(5f); setVerticalAlign(2) })
        val a = box(10f, 20f)
        val b = box(30f, 10f)
        container.addChild(a)
        container.addChild(b)
        container.validate()
        // `a` sits at 0 and `b` at 10 + 5 gap = 15. The width is 15 + 30 = 45 and the height is
        // the taller child's 20.
        assertEquals(listOf(0f, 0f, 15f, 5f, 45f, 20f), listOf(a.x, a.y, b.x, b.y, container.width, container.height))
        b.isVisible = false
        container.invalidate()
        container.validate()
        // With `b` hidden, only `a` is measured, giving a width of 10.
        assertEquals(10f, container.width)
        container.setOnlyVisible(false)
        container.validate()
        // After `setOnlyVisible(false)`, hidden children count again, so the width is back to 45.
        assertEquals(45f, container.width)
        // Only `a` is validated, yet `b` moves to 50 + 5 = 55, so the container follows its
        // children's resizes.
        a.setSize(50f, 20f)
        a.validate()
        container.validate()
        assertEquals(55f, b.x)

        val gapped = LayoutContainer(LayoutSkin().apply { setGap(5f) })
        val row = listOf(box(0f, 1f), box(10f, 1f), box(10f, 1f))
        row.forEach { gapped.addChild(it) }
        gapped.validate()
        // The zero-width first child still takes a gap. Children sit at 0, 5 and 20, and the width
        // is 20 + 10 = 30.
        assertEquals(listOf(0f, 5f, 20f, 30f), listOf(row[0].x, row[1].x, row[2].x, gapped.width))

        val column = LayoutContainer(VerticalLayout().apply { setHorizontalAlign(3) })
        val c = box(10f, 20f)
        column.addChild(c)
        column.addChild(box(30f, 10f))
        column.validate()
        // Horizontal align 3 puts `c`, 10 wide, at x 20 in the 30-wide column, flush right. The
        // height is 20 + 10 = 30 with no gap.
        assertEquals(listOf(20f, 0f, 30f, 30f), listOf(c.x, c.y, column.width, column.height))
    }

    @Test
    fun layoutContainerListensOnlyToItsChildren() {
        val container = LayoutContainer(LayoutSkin())
        val a = box(10f, 10f)
        container.addChild(a)
        container.addChild(box(5f, 5f))
        container.addChild(a)
        // Re-adding `a` moves it to the end instead of adding it twice.
        assertSame(a, container.getChildAt(1))
        assertEquals(2, container.children.size)
        container.removeChild(a)
        // Removing a child also removes the resize listener the container had put on it.
        assertEquals(false, a.onResize.hasListeners())
    }

    @Test
    fun transparentButtonKeepsTheCallersFontAndPadsOnce() {
        val button = TransparentButton()
        button.autoSkin = true
        button.init()
        val style = FontStyle(30f)
        button.requireLabel().setFontStyle(style)
        button.setTitle("Hi")
        button.setSize(TransparentButton.SIZE_SMALL)
        // The caller's `FontStyle` survives `setSize`, while a fresh button gets the small size's
        // default of 12.
        assertSame(style, button.label.fontStyle)
        assertEquals(12f, TransparentButton().apply { setSize(TransparentButton.SIZE_SMALL) }.label.fontStyle.size)
        button.setPadding(10f)
        button.validate()
        // The skin spans the padding on both sides: x −10 and width 30 + 2×10 = 50.
        assertEquals(listOf(0f, 30f, -10f, 50f), listOf(button.content.x, button.width, button.skin.x, button.skin.width))
    }

    @Test
    fun contentWrapperTakesItsContentsSize() {
        val wrapper = ContentWrapper(null)
        wrapper.validate()
        // With no content, the wrapper takes a default size of 20 by 20.
        assertEquals(listOf(20f, 20f), listOf(wrapper.width, wrapper.height))
        val content = box(40f, 30f)
        wrapper.setContent(content)
        wrapper.validate()
        assertEquals(listOf(40f, 30f), listOf(wrapper.width, wrapper.height))
        content.setSize(50f, 30f)
        content.validate()
        wrapper.validate()
        assertEquals(50f, wrapper.width)
        wrapper.setContent(box(5f, 5f))
        wrapper.validate()
        assertEquals(5f, wrapper.width)
        // Swapping the content detaches the wrapper's listener from the old content.
        assertEquals(false, content.onResize.hasListeners())
    }

    @Test
    fun skinnedControlPicksSkinsByState() {
        val control = Focusable()
        control.setContent(box(30f, 10f))
        val default = ColorBox()
        val down = PressSkin()
        val focused = ColorBox()
        control.setDefaultSkin(default)
        control.setDownSkin(down)
        control.setFocusedSkin(focused)
        control.paddingLeft = 4f
        control.paddingRight = 6f
        control.validate()
        assertSame(default, control.getChildAt(0))
        // The default skin sits at child index 0. It spans the content's 30 plus padding 4 + 6 =
        // 40 and starts at −4, the left padding.
        assertEquals(listOf(40f, 10f, -4f), listOf(default.width, default.height, default.x))
        // `LocaleManager.isRtl` is global, so it is reset right after the `validate` that reads
        // it. In RTL the sides swap and the skin starts at −6.
        LocaleManager.isRtl = true
        control.invalidate()
        control.validate()
        LocaleManager.isRtl = false
        assertEquals(-6f, default.x)
        control.isPressed = true
        control.validate()
        assertSame(down, control.skin)
        assertSame(down, control.getChildAt(0))
        // The pressed state picks the down skin, puts it in place of the default one, and calls
        // `setPressed(true)` on it.
        assertEquals(true, down.isDown)
        control.focus()
        control.validate()
        assertSame(focused, control.skin)
        // Only the current skin and the content remain as children, so each replaced skin is
        // removed.
        assertEquals(2, control.children.size)
    }

    @Test
    fun hudConflictMakesTheHighlightDense() {
        val stage = Stage(MainThread.get(), UiManager(RsThemeImpl(1f), 1f))
        stage.styleManager.setFloat("denseBackgroundAlpha", 0.3f)
        val skin = HighlightSkin()
        val control = SkinnedControl(box(10f, 40f))
        control.setDefaultSkin(skin)
        control.y = 100f
        stage.addChild(control)
        control.validate()
        val conflict = IndexHolder()
        control.setHudReadConflict(conflict)
        assertEquals(1f, skin.getChildAt(0).alpha)
        // The control sits at y 100 and is 40 high. Index 120 falls inside 100–140, so the dense
        // alpha 0.3 from the style applies. Index 150 falls outside, so the alpha returns to 1.
        conflict.index = 120
        assertEquals(0.3f, skin.getChildAt(0).alpha)
        conflict.index = 150
        assertEquals(1f, skin.getChildAt(0).alpha)
        skin.setNormalAlpha(0f)
        control.y = 130f
        assertEquals(1f, skin.getChildAt(0).alpha)
    }

    @Test
    fun highlightSkinFollowsStylesPressAndPulse() {
        MainThread.get().renderer = Any()
        val stage = Stage(MainThread.get(), UiManager(RsThemeImpl(1f), 1f))
        val styles = stage.styleManager
        styles.setColor("normal", 0x112233)
        styles.setFloat("normalAlpha", 0.6f)
        styles.setColor("pressed", 0xff0000)
        styles.setColor("highlightColor", 0x00ff00)
        val skin = HighlightSkin()
        skin.setNormalColorKey("normal")
        skin.setNormalAlphaKey("normalAlpha")
        skin.setPressedColorKey("pressed")
        stage.addChild(skin)
        val body = skin.getChildAt(0)
        assertEquals(listOf(0x112233, 0.6f), listOf(body.color, body.alpha))
        skin.setPressed(true)
        // The pressed colour does not apply at once; it is reached over later frames, so the
        // looper is pumped until it arrives.
        assertEquals(0x112233, body.color)
        TestLoop.until { body.color == 0xff0000 }
        assertEquals(1f, body.alpha)
        skin.setPressed(false)
        styles.setFloat("normalAlpha", 0.4f)
        // A style change while the skin is attached is applied at once, without a refresh.
        assertEquals(0.4f, body.alpha)
        skin.setNormalColor(0x0000ff)
        skin.refresh()
        assertEquals(0x0000ff, body.color)

        skin.startHighlight()
        assertEquals(0x00ff00, body.color)
        // Starting the highlight switches the colour to the style's `highlightColor`, and the
        // alpha pulses up to 0.9 and back down. `stopHighlight` then restores the normal alpha of
        // 0.4.
        TestLoop.until { body.alpha == 0.9f }
        TestLoop.until(10_000) { body.alpha < 0.9f }
        skin.stopHighlight()
        assertEquals(0.4f, body.alpha)

        stage.removeChild(skin)
        // The skin listens to style changes only while it is on the stage.
        assertEquals(false, styles.onChange.hasListeners())
        stage.addChild(skin)
        assertEquals(true, styles.onChange.hasListeners())
    }

    @Test
    fun textInputLaysOutOnlyForNewText() {
        val field = TextField()
        val input = TextInputControl(field)
        input.setText("hello")
        input.validate()
        assertEquals(40f, input.width)
        field.text = "hello world"
        input.setText("hello world")
        input.validate()
        // The field already holds "hello world", so `setText` sees no new text and the width stays
        // at 40. New text such as "hi" does re-layout, giving 16.
        assertEquals(40f, input.width)
        input.setText("hi")
        input.validate()
        assertEquals(16f, input.width)
    }
}
