/*
 * Tracks touches on ColoredClickableSpan links in a TextView, so a span shows as selected while
 * pressed and is clicked only if the touch ends on it. ACTION_DOWN makes the span under the finger
 * active and selects its text. Moving off that span clears it. Any other action also clears it,
 * but first forwards the event to LinkMovementMethod when a span is still active. The active span
 * is the state shared between events.
 */
package app.sms;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanTouchHandler extends LinkMovementMethod {
	/**
	 * Holds the span pressed in the current gesture, or null, and its selected flag stays true
	 * only while it is active.
	 */
	public ColoredClickableSpan activeSpan;
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		// determine if a span should be activated
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			ColoredClickableSpan span = findTouchedSpan(widget, buffer, event);
			activeSpan = span;
			if (activeSpan != null)
			{
				activeSpan.selected = true;
				Selection.setSelection(buffer, buffer.getSpanStart(activeSpan),
						buffer.getSpanEnd(activeSpan));
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			ColoredClickableSpan span = findTouchedSpan(widget, buffer, event);
			// When no span is active, or the finger is still on the same span, the state is left
			// unchanged.
			if (activeSpan == null || span == activeSpan)
				return true;

			activeSpan.selected = false;

			activeSpan = null;
			Selection.removeSelection(buffer);
		}
		else
		{
			if (activeSpan != null)
			{
				activeSpan.selected =false;
				super.onTouchEvent(widget, buffer, event); // also handles clicks
			}

			activeSpan = null;
			Selection.removeSelection(buffer);
		}
		return true;
	}

	// finds the first span under the touch point
	public final ColoredClickableSpan findTouchedSpan(TextView widget, Spannable buffer,
			MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		// Removes padding and adds scroll to get layout coordinates, for example x=50 with 10
		// padding and 20 scroll gives 60.
		x -= widget.getTotalPaddingLeft();
		y -= widget.getTotalPaddingTop();

		x += widget.getScrollX();
		y += widget.getScrollY();

		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);

		// A zero-width range at off returns the spans covering that offset, and when there are
		// several, the first one returned is used.
		ColoredClickableSpan[] connectionSpans = buffer.getSpans(off, off,
				ColoredClickableSpan.class);

		if (connectionSpans.length > 0)
			return connectionSpans[0];

		return null;
	}
}
