/*
 * Shows one game from the shared IGP game list as a screenshot screen, picked by the GAME_INDEX
 * extra, with close, skip and buy controls, a price or hint text, a condition text and a line of
 * legal links. initViews builds the views and must run before refreshTexts, which reads the views
 * it looks up; onCreate and onNewIntent run it, and every window-focus gain runs refreshTexts
 * again. Releasing a touch on a control leads to returnToIgp, startPurchaseFlow or the video
 * activity. startPurchaseFlow either shows an already-installed dialog, starts an SMS purchase, or
 * opens IGPDownloadFreemium for request code 100, whose result codes 101 and 102 onActivityResult
 * handles. State is shared through static fields here and in IGP, and each lifecycle step finishes
 * the screen once IGP.closing or a force stop is seen.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.log.TextHelper;
import app.igp.ui.BackKeyListener;
import app.igp.core.ui.ConnectionSettingsClickListener;
import app.igp.ui.CookiesPolicyLink;
import app.igp.ui.DialogCloseClickListener;
import app.igp.ui.DialogDismissClickListener;
import app.igp.ui.DismissScreenshotClickListener;
import app.igp.ui.EulaLink;
import app.igp.ui.GameInfo;
import app.igp.ui.NoActionButtonLink;
import app.igp.ui.PressableLinkMovementMethod;
import app.igp.ui.PrivacyPolicyLink;
import app.igp.ui.ScreenshotKeyListener;
import app.igp.ui.TermsOfUseLink;
import app.igp.ui.WapshopClickListener;

import com.solsatra.android.GloftLBPH.GLUtils.LowProfileListener;
import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;
import com.solsatra.android2d.demounlocker.SMS;
import com.solsatra.android2d.demounlocker.SMSDevice;

public class IGPScreenshot extends Activity
{
  /**
   * Set in onCreate to the newest instance, even one that finishes at once; used as the context
   * for the wifi checks, the toast and starting the video activity.
   */
  public static Activity currentActivity = null;
  /**
   * Static guard around the condition-text click so that handler cannot run twice at once;
   * onCreate resets it to false.
   */
  public static boolean busy = false;
  /**
   * Row in IGP.gameItems taken from the intent; stays -1 until initViews reads it, and is passed
   * on to the video activity and to IGP.getFullPageURL.
   */
  public int gameIndex = -1;
  /**
   * From the GAME_TYPE extra. 0 hides close, skip and the hint area and, with an empty label,
   * starts the purchase at once; the condition-text click handler only acts when it is 1, and
   * refreshTexts builds a price hint only for 1.
   */
  public int gameType = 0;
  /**
   * onSaveInstanceState writes this flag with newApkPath and apkName to preferences and then
   * resets all three, so each value is saved once.
   */
  public static boolean needInstallGame = false;
  public static String apkName = "";
  public static String newApkPath = "";
  public ImageView transparentImage = null;
  public RelativeLayout hintLayout = null;
  /**
   * Time of the last accepted touch release; static, so the 1000 ms debounce also holds across
   * instances.
   */
  public static long lastTouchTime = 0L;
  public GameInfo currentGame = null;
  public Button closeButton;
  public Button skipButton;
  public Button buyButton;
  public ImageView playImage = null;
  public TextView conditionText;
  /**
   * Captured only while null, so later initViews calls keep the first object; the cast requires
   * the screenshot layout's parent to be a LinearLayout.
   */
  public LinearLayout.LayoutParams screenshotLayoutParams = null;
  public TextView hintText;
  public RelativeLayout mainLayout = null;
  public RelativeLayout screenshotLayout;
  public ImageView screenshotImage;
  /**
   * True once the screen is finishing; startPurchaseFlow, the click handler and
   * onWindowFocusChanged do nothing while it is set, and initViews clears it at its end.
   */
  public boolean isClosing = false;
  /**
   * Read from PLAY_TRAILER in onCreate and consumed on the first window-focus gain, which sets
   * isPlayingTrailer; that flag then makes initViews and returnToIgp finish the screen.
   */
  public boolean playTrailer = false;
  public boolean isPlayingTrailer = false;
  /**
   * Copy of the game's label; whether it is empty decides if close, skip and the play image are
   * shown and if a type 0 screen buys right away.
   */
  public String legalText = "";
  
  public void initViews()
  {
    if (this.isPlayingTrailer) {
      finish();
    }
    // Every findViewById below depends on this choice of portrait or landscape layout.
    setContentView(IGP.isPortrait ? R.layout.wigp_screenshot_portrait : R.layout.wigp_screenshot);
    IGPUtils.setActivityOrientation(this, IGP.isPortrait);
    
    this.mainLayout = ((RelativeLayout)findViewById(R.id.wigp_main_screenshot));
    
    // Needs the intent to carry extras; Bundle.getInt gives 0 for a missing key, so a missing
    // GAME_INDEX selects the first game.
    this.gameIndex = getIntent().getExtras().getInt("GAME_INDEX");
    // An index outside the list leaves currentGame null, and the screen finishes a few steps
    // below.
    if ((this.gameIndex >= 0) && (IGP.gameItems != null) && (this.gameIndex < IGP.gameItems.size())) {
      this.currentGame = IGP.gameItems.get(this.gameIndex);
    }
    this.gameType = getIntent().getExtras().getInt("GAME_TYPE");
    
    this.closeButton = ((Button)findViewById(R.id.wigp_btn_screenshot_close));
    this.skipButton = ((Button)findViewById(R.id.wigp_btn_screenshot_skip));
    this.conditionText = ((TextView)findViewById(R.id.wigp_tv_condition));
    this.screenshotImage = ((ImageView)findViewById(R.id.wigp_img_screenshot));
    this.buyButton = ((Button)findViewById(R.id.buy_item));
    // For type 0 the layout must contain both buttons, since they are hidden without a null check.
    if (this.gameType != 0)
    {
      if (this.closeButton != null) {
        this.closeButton.setOnTouchListener(this.touchListener);
      }
      if (this.skipButton != null) {
        this.skipButton.setOnTouchListener(this.touchListener);
      }
      if (this.conditionText != null)
      {
        this.conditionText.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.conditionText.setOnClickListener(this.clickListener);
      }
    }
    else
    {
      this.closeButton.setVisibility(View.GONE);
      this.skipButton.setVisibility(View.GONE);
    }
    // isClosing is set with finish so later focus callbacks and purchase calls on this instance
    // return early.
    if (this.currentGame == null)
    {
      finish();
      this.isClosing = true;
      return;
    }
    this.legalText = this.currentGame.label;
    // The label must be non-null here; a non-empty label shows close, skip and the play image even
    // for type 0.
    if (!this.legalText.equals(""))
    {
      if (this.closeButton != null)
      {
        this.closeButton.setOnTouchListener(this.touchListener);
        this.closeButton.setVisibility(View.VISIBLE);
      }
      if (this.skipButton != null)
      {
        this.skipButton.setOnTouchListener(this.touchListener);
        this.skipButton.setVisibility(View.VISIBLE);
      }
      this.playImage = ((ImageView)findViewById(R.id.wigp_screenshot_play));
      this.playImage.setImageBitmap(IGP.welcomeBitmapBack);
      this.playImage.setOnTouchListener(this.touchListener);
      // The play image takes the bitmap's size scaled by screen density, e.g. a 40x30 bitmap at
      // density 2.0 becomes 80x60 pixels.
      ViewGroup.LayoutParams localLayoutParams = this.playImage.getLayoutParams();
      localLayoutParams.height = ((int)(IGP.welcomeBitmapBack.getHeight() * IGP.screenDensity));
      localLayoutParams.width = ((int)(IGP.welcomeBitmapBack.getWidth() * IGP.screenDensity));
      if (this.playImage != null)
      {
        // Shown only while wifi is up; onWindowFocusChanged repeats this check on each focus gain.
        if (IGPUtils.IsWifiAlive(currentActivity)) {
          this.playImage.setVisibility(View.VISIBLE);
        } else {
          this.playImage.setVisibility(View.GONE);
        }
      }
    }
    if ((IGP.frameBitmaps != null) && (this.screenshotImage != null))
    {
      // frameBitmaps has no entries for the html5 items unless the index is inside the range. With
      // html5Count 2 and a game index of 5, i is 3. If html5ItemIndex is 6, the 2 is added back and
      // i is 5. The game's index, not the row: the offline feed's list holds no html5 entry.
      int i = this.currentGame.index - IGP.html5Count;
      if (IGP.html5Count != 0)
      {
        if ((IGP.html5ItemIndex != -1) && (this.currentGame.index <= IGP.html5ItemIndex)) {
          i += IGP.html5Count;
        }
      }
      // Only the upper bound is checked; when the game has a frame list, its first frame becomes
      // the screenshot.
      if (i < IGP.frameBitmaps.size()) {
        if (IGP.frameBitmaps.get(i) != null) {
          this.screenshotImage.setImageBitmap(IGP.frameBitmaps.get(i).get(0));
        }
      }
    }
    this.hintLayout = ((RelativeLayout)findViewById(R.id.wigp_layout_tv_screenshot_hint));
    this.hintText = ((TextView)findViewById(R.id.wigp_tv_screenshot_hint));
    if (this.gameType != 0)
    {
      // The Arabic font is applied only when the device lacks Arabic support, but the gravity
      // change applies in both cases.
      if (IGP.IsLanguage("AR"))
      {
        if (!IGP.IsSupportAR())
        {
          Typeface localTypeface = IGP.getArabicFont();
          if (localTypeface != null) {
            this.hintText.setTypeface(localTypeface);
          }
        }
        this.hintText.setGravity(5);
      }
    }
    else {
      this.hintLayout.setVisibility(View.GONE);
    }
    Object localObject;
    // For type 0 with a label the get-game string is set here, but refreshTexts then replaces it
    // with the hintTextIndex string whenever that string is non-null.
    if ((this.gameType == 0) && (!this.legalText.equals("")))
    {
      localObject = IGP.getIGPString(IGP.getGameTextIndex);
      this.hintText.setText((CharSequence)localObject);
      this.hintText.setVisibility(View.VISIBLE);
    }
    // Runs after currentGame, buyButton, closeButton and hintText are set, since it reads all of
    // them.
    refreshTexts();
    this.screenshotLayout = ((RelativeLayout)findViewById(R.id.wigp_screenshot_layout));
    if ((this.screenshotLayoutParams == null) && (this.screenshotLayout != null)) {
      this.screenshotLayoutParams = ((LinearLayout.LayoutParams)this.screenshotLayout.getLayoutParams());
    }
    // For non-zero types the whole hint area takes touches, and releasing on it starts the
    // purchase.
    if (this.gameType != 0)
    {
      if (this.hintLayout != null)
      {
        this.hintLayout.setVisibility(View.VISIBLE);
        this.hintLayout.setOnTouchListener(this.touchListener);
      }
    }
    else if ((this.gameType == 0) && (!this.legalText.equals(""))) {
      this.hintLayout.setVisibility(View.VISIBLE);
    } else {
      this.hintLayout.setVisibility(View.GONE);
    }
    this.transparentImage = ((ImageView)findViewById(R.id.wigp_img_transprent));
    this.transparentImage.setVisibility(View.GONE);
    
    // The buy bar is hidden and the single buy button is shown in its place.
    localObject = (LinearLayout)findViewById(R.id.wigp_view_screenshot_buy);
    if ((localObject != null) && (this.buyButton != null))
    {
      ((LinearLayout)localObject).setVisibility(View.GONE);
      this.buyButton.setVisibility(View.VISIBLE);
    }
    // Cleared last so the startPurchaseFlow call below is not blocked by an earlier finish on this
    // instance.
    this.isClosing = false;
    // A type 0 game with no label shows no screen of its own and goes straight to the purchase;
    // onActivityResult then returns to the list.
    if ((this.gameType == 0) && (this.legalText.equals(""))) {
      startPurchaseFlow();
    }
  }
  
  /**
   * Chooses one of three paths: installed game, SMS purchase for game type 1, or freemium
   * download. It returns early while any closing flag is set.
   */
  public final void startPurchaseFlow()
  {
    if ((IGP.closing) || (this.isClosing) || (isFinishing())) {
      return;
    }
    // Called on every purchase attempt, ahead of the IsGameInstalled test.
    IGPUtils.GetGLGameInstalled(IGP.mainActivity);
    if (this.currentGame != null)
    {
      if (IGPUtils.IsGameInstalled(this.currentGame))
      {
        final Dialog dialog = new Dialog(this);
        
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.wdigp_time_out_popup);
        TextView localTextView1 = (TextView)dialog.findViewById(R.id.txt_time_out);
        TextView localTextView2 = (TextView)dialog.findViewById(R.id.txt_title_time_out);
        localTextView2.setVisibility(View.GONE);
        String str3 = IGP.getIGPString(IGP.alreadyInstalledTextIndex);
        // Capitalises the first character, so the string needs at least one character:
        // substring(0, 1) throws on an empty string.
        localTextView1.setText(Html.fromHtml(str3.substring(0, 1).toUpperCase() + str3.substring(1)));
        final Button localButton1 = (Button)dialog.findViewById(R.id.dialogButtonOK);
        Button localButton2 = (Button)dialog.findViewById(R.id.dialogButtonSettings);
        localButton1.setOnClickListener(new DialogCloseClickListener(this, dialog));
        localButton2.setVisibility(View.GONE);
        // The key listener handles keys on the dialog instead of the activity's dispatchKeyEvent.
        dialog.setOnKeyListener(new ScreenshotKeyListener(this, dialog));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        localButton1.setText(IGP.getIGPString(IGP.confirmTextIndex));
        dialog.show();
      }
      else if (this.currentGame.gameType == 1)
      {
        // Checked again because closing may have begun after the first check.
        if ((IGP.closing) || (this.isClosing) || (isFinishing())) {
          return;
        }
        SMSDevice device = new SMSDevice();
        // Buying goes ahead when getSimState2 is neither 0 nor 1 and SMS.isWapProfile() is false,
        // or whenever SMS.useNotBuyGameWithoutSimCard() is false; otherwise only a toast is shown.
        if (((device.getSimState2() != 1) && (device.getSimState2() != 0) && (!SMS.isWapProfile())) || (!SMS.useNotBuyGameWithoutSimCard()))
        {
          String str1 = IGP.getAppProperty("PHONE-MODEL");
          // A missing or empty PHONE-MODEL property is sent as "0".
          if ((str1 == null) || (str1.equals(""))) {
            str1 = "0";
          }
          // The same pair of tracking values is built from mode and useDefaultMix here and in both
          // error paths; the game index is sent 1-based, so index 0 is sent as 1.
          int j = this.currentGame.mode == 0 ? 234551 : 234552;
          int k = IGP.useDefaultMix ? 234550 : 234549;
          // The class name is passed to SMS as text, here and in the click handler, so renaming
          // the class means changing both strings.
          String str2 = "com.solsatra.android2d.igp.IGPScreenshot";
          SMS.stateBuyIGP(this.currentGame.extra, this.currentGame.name, IGP.getFullPageURL(this.gameIndex), str1, str2, IGP.buyTag, true, k, j, this.currentGame.index + 1);
        }
        else
        {
          Toast.makeText(currentActivity, IGP.getIGPString(IGP.noSimCardTextIndex), 0).show();
        }
      }
      else
      {
        // Without connectivity, a dialog offers a settings button, the event is tracked, and the
        // method returns before any download starts.
        if (!IGPUtils.HasConnectivity())
        {
          final Dialog dialog = new Dialog(this);
          
          dialog.requestWindowFeature(1);
          dialog.setContentView(R.layout.wdigp_time_out_popup);
          TextView localTextView1 = (TextView)dialog.findViewById(R.id.txt_time_out);
          TextView localTextView2 = (TextView)dialog.findViewById(R.id.txt_title_time_out);
          localTextView2.setText(Html.fromHtml(IGP.getIGPString(IGP.noConnectionTitleIndex)));
          localTextView1.setText(Html.fromHtml(IGP.getIGPString(IGP.noConnectionTextIndex)));
          final Button localButton1 = (Button)dialog.findViewById(R.id.dialogButtonOK);
          Button localButton2 = (Button)dialog.findViewById(R.id.dialogButtonSettings);
          localButton1.setOnClickListener(new DialogDismissClickListener(this, dialog));
          localButton2.setOnClickListener(new ConnectionSettingsClickListener(this, dialog));
          dialog.setCancelable(true);
          dialog.setCanceledOnTouchOutside(false);
          localButton1.setText(IGP.getIGPString(IGP.confirmTextIndex));
          localButton2.setText(IGP.getIGPString(IGP.secondaryTextIndex));
          dialog.show();
          
          int j = this.currentGame.mode == 0 ? 234551 : 234552;
          int k = IGP.useDefaultMix ? 234550 : 234549;
          IGP.trackEvent(51909, k, IGP.trackLabel, this.currentGame.name, j, this.currentGame.index + 1, 216527, 241279);
          return;
        }
        // The static extraValue must be set before IGPDownloadFreemium starts, since it is not
        // passed in the intent.
        if (IGP.useDefaultMix) {
          IGPDownloadFreemium.extraValue = "";
        } else {
          IGPDownloadFreemium.extraValue = this.currentGame.platform;
        }
        Intent intent = new Intent(this, IGPDownloadFreemium.class);
        intent.putExtra("GAME_INDEX", this.currentGame.index);
        intent.putExtra("PAGE_CODE", this.currentGame.extra);
        intent.putExtra("GAME_CODE", this.currentGame.name);
        intent.putExtra("GAME_LIST", this.currentGame.mode);
        intent.putExtra("GAME_PRODUCTID", this.currentGame.developer);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 100 is the only code onActivityResult acts on.
        startActivityForResult(intent, 100);
        // In landscape the hint area gets a bottom margin of 22 scaled by density, e.g. 33 pixels
        // at density 1.5.
        if (!IGP.isPortrait)
        {
          RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)this.hintLayout.getLayoutParams();
          localLayoutParams.setMargins(0, 0, 0, (int)(IGP.screenDensity * 22.0F));
          this.hintLayout.setLayoutParams(localLayoutParams);
        }
      }
    }
  }
  
  /**
   * Handles only request 100: result 101 opens IGPDownloadFreemium.downloadUrl with a view intent,
   * result 102 tracks the failure and shows an error dialog, and any other result only triggers
   * the return check.
   */
  public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    if (paramInt1 == 100)
    {
      if (paramInt2 == 101)
      {
        try
        {
          // A 100 ms pause before the view intent starts; an interruption just ends the pause
          // early.
          Thread.sleep(100L);
        }
        catch (InterruptedException localInterruptedException) {}
        Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(IGPDownloadFreemium.downloadUrl));
        try
        {
          // The URL opens in its own task.
          localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          
          startActivity(localIntent);
        }
        catch (Exception localException)
        {
          // A second attempt builds the same intent again and is not wrapped in a try.
          localIntent = new Intent("android.intent.action.VIEW", Uri.parse(IGPDownloadFreemium.downloadUrl));
          localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          
          startActivity(localIntent);
        }
      }
      else if (paramInt2 == 102)
      {
        int i = this.currentGame.mode == 0 ? 234551 : 234552;
        int j = IGP.useDefaultMix ? 234550 : 234549;
        IGP.trackEvent(51909, j, IGP.trackLabel, this.currentGame.name, i, this.currentGame.index + 1, 216527, 241279);
        
        // Joins the error text and its detail with an HTML line break and then capitalises the
        // first character.
        String localObject = IGP.getIGPString(IGP.resultErrorTextIndex) + "<br />" + IGP.getIGPString(IGP.resultErrorDetailIndex);
        
        localObject = localObject.substring(0, 1).toUpperCase() + localObject.substring(1);
        
        final Dialog localDialog = new Dialog(this);
        
        localDialog.requestWindowFeature(1);
        localDialog.setContentView(R.layout.wdigp_time_out_popup);
        TextView localTextView1 = (TextView)localDialog.findViewById(R.id.txt_time_out);
        TextView localTextView2 = (TextView)localDialog.findViewById(R.id.txt_title_time_out);
        localTextView2.setVisibility(View.GONE);
        localTextView1.setText(Html.fromHtml(localObject));
        Button localButton1 = (Button)localDialog.findViewById(R.id.dialogButtonSettings);
        Button localButton2 = (Button)localDialog.findViewById(R.id.dialogButtonOK);
        // The settings-slot button goes to WapshopClickListener, and the OK button gets
        // DismissScreenshotClickListener.
        localButton1.setOnClickListener(new WapshopClickListener(this, localDialog));
        localButton2.setOnClickListener(new DismissScreenshotClickListener(this, localDialog));
        localDialog.setOnKeyListener(new BackKeyListener(this, localDialog));
        localDialog.setCancelable(true);
        localDialog.setCanceledOnTouchOutside(false);
        localButton1.setText(IGP.getIGPString(IGP.secondaryTextIndex));
        localButton2.setText(IGP.getIGPString(IGP.confirmTextIndex));
        localDialog.show();
      }
      // Screens with no label act only as a pass-through to the purchase, so they go back to the
      // list once the result is handled. After a failure the dialog's buttons close the screen.
      if ((paramInt2 != 102) && (this.currentGame.label.equals(""))) {
        returnToIgp();
      }
    }
    // Every request code still reaches the framework.
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
  }
  
  /**
   * isClosing is set before finish so pending callbacks stop, then the list activity comes back to
   * the front as its existing instance instead of a new one.
   */
  public void returnToIgp()
  {
    if (this.isPlayingTrailer) {
      finish();
    }
    this.isClosing = true;
    finish();
    
    Intent intent = new Intent(this, IGPNew.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent);
  }
  
  /**
   * Action 0 only shows the pressed look; action 1 restores it and then acts. The listener returns
   * false except for a debounced release, so the view's own handling still runs.
   */
  public View.OnTouchListener touchListener = new View.OnTouchListener()
  {
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
    {
      int i = paramView.getId();
      // The mask drops the pointer-index bits and keeps only the action code.
      int j = paramMotionEvent.getAction() & 0xFF;
      
      View targetView = paramView;
      switch (j)
      {
      case 0: 
        setButtonPressed(i, true);
        break;
      case 1: 
        setButtonPressed(i, false);
        
        float f1 = paramMotionEvent.getRawX();
        float f2 = paramMotionEvent.getRawY();
        
        // the skip button reacts to touches over the whole hint area
        if (i == R.id.wigp_btn_screenshot_skip) {
          targetView = IGPScreenshot.this.hintLayout;
        }
        // A release within 1000 ms of the last accepted one is consumed and ignored without
        // updating the time: accepted at 5000 ms, a release at 5600 is dropped and one at 6100
        // passes.
        if (SystemClock.elapsedRealtime() - IGPScreenshot.lastTouchTime < 1000L) {
          return true;
        }
        // The time is stored before the bounds test, so a release outside the control still starts
        // a new 1000 ms window.
        IGPScreenshot.lastTouchTime = SystemClock.elapsedRealtime();
        if (!IGP.isInConTrol(f1, f2, targetView)) {
          break;
        }
        if (i == R.id.wigp_btn_screenshot_close) {
          IGPScreenshot.this.returnToIgp();
        } else if ((i == R.id.wigp_btn_screenshot_skip) || (i == R.id.wigp_layout_tv_screenshot_hint) || (i == R.id.buy_item)) {
          IGPScreenshot.this.startPurchaseFlow();
        } else if (i == R.id.wigp_screenshot_play) {
          Intent localIntent = new Intent(IGPScreenshot.currentActivity, IGPVideo.class);
          // Repeated taps reuse one video activity.
          localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          localIntent.putExtra("GAME_INDEX", IGPScreenshot.this.gameIndex);
          localIntent.putExtra("GAME_TYPE", IGPScreenshot.this.gameType);
          IGPScreenshot.currentActivity.startActivity(localIntent);
        }
        break;
      }
      return false;
    }
    
    // Swaps the look of the released or pressed control; the hint-area and buy ids also change the
    // skip button's background.
    public final void setButtonPressed(int paramInt, boolean paramBoolean)
    {
      if (paramInt == R.id.wigp_btn_screenshot_close)
      {
        IGPScreenshot.this.closeButton.setBackgroundResource(paramBoolean ? R.drawable.wigp_style_button_close_press : R.drawable.wigp_style_button_close);
      }
      else if ((paramInt == R.id.wigp_btn_screenshot_skip) || (paramInt == R.id.wigp_layout_tv_screenshot_hint) || (paramInt == R.id.buy_item))
      {
        IGPScreenshot.this.skipButton.setBackgroundResource(paramBoolean ? R.drawable.wigp_style_button_next_press : R.drawable.wigp_style_button_next);
      }
      else if (paramInt == R.id.wigp_screenshot_play)
      {
        IGPScreenshot.this.playImage.setImageBitmap(paramBoolean ? IGP.welcomeBitmapFront : IGP.welcomeBitmapBack);
      }
    }
  };
  public View.OnClickListener clickListener = new View.OnClickListener()
  {
    public void onClick(View paramView)
    {
      // Only type 1 screens handle clicks, and busy is cleared again before returning.
      if (IGPScreenshot.busy) {
        return;
      }
      if (IGPScreenshot.this.gameType != 1) {
        return;
      }
      IGPScreenshot.busy = true;
      if (paramView.getId() == R.id.wigp_tv_condition) {
        if (IGPScreenshot.this.currentGame != null) {
          // The legal text is requested only for a game that is not installed and while the screen
          // is not closing.
          if ((!IGPUtils.IsGameInstalled(IGPScreenshot.this.currentGame)) && (!IGP.closing) && (!IGPScreenshot.this.isClosing) && (!IGPScreenshot.this.isFinishing())) {
            SMS.getLegalIGP("com.solsatra.android2d.igp.IGPScreenshot", IGPScreenshot.this.currentGame.name);
          }
        }
      }
      IGPScreenshot.busy = false;
    }
  };
  
  /**
   * Builds the buy label, the hint, the condition text and the legal-links line from the current
   * game and language. It runs from initViews and on every focus gain, so prices and texts are
   * rebuilt each time.
   */
  public final void refreshTexts()
  {
    Object localObject1 = TextHelper.newBuilderWith("<font color=\"#0E69FF\">").append(IGP.getIGPString(IGP.buyGameTextIndex)).append("</font>").toString();
    // currentGame is checked again here, so the lookup is repeated with the same bounds check as
    // initViews.
    if (this.currentGame == null)
    {
      this.gameIndex = getIntent().getExtras().getInt("GAME_INDEX");
      if ((this.gameIndex >= 0) && (IGP.gameItems != null) && (this.gameIndex < IGP.gameItems.size())) {
        this.currentGame = IGP.gameItems.get(this.gameIndex);
      }
    }
    // A type 0 game or one IsGameAvailable accepts gets the get-game label; any other game gets
    // the buy label plus a price suffix when a price text exists.
    if (((this.currentGame != null) && (this.currentGame.gameType == 0)) || (IGPUtils.IsGameAvailable(this.currentGame)))
    {
      localObject1 = TextHelper.newBuilderWith("<font color=\"#0E69FF\">").append(IGP.getIGPString(IGP.getGameTextIndex)).append("</font>").toString();
    }
    else
    {
      String str1 = null;
      if (this.currentGame != null) {
        str1 = SMS.getPriceTextIGP(this.currentGame.extra, this.currentGame.name, IGP.languageCodes[IGP.languageIndex]);
      }
      if ((str1 != null) && (!str1.equals("")))
      {
        // The parentheses become spaces and are trimmed off, e.g. "(1,99 eur)" becomes "1,99 EUR"
        // and, outside Arabic, is shown as "<br><small>(1,99 EUR)</small>" after the label.
        str1 = str1.replace('(', ' ').replace(')', ' ').trim().toUpperCase();
        
        String str2 = null;
        if (IGP.IsLanguage("AR")) {
          str2 = TextHelper.concatThree("\u200f(", str1, ")");
          
          localObject1 = TextHelper.newBuilderWithPair((String)localObject1, "<br>").append(str2).toString();
        } else {
          str2 = TextHelper.concatThree("<br><small>(", str1, ")</small>");
          
          localObject1 = TextHelper.newBuilderWith((String)localObject1).append(str2).toString();
        }
      }
    }
    this.buyButton.setText(Html.fromHtml((String)localObject1));
    this.buyButton.setOnTouchListener(this.touchListener);
    String str1;
    if (this.hintText != null)
    {
      if (this.gameType == 1)
      {
        Object localObject2;
        // An installed game shows the default hint. Otherwise the price from getPriceIGP is used
        // only in the European profile, and a null or empty result falls back to the default hint.
        if (IGPUtils.IsGameInstalled(this.currentGame))
        {
          str1 = IGP.getIGPString(IGP.hintDefaultTextIndex);
        }
        else
        {
          if ((IGP.europeanProfile) && (this.currentGame != null)) {
            str1 = SMS.getPriceIGP(this.currentGame.extra, this.currentGame.name);
          } else {
            str1 = "";
          }
          if ((str1 == null) || (str1.equals(""))) {
            str1 = IGP.getIGPString(IGP.hintDefaultTextIndex);
          }
          localObject2 = null;
          if (this.currentGame != null) {
            localObject2 = SMS.getPriceTextIGP(this.currentGame.extra, this.currentGame.name, IGP.languageCodes[IGP.languageIndex]);
          }
          if ((localObject2 != null) && (!((String)localObject2).equals("")))
          {
            localObject2 = ((String)localObject2).replace('(', ' ').replace(')', ' ').trim().toUpperCase();
            
            String str2 = null;
            if (IGP.IsLanguage("AR")) {
              str2 = TextHelper.concatThree("\u200f(", (String)localObject2, ")");
              
              str1 = TextHelper.newBuilderWithPair(str1, "<br>").append(str2).toString();
            } else {
              str2 = TextHelper.concatThree("<br>(", (String)localObject2, ")");
              
              str1 = TextHelper.newBuilderWith(str1).append(str2).toString();
            }
          }
        }
        if (str1 != null) {
          if (this.hintText != null) {
            this.hintText.setText(Html.fromHtml(str1));
          }
        }
      }
      else
      {
        str1 = IGP.getIGPString(IGP.hintTextIndex);
        if (str1 != null) {
          if (this.hintText != null) {
            this.hintText.setText(Html.fromHtml(str1));
          }
        }
      }
    }
    // The condition text is cleared first, so a game that no longer qualifies shows none; each "|"
    // becomes a line break, e.g. "A|B" becomes "A<br>B".
    if (this.conditionText != null)
    {
      this.conditionText.setText("");
      if ((this.currentGame != null) && (this.currentGame.gameType == 1) && (!IGPUtils.IsGameInstalled(this.currentGame)))
      {
        String str2 = "";
        if (IGP.europeanProfile)
        {
          if (this.currentGame != null) {
            str2 = SMS.getLegalTouchIGP(this.currentGame.extra, this.currentGame.name);
          }
        }
        else if (this.currentGame != null) {
          str2 = SMS.getPriceIGP(this.currentGame.extra, this.currentGame.name);
        }
        if (str2 != null) {
          if (str2.indexOf("|") != -1) {
            str2 = str2.replace("|", "<br>");
          }
          this.conditionText.setText(Html.fromHtml(str2));
        }
      }
      // Visibility follows the trimmed text; before the first layout getWidth returns 0, so the
      // padding is only correct on a later call such as a focus gain.
      String str2 = this.conditionText.getText().toString().trim();
      if (str2.equals("")) {
        this.conditionText.setVisibility(View.GONE);
      } else {
        this.conditionText.setVisibility(View.VISIBLE);
        this.conditionText.setPadding(this.closeButton.getWidth(), 0, this.closeButton.getWidth(), 0);
        this.conditionText.invalidate();
      }
    }
    // From API 17 the strings come from resources localised to IGP's chosen language; before that
    // the default resources are used.
    localObject1 = Build.VERSION.SDK_INT >= 17 ? 
      IGPUtils.getLocalizedResources(this, IGP.languageCodes[IGP.languageIndex]) : 
      getResources();
    
    str1 = ((Resources)localObject1).getString(R.string.POLICY_IGP);
    String str2 = ((Resources)localObject1).getString(R.string.GL_PRIVACY_POLICY);
    String str7 = ((Resources)localObject1).getString(R.string.COOKIES_POLICY);
    String str3 = ((Resources)localObject1).getString(R.string.TERM_OF_USE);
    String str4 = ((Resources)localObject1).getString(R.string.WDIGP_END_USER_LICENSE_AGREEMENT);
    
    TextView localTextView = (TextView)findViewById(R.id.txt_policy);
    // Hidden when the game itself is type 0, which is the game's type and not the screen's
    // gameType.
    if ((this.currentGame != null) && (this.currentGame.gameType == 0) && (localTextView != null))
    {
      localTextView.setVisibility(View.GONE);
    }
    else
    {
      // each offset is the start of the next policy name, after its separator
      int i = str1.length() + 1;
      // E.g. "Policy" and "Privacy": i is 7, str5 is "Policy Privacy" of 14 characters and j is
      // 15, so the first span covers 0 to 6 ("Policy") and the privacy span 7 to 14.
      String str5 = TextHelper.concatThree(str1, " ", str2);
      int j = str5.length() + 1;
      String str8 = TextHelper.concatThree(str5, ", ", str7);
      int k = str8.length() + 1;
      String str9 = TextHelper.concatThree(str8, ", ", str3);
      int n = str9.length() + 1;
      String str6 = TextHelper.concatPair(TextHelper.concatThree(str9, ", ", str4), ".");
      String languageCode = IGP.languageCodes[IGP.languageIndex];
      SpannableString localSpannableString = new SpannableString(str6);
      
      PrivacyPolicyLink localClickableSpan1 = new PrivacyPolicyLink(this, -16711681, 0, -3355444, 0, languageCode);
      CookiesPolicyLink localClickableSpan2 = new CookiesPolicyLink(this, -16711681, 0, -3355444, 0, languageCode);
      TermsOfUseLink localClickableSpan3 = new TermsOfUseLink(this, -16711681, 0, -3355444, 0, languageCode);
      EulaLink localClickableSpan4 = new EulaLink(this, -16711681, 0, -3355444, 0, languageCode);
      
      // Spans are end-exclusive, so each end of next offset
      // minus 1 drops the separator's first character. The last span stops before the closing ".".
      localSpannableString.setSpan(new NoActionButtonLink(this, -1, 0, -1, 0, false), 0, i - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      localSpannableString.setSpan(localClickableSpan1, i, j - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      localSpannableString.setSpan(localClickableSpan2, j, k - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      localSpannableString.setSpan(localClickableSpan3, k, n - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      localSpannableString.setSpan(localClickableSpan4, n, str6.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      // A highlight colour of 0 is fully transparent, so a tapped link shows no highlight
      // background.
      localTextView.setHighlightColor(0);
      localTextView.setText(localSpannableString);
      // ClickableSpans get taps only through a movement method set on the view.
      localTextView.setMovementMethod(new PressableLinkMovementMethod());
      localTextView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Key code 4 is always consumed, but returnToIgp runs only for action 1, so one press and
   * release returns once; other keys get default handling.
   */
  public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
  {
    int i = paramKeyEvent.getKeyCode();
    int j = paramKeyEvent.getAction();
    switch (i)
    {
    case 4: 
      if (j == 1) {
        returnToIgp();
      }
      return true;
    }
    return super.dispatchKeyEvent(paramKeyEvent);
  }
  
  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    super.onConfigurationChanged(paramConfiguration);
  }
  
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    
    getWindow().setFlags(8192, 8192);
    
    // Set before the closing check, so even a screen that finishes at once becomes
    // currentActivity.
    currentActivity = this;
    
    // Cleared so a true value left by an earlier instance cannot block clicks on this one.
    busy = false;
    if ((IGP.closing) || (IGPUtils.IsForceStop()) || (IGP.gameItems == null))
    {
      finish();
      this.isClosing = true;
      return;
    }
    initViews();
    
    // Read after initViews and only here, so onNewIntent never sets a new trailer request.
    this.playTrailer = getIntent().getExtras().getBoolean("PLAY_TRAILER", false);
  }
  
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  public void onNewIntent(Intent paramIntent)
  {
    super.onNewIntent(paramIntent);
    // initViews reads getIntent(), and setIntent is not called here, so it uses the extras of the
    // intent that created the activity.
    if ((IGP.closing) || (IGPUtils.IsForceStop()) || (IGP.gameItems == null))
    {
      finish();
      this.isClosing = true;
      return;
    }
    initViews();
  }
  
  public void onPause()
  {
    super.onPause();
    if ((IGP.closing) || (IGPUtils.IsForceStop())) {
      finish();
    }
  }
  
  public void onResume()
  {
    // The orientation is set again before super.onResume; immersive mode applies only when the
    // screen stays open.
    IGPUtils.setActivityOrientation(this, IGP.isPortrait);
    super.onResume();
    if ((IGP.closing) || (IGPUtils.IsForceStop()))
    {
      finish();
    }
    else
    {
      LowProfileListener.ActivateImmersiveMode(this);
    }
  }
  
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    
    // The values go to the preferences of UtilsWrapper.getActivity(), not this activity's, and
    // commit writes them synchronously before the statics are reset.
    Activity localActivity = UtilsWrapper.getActivity();
    SharedPreferences.Editor localEditor = localActivity.getPreferences(0).edit();
    localEditor.putBoolean("isNeedInstallGame", needInstallGame);
    localEditor.putString("newAPKPath", newApkPath);
    localEditor.putString("apkName", apkName);
    localEditor.commit();
    
    needInstallGame = false;
    newApkPath = "";
    apkName = "";
  }
  
  /**
   * Each focus gain refreshes the texts, limits the condition text's width, rechecks wifi for the
   * play image and starts a requested trailer once.
   */
  public void onWindowFocusChanged(boolean paramBoolean)
  {
    if ((IGP.closing) || (this.isClosing) || (isFinishing())) {
      return;
    }
    if (!paramBoolean) {
      return;
    }
    refreshTexts();
    if ((this.conditionText != null) && (!this.conditionText.getText().equals("")))
    {
      int i = this.conditionText.getMeasuredWidth();
      // The condition text is capped to the layout width minus the skip button, e.g. 800 - 120 =
      // 680, so a measured 700 becomes 680.
      float f = this.screenshotLayoutParams.width - this.skipButton.getWidth();
      if (i > f) {
        this.conditionText.setWidth((int)f);
      }
      this.conditionText.invalidate();
    }
    if (this.conditionText.getText().equals("")) {
      this.conditionText.setVisibility(View.GONE);
    }
    this.mainLayout.invalidate();
    if (this.playImage != null)
    {
      if (IGPUtils.IsWifiAlive(currentActivity)) {
        this.playImage.setVisibility(View.VISIBLE);
      } else {
        this.playImage.setVisibility(View.GONE);
      }
    }
    if (this.playTrailer)
    {
      // The flag is consumed so the trailer starts only once; skip and the hint area are disabled
      // while isPlayingTrailer marks the screen to finish on its next initViews or returnToIgp.
      this.playTrailer = false;
      this.isPlayingTrailer = true;
      this.skipButton.setEnabled(false);
      this.hintLayout.setClickable(false);
      Intent localIntent = new Intent(currentActivity, IGPVideo.class);
      localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      localIntent.putExtra("GAME_INDEX", this.gameIndex);
      localIntent.putExtra("GAME_TYPE", this.gameType);
      currentActivity.startActivity(localIntent);
    }
    if (paramBoolean) {
      LowProfileListener.ActivateImmersiveMode(this);
    }
  }
}
