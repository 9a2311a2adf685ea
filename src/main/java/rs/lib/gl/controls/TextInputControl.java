/*
 * A container that centers a text field vertically over an optional background skin using a
 * LayoutSkin algorithm. A given skin is added before the text field so it sits below it.
 * setSkinValue sets the algorithm's gap, and setText invalidates only when the text actually
 * changes.
 */
package rs.lib.gl.controls;

import rs.lib.gl.controls.layout.LayoutSkin;

public class TextInputControl extends LayoutContainer {

    private kit.core.display.text.TextField textField;

    public TextInputControl(kit.core.display.text.TextField textField) {
        this(null, textField);
    }

    public TextInputControl(kit.core.display.Sprite skin, kit.core.display.text.TextField textField) {
        super(new LayoutSkin());
        ((LayoutSkin) layoutAlgorithm).setVerticalAlign(LayoutSkin.ALIGN_CENTER);

        if (skin != null) addChild(skin);
        addChild(textField);
        this.textField = textField;
    }

    public void setSkinValue(float v) {
        ((LayoutSkin) layoutAlgorithm).setGap(v);
    }

    public void setText(String text) {
        if (rs.lib.util.TextUtil.equal(textField.getText(), text)) return;

        textField.setText(text);
        invalidate();
    }

    public kit.core.display.text.TextField getTxt() {
        return textField;
    }
}
