/*
 * Base class for clickable text spans that draw with one colour pair normally and another while
 * pressed. PressableLinkMovementMethod sets pressed during a touch, and updateDrawState picks the
 * text colour, background and underline from it each time the span is drawn.
 */
package app.igp.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class PressableClickableSpan extends ClickableSpan {
    public boolean pressed;
    public int normalBgColor;
    public int normalColor;
    public int pressedColor;
    public int pressedBgColor;
    public boolean underlined;

    public PressableClickableSpan(int normalColor, int normalBgColor, int pressedColor, int pressedBgColor) {
        this.normalBgColor = normalBgColor;
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.pressedBgColor = pressedBgColor;
        // This constructor always underlines.
        this.underlined = true;
    }

    public PressableClickableSpan(int normalColor, int normalBgColor, int pressedColor, int pressedBgColor, boolean underlined) {
        this.normalBgColor = normalBgColor;
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.pressedBgColor = pressedBgColor;
        this.underlined = underlined;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super first applies the default link style, which the lines below then override.
        super.updateDrawState(ds);
        ds.setColor(pressed ? pressedColor : normalColor);
        ds.bgColor = pressed ? pressedBgColor : normalBgColor;
        // A pressed span never shows an underline, even when underlined is true.
        ds.setUnderlineText(!pressed && underlined);
    }
}
