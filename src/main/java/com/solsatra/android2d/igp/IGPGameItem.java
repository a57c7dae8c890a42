/*
 * Adapts a list of GameInfo entries to rows of the IGP game list, each showing a splash thumbnail,
 * a logo and a scrolling hint. getView inflates a new row on each call and fills it from shared
 * state in IGP: the hint string for the game type, the bitmaps at the entry's index and a layout
 * height shared across adapters. Taps on the splash image reach clickListener, which reports a
 * tracking event. It then opens an HTML5 game's URL, offering a home-screen shortcut first, or
 * opens IGPScreenshot for the entry. The static clickLocked flag keeps a second tap from running
 * while one is handled.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.igp.ui.GameInfo;
import app.log.TextHelper;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.demounlocker.SMS;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IGPGameItem extends ArrayAdapter<GameInfo>
{
	public Activity activity;
	public ArrayList<GameInfo> items;
	/**
	 * The row most recently built by getView of any adapter, or null when the last item was null.
	 */
	public static View currentView;
	public ListView listView;
	/**
	 * Row height passed to the shared list_refs layout params.
	 */
	public int itemHeight;
	/**
	 * Shared by every adapter; the constructor's this.clickLocked refers to this static field and
	 * clears it.
	 */
	public static boolean clickLocked = false;
	/**
	 * Null until the first row is built.
	 */
	public static AbsListView.LayoutParams list_refs = null;

	public IGPGameItem(Activity activity, int textViewResourceId, ArrayList<GameInfo> newItems, ListView listView, int itemHeight)
	{
		super(activity, textViewResourceId, newItems);
		this.activity = activity;
		this.items = newItems;
		this.listView = listView;
		this.itemHeight = itemHeight;
		this.clickLocked = false;
	}
	
	/**
	 * Holds a row's child views while getView fills them. getView clears every field before
	 * returning, so the holder kept as the row's tag holds no views afterwards.
	 */
	public class ViewHolder
	{
		public LinearLayout layout;
		public ImageView splashImage;
		public ImageView logoImage;
		public IGPTextViewScroller hintText;
		public TextView hintBackground;
		public ImageView backgroundMask;
	}
	
	public View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Re-entry guard, released at the end of the handler on each path that returns
			// normally.
			if(clickLocked == true) return;
			
			clickLocked = true;
			
			if (view.getId() == R.id.wigp_img_splash_game && !IGP.closing)
			{
				// index is the list position, used to pick from items and sent as GAME_INDEX;
				// tracking reports gi.index, the entry's place in the embedded data.
				int index = listView.getPositionForView(view);
				GameInfo gi = items.get(index);
				if (gi == null)
				{
					clickLocked = false;
					return;
				}
				int _type = 0;
				if (gi != null) _type = gi.gameType;
				int actionType = -1;
				
				// A non-empty label takes precedence over the game type, so a labelled premium
				// game gets the label code. Otherwise type 0, type 2 and any other type each map
				// to their own action code; for example, an empty label with type 2 gives 303319.
				if(gi.label.equals("") == false)
					actionType = 353164;
				else if(_type == 0)
					actionType = 216527;
				else if(_type == 2)
					actionType = 303319;
				else
					actionType = 216526;
				
				if(actionType != -1)
				{
					int featuredType = -1;
					
					if(gi.mode == 0)	featuredType = 234551;
					else				featuredType = 234552;
					
					// The event reports whether the default mix is in use, the game name, its
					// 1-based position gi.index + 1 and the codes chosen above.
					IGP.trackEvent(51909, (IGP.useDefaultMix == true) ? 234550 : 234549, IGP.trackLabel,  gi.name, featuredType, gi.index+1, 216525, actionType);
				}
				
				// HTML5 games open their URL through IGPUtils.onGotoWapshop, after a LudiGames
				// home-screen shortcut to the same URL is offered.
				if(_type == 2)
				{
					String URL = gi.url;
					
		            // From API 26 the pinned-shortcut API is used. When pinning is unsupported or
		            // a shortcut with the LudiGames id is already pinned, the URL opens at once;
		            // otherwise a pin request is made, and the URL is kept in
		            // IGP.pendingWapshopUrl instead of being opened here.
		            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		            {
		            	ShortcutInfo shortcut = new ShortcutInfo.Builder(activity.getBaseContext(), "LudiGames")
		            			.setShortLabel("LudiGames")
		            			.setLongLabel("Click here for more HTML5 game")
		            			.setIcon(Icon.createWithResource(activity.getBaseContext(), R.drawable.wigp_pzoo_shortcut))
		            			.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)))
	            			.build();
		            	
		            	ShortcutManager shortcutManager = activity.getBaseContext().getSystemService(ShortcutManager.class);
				           
				        List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();

				        boolean install = false;
				        
				        for(int i = 0; i < pinnedShortcuts.size() && install == false; i++)
				        {
			            	if(pinnedShortcuts.get(i).getId().equals(shortcut.getId()))
					        	install = true;
				        }
				        
				        if(shortcutManager.isRequestPinShortcutSupported() == false || install == true)
				        {
		            		IGPUtils.onGotoWapshop(activity, URL);
				        }
		            	else
                        {
							Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(shortcut);
							// Android 12 and later reject a PendingIntent created without a
							// mutability flag.
							PendingIntent successCallback = PendingIntent.getBroadcast(activity.getBaseContext(), 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);
					        shortcutManager.requestPinShortcut(shortcut, successCallback.getIntentSender());
					        IGP.pendingWapshopUrl = URL;
                        }
		            }
		            else
		            {
		            	// Below API 26 the launcher broadcast is sent once per activity,
		            	// remembered by the LudiGames preference, and the URL opens on every tap.
		            	SharedPreferences shortcutFlag = activity.getPreferences(Context.MODE_PRIVATE);
		            	
		            	if(!shortcutFlag.getBoolean("LudiGames", false))
		            	{
		            		Intent install = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		            		Intent intent = new Intent();
		            		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, install);
		                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "LudiGames");

		                    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity.getBaseContext(), R.drawable.wigp_pzoo_shortcut));

		                    // don't create a duplicate shortcut
		                    intent.putExtra("duplicate", false);
		                    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		                    activity.getBaseContext().sendBroadcast(intent);

		                    SharedPreferences.Editor editor = shortcutFlag.edit();
		                    editor.putBoolean("LudiGames", true);
		                    editor.commit();
		            	}
		            	
	            		IGPUtils.onGotoWapshop(activity, URL);
		            }
		            
				}
				else
				{
					// Other game types show IGPScreenshot; SINGLE_TOP with REORDER_TO_FRONT brings
					// an open instance forward instead of stacking a new one.
					Intent intent = new Intent(activity, IGPScreenshot.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("GAME_INDEX", index);
					intent.putExtra("GAME_TYPE", _type);
					activity.startActivity(intent);
				}
			}
			clickLocked = false;
		}
	};
	
	/**
	 * Ignores convertView and inflates a new row on every call, so no row view is reused. For a
	 * null item it returns null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		String model = android.os.Build.MODEL.toUpperCase();
		
		// On the two listed device models with an Arabic default locale, the process-wide default
		// locale is switched to English before the row is built.
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("ar"))
		{
			if(model != null && (model.equalsIgnoreCase("A168-L09") || android.os.Build.MODEL.equalsIgnoreCase("ALE-L21")))
				Locale.setDefault(new Locale("en"));
		}
		
		currentView = null;
		GameInfo gi = items.get(position);
		
		if (gi != null)
		{
			int index = gi.index;
			String hintTextValue;
			int type = gi.gameType;
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			currentView = inflater.inflate(R.layout.wdigp_game_item, null);
			holder = new ViewHolder();
			
			holder.layout = (LinearLayout)currentView.findViewById(R.id.wigp_layout_game);
			holder.splashImage = (ImageView)currentView.findViewById(R.id.wigp_img_splash_game);
			holder.logoImage = (ImageView)currentView.findViewById(R.id.wigp_img_logo_game);
			holder.hintText = (IGPTextViewScroller)currentView.findViewById(R.id.wigp_tv_hint);
			// For Arabic, the hint scrolls left to right.
			holder.hintText.setScrollLeftToRight(IGP.IsLanguage("AR"));
			holder.hintBackground = (TextView)currentView.findViewById(R.id.wigp_tv_hint_bg);
			holder.backgroundMask = (ImageView)currentView.findViewById(R.id.wigp_img_background_mask);

			currentView.setTag(holder);

			if (type == 1)
			{
				hintTextValue = IGP.getIGPString(IGP.premiumHintStringId);

				// The price is appended only for premium games that are not installed. Its
				// parentheses become spaces, and the trimmed, upper-cased text is wrapped again,
				// so a price of (abc) turns the hint into hint (ABC).
				if (!IGPUtils.IsGameInstalled(gi))
				{
					String popup_price = SMS.getPriceTextIGP(gi.extra,gi.name,IGP.languageCodes[IGP.languageIndex]);
					if(popup_price != null && popup_price.equals("") == false)
					{
						hintTextValue = TextHelper.concatPair(hintTextValue, TextHelper.concatThree(" (", popup_price.replace('(',' ').replace(')',' ').trim().toUpperCase(), ")"));
					}
				}
			}
			else if (type == 0)
			{
				hintTextValue = IGP.getIGPString(IGP.freemiumHintStringId);
			}
			else if(type == 2)
			{
				hintTextValue = IGP.getIGPString(IGP.html5HintStringId);
			}
			else
			{
				hintTextValue = null;
			}
			
			// An SFR profile replaces any type hint with the touch-here string; a null hint leaves
			// the layout's text unchanged.
			if(IGP.sfrProfile == true)
			{
				String sfrText = activity.getResources().getString(R.string.wdigp_touch_here_SFR);
				holder.hintText.setText(sfrText);
			}
			else if (hintTextValue != null) holder.hintText.setText(hintTextValue);
			
			// When Arabic is selected but IsSupportAR() is false, IGP.getArabicFont() is applied
			// if it returns a font.
			if(IGP.IsLanguage("AR") == true && IGP.IsSupportAR() == false)
			{
				Typeface tf = IGP.getArabicFont();
				
				if(tf != null) holder.hintText.setTypeface(tf);
			}
			
			if (IGP.IsLanguage("TH"))
			{
			}	
			holder.hintText.setPadding(10,0,0,0);
			
			holder.splashImage.setOnClickListener(clickListener);

			ArrayList<Bitmap> thumbBitmaps;

			// W is the size passed to IGPUtils.ImproveBitmap for both images: 168 by default, or
			// the thumbnail's height when IsResolutionScale() is false. Thumbnail and icon are
			// looked up by gi.index and skipped when the list is shorter or holds null there.
			int W = 168;
			if((thumbBitmaps = IGP.thumbnailBitmaps) != null && index < thumbBitmaps.size() && IGP.thumbnailBitmaps.get(index) != null)
			{
				int x = IGP.thumbnailBitmaps.get(index).getHeight();				
				x /= IGP.screenDensity;				

				int h = IGP.thumbnailBitmaps.get(index).getWidth();
				h /= IGP.screenDensity;
				
				// scaled resolutions keep the default size
				if(!IGP.IsResolutionScale())
					W = IGP.thumbnailBitmaps.get(index).getHeight();
			}
			
			boolean portrait = IGP.isPortrait;
			
			currentView.setPadding(0, 0, 0, 0);
			
			// Shared by all adapters and recreated when this adapter's itemHeight differs from
			// the shared height.
			if(list_refs == null || list_refs.height != itemHeight) list_refs = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
			
			if(list_refs != null)
			{
				holder.layout.setLayoutParams(list_refs);
			}
			
			if(IGP.backgroundMaskBitmap != null)
			{
				holder.backgroundMask.setImageBitmap(IGP.backgroundMaskBitmap);
			}

			if(IGP.thumbnailBitmaps != null && index < IGP.thumbnailBitmaps.size() && IGP.thumbnailBitmaps.get(index) != null)
				holder.splashImage.setImageBitmap(IGPUtils.ImproveBitmap(activity, IGP.thumbnailBitmaps.get(index), W));
			
			if(IGP.iconBitmaps != null && index < IGP.iconBitmaps.size() && IGP.iconBitmaps.get(index) != null)
				holder.logoImage.setImageBitmap(IGPUtils.ImproveBitmap(activity, IGP.iconBitmaps.get(index), W));
			
			holder.hintText.setSelected(true);
		}
		else
		{
			holder = null;
		}

		// Drops the holder's references; the views stay in the returned row.
		if (holder != null)
		{
			holder.layout = null;
			holder.splashImage = null;
			holder.logoImage = null;
			holder.hintBackground = null;
			holder.hintText = null;
			holder.backgroundMask = null;
		}
		
		return currentView;
	}
}
