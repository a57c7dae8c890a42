/*
 * Draws a white fade over the top and bottom edges of a list after its rows are painted, so the
 * edges that can still scroll look faded. dispatchDraw lets ListView draw the children first. Then
 * drawEffect decides for each edge whether the list can still scroll that way, and paints three
 * stacked gradient bands covering a quarter of the view height.
 */
package com.solsatra.android2d.igp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class IGPListView extends ListView {
	/**
	 * Alpha steps of the fade run from opaque white down to fully transparent white; LAYER4 has
	 * alpha 0.
	 */
	public final static int GRADIENT_LAYER1 = 0xffffffff;
	public final static int GRADIENT_LAYER2 = 0xaaffffff;
	public final static int GRADIENT_LAYER3 = 0x66ffffff;
	public final static int GRADIENT_LAYER4 = 0xffffff;
	/**
	 * Lists with no more than this many items get no fade at all.
	 */
	public final static int MAX_ITEM_DISPLAY = 3;

	public Paint paint = null;
	public int m_scrollY = -1;
	public int m_listH = 0, m_listW = 0;
	public View m_item = null;
	
	
	public IGPListView(Context context) {
		super(context);
		paint = new Paint();
	}
	public IGPListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
	}
	public IGPListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
	}
	
	private void drawEffect(Canvas canvas)
	{
		if (paint == null || canvas == null)
		{
			return;
		}

		paint.setColor(Color.WHITE);
		boolean topEffect = true, bottomEffect = true;
		m_listH = getHeight();
		m_listW = getWidth();

		// An edge stays unfaded only when the list is at that end. For the top, the first adapter
		// position is visible and its row is not cut off above. For the bottom, the last position
		// is visible and its row ends inside the view.
		if (this.getCount() > MAX_ITEM_DISPLAY)
		{
			m_item = getChildAt(0);
			if (m_item != null && getFirstVisiblePosition() == 0 && m_item.getTop() >= 0)
			{
				topEffect = false;
			}

			m_item = getChildAt(getChildCount() - 1);
			if (m_item != null && getLastVisiblePosition() == getCount() - 1 && m_item.getBottom() <= m_listH)
			{
				bottomEffect = false;
			}
		}
		else
		{
			topEffect = false;
			bottomEffect = false;
		}

		// Each fade spans a quarter of the height, split into bands that end at a third and at a
		// half of that span. With a 400 px list, h is 100 and the bands are 0–33, 33–50 and
		// 50–100.
		int h = m_listH / 4;
		int w = m_listW / 2;
		
		// Top effect
		if (topEffect)
		{
			int l1 = h / 3;
			Shader lineargradient = new LinearGradient(w, 0, w, l1, GRADIENT_LAYER1, GRADIENT_LAYER2, Shader.TileMode.CLAMP);
			paint.setShader(lineargradient);
			canvas.drawRect( 0, 0,m_listW , l1, paint);

			int l2 = h / 2;
			lineargradient = new LinearGradient(w, l1, w, l2, GRADIENT_LAYER2, GRADIENT_LAYER3, Shader.TileMode.CLAMP);
			paint.setShader(lineargradient);
			canvas.drawRect( 0, l1,m_listW , l2, paint);

			lineargradient = new LinearGradient(w, l2, w, h, GRADIENT_LAYER3, GRADIENT_LAYER4, Shader.TileMode.CLAMP);
			paint.setShader(lineargradient);
			canvas.drawRect( 0, l2,m_listW , h, paint);
		}

		// Bottom effect
		if (bottomEffect)
		{
			int l1 = h / 3;
			// The bottom bands mirror the top ones, measured up from m_listH, with the gradient
			// colours swapped so the opaque end sits on the bottom edge.
			Shader lineargradient = new LinearGradient(w, m_listH - l1, w, m_listH, GRADIENT_LAYER2, GRADIENT_LAYER1, Shader.TileMode.CLAMP);
			paint.setShader(lineargradient);
			canvas.drawRect( 0, m_listH - l1,m_listW , m_listH, paint);
			
			int l2 = h / 2;
			lineargradient = new LinearGradient(w, m_listH - l2, w, m_listH - l1, GRADIENT_LAYER3, GRADIENT_LAYER2, Shader.TileMode.CLAMP);
			paint.setShader(lineargradient);
			canvas.drawRect( 0, m_listH - l2,m_listW , m_listH - l1, paint);
			
			lineargradient = new LinearGradient(w, m_listH - h, w, m_listH - l2, GRADIENT_LAYER4, GRADIENT_LAYER3, Shader.TileMode.CLAMP);
			paint.setShader(lineargradient);
			canvas.drawRect( 0, m_listH - h,m_listW , m_listH - l2, paint);
		}
		
		//reset
		m_item = null;
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the gradients paint over the rows rather than under them.
		super.dispatchDraw(canvas);
		drawEffect(canvas);
	}
}
