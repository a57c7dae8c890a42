/*
 * Tracks the PressableClickableSpan under the finger so it draws as pressed, and lets it click
 * only if the finger is lifted while still pressing it. pressedSpan holds state from one touch
 * event to the next.
 */
package app.igp.ui;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class PressableLinkMovementMethod extends LinkMovementMethod {

    public PressableClickableSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView textView, Spannable text, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = findSpanAt(textView, text, event);
            if (pressedSpan != null) {
                pressedSpan.pressed = true;
                Selection.setSelection(text, text.getSpanStart(pressedSpan), text.getSpanEnd(pressedSpan));
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                final PressableClickableSpan span = findSpanAt(textView, text, event);
                if (pressedSpan != null && span != pressedSpan) {
                    pressedSpan.pressed = false;
                } else {
                    // Moving within the same span, or moving with nothing pressed, keeps the
                    // current state.
                    return true;
                }
            } else {
                if (pressedSpan != null) {
                    pressedSpan.pressed = false;
                    // The superclass is called only while a span is pressed, so a lift that began
                    // outside any span is consumed without a click.
                    super.onTouchEvent(textView, text, event);
                }
            }
            pressedSpan = null;
            Selection.removeSelection(text);
        }
        // Every event is reported as handled.
        return true;
    }

    public final PressableClickableSpan findSpanAt(TextView textView, Spannable text, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Converts the touch point to layout coordinates by removing padding and adding scroll,
        // then finds the character offset on that line.
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();
        x += textView.getScrollX();
        y += textView.getScrollY();
        Layout layout = textView.getLayout();
        int position = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        // When spans overlap at the offset, the first one returned wins.
        PressableClickableSpan[] spans = text.getSpans(position, position, PressableClickableSpan.class);
        if (spans.length > 0) {
            return spans[0];
        }
        return null;
    }
}
