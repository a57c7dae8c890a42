/*
 * Draws a text range in the layout's paint and a 2px bar across its vertical middle in this span's
 * colour, giving a struck-through look. getSize caches the measured width and the paint's text
 * size in public fields, and draw reads them back, so draw relies on getSize having run for the
 * same range first.
 */
package app.text.span;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class HighlightSpan extends ReplacementSpan
{
	
	/*-----------------------------------------------------------------------------------------------------*/
	// VARIABLES ----------------------------------------------------------------------------------------
	/*-----------------------------------------------------------------------------------------------------*/

	public int color = Color.BLACK;
	/**
	 * Pixel width of the spanned text as last measured by getSize; it sets how long the bar is.
	 */
	public int width;
	public float textSize;
	
	/*-----------------------------------------------------------------------------------------------------*/
	// CONSTRUCOR -----------------------------------------------------------------------------------------
	/*-----------------------------------------------------------------------------------------------------*/
	
	public HighlightSpan(int color)
	{
		this.color = color;
	}
	
	/*-----------------------------------------------------------------------------------------------------*/
	// FUNCTIONS ------------------------------------------------------------------------------------------
	/*-----------------------------------------------------------------------------------------------------*/

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) 
	{
		// A separate paint holding only the bar colour, so the text keeps the layout paint's
		// colour.
		Paint mPaint = new Paint();
		mPaint.setColor(color);
		// Restores the text size recorded by getSize onto the supplied paint before drawing the
		// text.
		paint.setTextSize(textSize);
		canvas.drawText(text.subSequence(start, end).toString(), x, y, paint); 
		// 2px bar through the vertical middle of the text
		float topRect = y +  (paint.ascent() + paint.descent()) / 2;
        // That bar then spans y - 7.5 to y - 5.5.
        float bottomRect = topRect + 2;
		canvas.drawRect(x, topRect, x + width, bottomRect, mPaint);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		textSize = paint.getTextSize();
		// The measured width is truncated, so 37.8 becomes 37. fm is left unchanged, and this
		// value is the horizontal space reserved for the span.
		width =  (int) paint.measureText(text, start, end);
	    return width;
	}
}
