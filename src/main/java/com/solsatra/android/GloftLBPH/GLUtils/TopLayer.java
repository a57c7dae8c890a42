/*
 * Keeps marked overlay views drawn above their siblings in one shared container. Present tags a
 * view with a private marker and Dismiss clears its tag, and both then call Refresh. Refresh posts
 * a pass that brings every marked child to the front. SetContainer must run before Present; it
 * stores the group and installs a listener so each added child triggers Refresh, keeping overlays
 * above views added later.
 */
package com.solsatra.android.GloftLBPH.GLUtils;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Utility class for handling overlay views
 *		
 */
public class TopLayer 
{
	/**
	 * Shared by every call; until SetContainer sets it, Refresh returns without doing anything.
	 */
	public static ViewGroup container;
	
	public static class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener
	{

		@Override
		public void onChildViewRemoved(View parent, View child) 
		{
			
		}

		@Override
		public void onChildViewAdded(View parent, View child) 
		{
			Refresh();
		}
		
	}
	
	private static class LayerTag
	{
		
	}
	
	public static void Dismiss(View sender)
	{
		// Clears any tag, so the view fails the marker check in later Refresh passes.
		sender.setTag(null);
		Refresh();
	}
	
	public static void Present(final View sender)
	{
		// Replaces any existing tag. Refresh posts first, so this view is raised after the other
		// layers and ends up on top.
		sender.setTag(new LayerTag());
		Refresh();
		container.post(new Runnable()
		{

			@Override
			public void run() 
			{
				sender.bringToFront();
				// Before KitKat, bringToFront needs the parent redrawn for the new order to show.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				{
					((View)sender.getParent()).invalidate();
				}
			}
		});
	}
	
	public static void Refresh()
	{
		if(null == container)
		{
			return;
		}		
		container.post(new Runnable()
		{

			@Override
			public void run() 
			{
				// Collects before raising because bringToFront moves a child to the end of the
				// list and would shift the indices being looped over; layers A and B at indices 1
				// and 3 end up last, as A then B.
				ArrayList<View> layers = new ArrayList<View>();
				for(int n = 0; n < container.getChildCount(); n++)
				{
					View child = container.getChildAt(n);
					if(child.getTag() instanceof LayerTag)
					{
						layers.add(child);
					}
				}
				
				for(View layer : layers)
				{
					layer.bringToFront();
				}
			}
		});
	}
	
	public static void SetContainer(ViewGroup viewGroup)
	{
		container = viewGroup;
		viewGroup.setOnHierarchyChangeListener(new HierarchyChangeListener());
	}
}
