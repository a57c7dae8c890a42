/*
 * Marquees text wider than its view by drawing it through two TextScroller instances that follow
 * each other, redrawing every frame while scrolling is on. init measures the text and configures
 * both scrollers, the first onDraw re-reads the laid-out width and margin and decides whether
 * scrolling is needed, and each later onDraw draws the text still or advances both scrollers. Each
 * scroller keeps its own position, pauses at the rest position, activates the pair once far enough
 * along and parks itself after leaving the view. The active scroller's position and the scrolling
 * flag survive recreation through ScrollState.
 */
package com.solsatra.android2d.igp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

public class IGPTextViewScroller extends TextView
{

    /**
     * Scroller 1 starts active; scroller 2 stays parked until activateScrollers brings it in
     * behind the first.
     */
    public TextScroller          textScroller1  = null;
    public TextScroller          textScroller2  = null;
    public String                text           = "";
    public Paint                 paint          = null;
    /**
     * Measured pixel width of text; scrolling is enabled only when it exceeds viewWidth.
     */
    public float                 textLength     = 0;
    /**
     * View width minus m_iMargin, or display width minus margin before layout.
     */
    public float                 viewWidth      = 0.0f;
    public boolean               first          = true;
    public boolean               isStarting     = false;
    /**
     * Pixels added to a scroller's position per drawn frame.
     */
    public int                   m_iScrollSpeed = 1;
    /**
     * Pause in milliseconds at the rest position before scrolling on.
     */
    public long                  m_iDelayTime   = 3000;
    /**
     * When true the text is right-aligned and positions add to x; when false it is left-aligned
     * and positions subtract from x.
     */
    public boolean               m_bScrollLTR   = true;
    public float densityMultiplier = 1.0f;
    public float                  m_iMargin      = 0.0f;

    // ---------------- Constructors ----------------
    public IGPTextViewScroller(Context context)
    {
        super(context);
        init(context);
    }

