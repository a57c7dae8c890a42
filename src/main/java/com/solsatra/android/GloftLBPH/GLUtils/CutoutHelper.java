/*
 * Reports the display cutout's geometry (safe insets, waterfall insets and bounding rectangles)
 * through static methods that look up the CutoutHelper held by MainActivity.instance. That helper
 * wraps one DisplayCutout and fills display metrics once, when it is built. Each static returns 0,
 * or an array of four zeros, when the activity, the helper or the cutout is null. The edge codes
 * are 0 for left, 1 for right, 2 for top and 3 for bottom, and any other code gives 0.
 */
package com.solsatra.android.GloftLBPH.GLUtils;

import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;

import com.solsatra.android.GloftLBPH.MainActivity;

import java.util.List;

public class CutoutHelper
{
    public static int CutoutSafeInset(int edge)
    {
        MainActivity activity = MainActivity.instance;
        CutoutHelper cHelper = null;
        if(activity != null) { cHelper = activity.cutoutHelper; }

        if(cHelper != null)
        {
            if (cHelper.hasCutout())
            {
                DisplayCutout cutout = cHelper.cutout;
                // An edge code outside 0 to 3 matches no case and falls through to the return of 0
                // below.
                switch (edge) {
                    case 0: return cutout.getSafeInsetLeft();
                    case 1: return cutout.getSafeInsetRight();
                    case 2: return cutout.getSafeInsetTop();
                    case 3: return cutout.getSafeInsetBottom();
                }
            }
        }
        return 0;
    }

    public enum PointTransformation
    {
        ViewportToScreen,
        ScreenToViewport
    }

    public MainActivity activity;
    public DisplayMetrics metrics;
    public DisplayCutout cutout;

    public CutoutHelper(DisplayCutout cutout)
    {
        this.metrics = new DisplayMetrics();
        this.activity =  MainActivity.instance;
        // MainActivity.instance must already be set before this constructor runs. The metrics are
        // read only here and are never refreshed.
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        this.cutout = cutout;
    }

    public boolean hasCutout()
    {
        // A null cutout means the device reports no cutout, and every static query then returns
        // zeros.
        if(cutout != null) { return true; }
        return false;
    }

    // -- PUBLIC STATIC FUNCTIONS

    public static boolean DeviceHasCutout()
    {
        // Unlike the other statics, this one reads MainActivity.instance without a null check, so
        // the activity must exist first.
        if(MainActivity.instance.cutoutHelper != null)
            return MainActivity.instance.cutoutHelper.hasCutout();
        return false;
    }

    public static int WaterfallSafeInset(int edge)
    {
        // DisplayCutout.getWaterfallInsets exists only from API level 30, so older devices always
        // get 0.
        if (android.os.Build.VERSION.SDK_INT >= 30)
        {
            MainActivity activity = MainActivity.instance;
            CutoutHelper cHelper = null;
            if(activity != null) { cHelper = activity.cutoutHelper; }

            if(cHelper != null)
            {
                if (cHelper.hasCutout())
                {
                    DisplayCutout cutout = cHelper.cutout;

                    switch (edge)
                    {
                        case 0:
                            return cutout.getWaterfallInsets().left;
                        case 1:
                            return cutout.getWaterfallInsets().right;
                        case 2:
                            return cutout.getWaterfallInsets().top;
                        case 3:
                            return cutout.getWaterfallInsets().bottom;
                    }
                }
            }
        }
        return 0;
    }

    public static int[] GetBoundingRectangles()
    {
        MainActivity activity = MainActivity.instance;
        // This default is returned when there is no cutout. It has the length of one rectangle.
        int[] o = new int[] { 0, 0, 0, 0};
        if(activity != null)
        {
            CutoutHelper cHelper = activity.cutoutHelper;
            if(cHelper != null && cHelper.hasCutout())
            {
                List<Rect> boundingRects = cHelper.cutout.getBoundingRects();
                // Each rectangle takes four slots in the order left, right, top, bottom, which
                // differs from the Rect field order. Two rectangles give a length of 8, and an
                // empty list gives a zero-length array.
                int[] rects = new int[boundingRects.size() * 4];
                int i = 0;
                for(Rect rect : boundingRects)
                {
                    rects[i++] = rect.left;
                    rects[i++] = rect.right;
                    rects[i++] = rect.top;
                    rects[i++] = rect.bottom;
                }
                return rects;
            }
        }
        return o;
    }
}
