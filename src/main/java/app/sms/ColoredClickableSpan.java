/*
 * Clickable text span whose look depends on the public selected flag. When selected it draws with
 * selectedColor and selectedBgColor and no underline, otherwise with the normal colors and an
 * underline. Subclasses supply the click action.
 */
package app.sms;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class ColoredClickableSpan extends ClickableSpan
{
	public boolean selected;
	public int normalColor;
	public int normalBgColor;
	public int selectedColor;
	public int selectedBgColor;

	public ColoredClickableSpan( int normalColor, int normalBgColor, int selectedColor, int selectedBgColor )
	{
		this.normalBgColor = normalBgColor;
		this.normalColor = normalColor;
		this.selectedColor = selectedColor;
		this.selectedBgColor = selectedBgColor;
	}

	@Override
	public void updateDrawState( TextPaint ds )
	{
		// The base call applies its own link color and underline first, so the three lines after
		// it must follow it to override those values.
		super.updateDrawState( ds );
		ds.setColor( selected ? this.selectedColor : this.normalColor );
		ds.bgColor = selected ? this.selectedBgColor : this.normalBgColor;
		ds.setUnderlineText( !selected );
	}

}