    public IGPTextViewScroller(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public IGPTextViewScroller(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    // ---------------- Drawing Methods ----------------
    @Override
    public void onDraw(Canvas canvas)
    {
        if (first)
        {
            // get the layout parameters and the right margin set on the layout
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)getLayoutParams();
            // A sixth of the right margin with integer division, so a 20 px margin gives 3.
            m_iMargin = marginParams.rightMargin/6;
            // get width of the view and remove the text margin from it
            viewWidth = getWidth() - m_iMargin;
            // store information for scrollers
            this.textScroller1.startX = m_bScrollLTR ? 0 : viewWidth;
            this.textScroller1.position = viewWidth;
            this.textScroller2.startX = m_bScrollLTR ? 0 : viewWidth;
            this.textScroller2.position = 0;

            // start scroller if necessary (the view is measured now)
            if (this.textLength > viewWidth)
            {
                isStarting = true;
            }
            else{
                isStarting = false;
            }

            first = false;
        }

        paint.setTextAlign(m_bScrollLTR ? Paint.Align.RIGHT : Paint.Align.LEFT);

        if (!isStarting)
        {
            // In LTR the right-aligned text ends at viewWidth; otherwise it starts at the margin.
            this.drawText(canvas, m_bScrollLTR ? viewWidth : m_iMargin, this.textScroller1.baselineY);
        }
        else
        {
            this.textScroller1.drawScroll(canvas);
            this.textScroller2.drawScroll(canvas);
            // Queues the next frame; this is what drives the animation.
            invalidate();
        }
    }

    private void drawText(Canvas canvas, float x, float y)
    {
        canvas.drawText(text, x, y, paint);
    }

    public void init(Context p_gameContext)
    {
        WindowManager wm = (WindowManager) p_gameContext.getSystemService(Context.WINDOW_SERVICE);

        // get device density to help with animation speed
        densityMultiplier = p_gameContext.getResources().getDisplayMetrics().density;
        paint = getPaint();

        paint.setARGB(255, 255, 255, 255);

        text = getText().toString();
        textLength = paint.measureText(text);
        // Before layout getWidth() returns 0, hence the display-width fallback.
        viewWidth = getWidth()-m_iMargin;

        // the view is not measured yet, fall back to the display width
        if (viewWidth == 0 && wm != null)
        {
            viewWidth = wm.getDefaultDisplay().getWidth()-m_iMargin;
        }

        if (textLength > viewWidth)
        {
            isStarting = true;
        }

        // Baseline approximated as text size plus top padding.
        float y = getTextSize() + getPaddingTop();
        this.textScroller1 = new TextScroller();
        // Provisional values; the first onDraw overwrites startX and position of both scrollers
        // with the laid-out width.
        this.textScroller1.configure(m_bScrollLTR ? 0 : viewWidth, viewWidth, y, true);

        this.textScroller2 = new TextScroller();
        this.textScroller2.configure(0, m_bScrollLTR ? 0 : viewWidth, y, false);
    }

    /**
     * One moving copy of the text; as an inner class it reads the outer width, speed, delay and
     * direction.
     */
    public class TextScroller
    {

        public float   position    = 0;

        public float   baselineY   = 0;

        public float   startX      = 0;

        public boolean isActive    = false;

        /**
         * 0 means no pause is in progress.
         */
        public long    pauseStartTime = 0;

        public void configure(float lastPos, float startx, float y, boolean active)
        {
            this.position = lastPos;
            this.baselineY = y;
            this.startX = startx;
            this.isActive = active;
            this.pauseStartTime = 0;
        }

        public void activateScrollers()
        {
            // Activates both outer scrollers, whichever instance calls it.
            if (!textScroller1.isActive)
            {
                textScroller1.isActive = true;
            }
            if (!textScroller2.isActive)
            {
                textScroller2.isActive = true;
            }
        }

        public void resetPosition()
        {
            // Parks this scroller inactive at 0 with its baseline kept, until the other scroller
            // reactivates it.
            this.isActive = false;
            this.configure(0, m_bScrollLTR ? 0 : viewWidth, baselineY, isActive);
        }

        public void drawScroll(Canvas canvas)
        {
            if (!isActive)
            {
                return;
            }

            float offset = m_bScrollLTR ? this.position : -this.position;
            drawText(canvas, this.startX + offset, this.baselineY);
            // Gap before the text counts as gone, a third of the width divided by density in LTR;
            // e.g. 600 px at density 2 gives 100 px.
            float padding = m_bScrollLTR ? viewWidth/(3*densityMultiplier) : 0.0f;

            // Being within ±m_iScrollSpeed of viewWidth counts as the rest position, so a step
            // landing slightly off still pauses.
            if (this.position >= (viewWidth-m_iScrollSpeed) && this.position <= (viewWidth+m_iScrollSpeed))
            {
                // pause at the end position before scrolling on
                long currentPauseTime = System.currentTimeMillis();
                if ((this.pauseStartTime == 0) || first)
                {
                    this.pauseStartTime = currentPauseTime;
                    return;
                }
                else if ((currentPauseTime-this.pauseStartTime) <= m_iDelayTime)
                {
                    return;
                }
                else
                {
                    this.pauseStartTime = 0;
                    // Jumps by speed+5 so the next frame lands outside the window; e.g. speed 1
                    // moves 600 to 606 with width 600.
                    this.position += m_iScrollSpeed+5;
                    return;
                }
            }
            else if (this.position > (viewWidth+textLength+padding))
            {
                // Past width plus text plus padding the text has fully left the view.
                resetPosition();
            }
            else
            {
                // Once the leader has moved text length plus padding (LTR) or plus a quarter
                // width, the parked scroller is brought in behind it.
                float activationOffset = (m_bScrollLTR) ? textLength+padding : textLength+(viewWidth/4.0f);
                if (this.position > (activationOffset))
                {
                    activateScrollers();
                }

                this.position += m_iScrollSpeed;
            }
        }

    }

    // ---------------- Accessors ----------------
    public void setText(String text)
    {
        // Updates the String that onDraw paints; TextView's own setText is not called, so
        // getText() keeps its earlier value.
        this.text = text;
        this.textLength = paint.measureText(text);
        this.isStarting = (this.textLength > viewWidth);
        // restart scrollers
        this.textScroller1.startX = m_bScrollLTR ? 0 : viewWidth;
        this.textScroller1.position = viewWidth;
        this.textScroller1.baselineY = getTextSize() + getPaddingTop();
        // This activates both scrollers, then the reset below parks scroller 2 again, leaving only
        // scroller 1 running.
        this.textScroller1.activateScrollers();

        this.textScroller2.resetPosition();
        invalidate();
    }

    public void setDelayTime(long delay)
    {
        m_iDelayTime = delay;
    }

    public void setScrollSpeed(int speed)
    {
        m_iScrollSpeed = speed;
    }

    public void setScrollLeftToRight(boolean scrollLTR)
    {
        // Direction is read when positions are assigned (first onDraw, setText, resetPosition);
        // startX values already set are left as they are.
        m_bScrollLTR = scrollLTR;
    }

    public void startScroll()
    {
        isStarting = true;
        invalidate();
    }

    public void stopScroll()
    {
        isStarting = false;
        invalidate();
    }

    // ---------------- Save/Restore State ----------------
    @Override
    public void onRestoreInstanceState(Parcelable state)
    {

        // States not written by this class go straight to the superclass.
        if (!(state instanceof ScrollState))
        {
            super.onRestoreInstanceState(state);
            return;
        }
        /** Begin boilerplate for parcelables */
        ScrollState ss = (ScrollState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        /** End */
        if (this.textScroller1 != null && this.textScroller1.isActive)
        {
            // A single position is stored, applied to scroller 1 if active, otherwise to scroller
            // 2.
            this.textScroller1.position = ss.scrollPosition;
        }
        else if (this.textScroller2 != null && this.textScroller2.isActive)
        {
            this.textScroller2.position = ss.scrollPosition;
        }

        this.isStarting = ss.wasStarting;
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        /** Begin boilerplate for parcelables */
        Parcelable superState = super.onSaveInstanceState();
        ScrollState ss = new ScrollState(superState);
        /** End */
        if (this.textScroller1 != null && this.textScroller1.isActive)
        {
            ss.scrollPosition = this.textScroller1.position;
        }
        else if (this.textScroller2 != null && this.textScroller2.isActive)
        {
            ss.scrollPosition = this.textScroller2.position;
        }
        ss.wasStarting = this.isStarting;
        return ss;
    }

    public static class ScrollState extends View.BaseSavedState
    {

        public boolean                              wasStarting    = false;

        public float                                scrollPosition = 0;

        /**
         * Parcelable requires this to rebuild ScrollState from a parcel.
         */
        public static final Parcelable.Creator<ScrollState> CREATOR       = new Parcelable.Creator()
                                                                              {
                                                                                  public ScrollState createFromParcel(
                                                                                          Parcel in)
                                                                                  {
                                                                                      return new ScrollState(in);
                                                                                  }

                                                                                  public ScrollState[] newArray(int size)
                                                                                  {
                                                                                      return new ScrollState[size];
                                                                                  }
                                                                              };

        public ScrollState(Parcelable superState)
        {
            super(superState);
        }

        private ScrollState(Parcel in)
        {
            super(in);
            // Must read in writeToParcel's order: the flag as a one-element array, then the
            // position.
            boolean[] values = new boolean[1];
            in.readBooleanArray(values);
            this.wasStarting = values[0];
            this.scrollPosition = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[] { this.wasStarting });
            out.writeFloat(this.scrollPosition);
        }
    }
}
