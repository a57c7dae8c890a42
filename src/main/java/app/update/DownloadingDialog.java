/*
 * Shows update download progress in a dialog and keeps AutoUpdate.downloading in step with show,
 * dismiss and cancel. Focus changes and key presses drive ApkInstaller.paused. A back press opens
 * a yes/no confirmation that can stop the download and, for some update statuses, end the process.
 * Static flags coordinate the download dialog with that confirmation. onCreate sets instance, and
 * the Yes button needs it.
 */
package app.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.AutoUpdate.ApkInstaller;
import com.solsatra.android2d.AutoUpdate.AutoUpdate;

public class DownloadingDialog extends Dialog {
   public Activity activity;
   public ImageView iconView = null;
   public ImageView splashView = null;
   public ProgressBar progressBar = null;
   public TextView titleView = null;
   public TextView progressText = null;
   /**
    * Static, so the value from the most recently constructed dialog applies when any instance runs
    * onCreate.
    */
   public static boolean showGameBranding;
   /**
    * Keeps more than one confirmation from being opened at a time.
    */
   public static boolean confirmShowing;
   /**
    * Set by the back press that opened the confirmation. After the one-second guard, the first
    * back press on the confirmation only clears this flag, and a later one closes the
    * confirmation.
    */
   public static boolean backKeyPending;
   public static long confirmShownTime;
   public static long confirmDelay = 1000L;
   public int progress = 0;
   /**
    * Set in onCreate and cleared by the Yes button; the Yes handler dereferences it.
    */
   public DownloadingDialog instance = null;

   public DownloadingDialog(Activity activity, boolean showGameBranding) {
      super(activity);
      this.activity = activity;
      DownloadingDialog.showGameBranding = showGameBranding;
   }

   @Override
   public void cancel() {
      // cancel and dismiss both clear the global downloading flag after the platform closes the
      // dialog.
      super.cancel();
      AutoUpdate.downloading = false;
   }

   @Override
   public void dismiss() {
      super.dismiss();
      AutoUpdate.downloading = false;
   }

   /**
    * Home and back both return false so default handling still
    * runs. Every other key is consumed by returning true.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Home only marks the installer as paused and lets default handling proceed.
      if(keyCode == KeyEvent.KEYCODE_HOME) {
         ApkInstaller.paused = true;
         return false;
      } else {
         if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Toggles the pause. When a confirmation is about to open, the next lines force it to
            // true, so the download is always paused while the confirmation shows.
            ApkInstaller.paused = ApkInstaller.paused ^ true;
            backKeyPending = true;
            if(!confirmShowing) {
               confirmShownTime = System.currentTimeMillis();
               ApkInstaller.paused = true;
               confirmShowing = true;
               ConfirmDialog confirmDialog = new ConfirmDialog(this.activity);
               int titleId;
               // The update status picks the title: for statuses 2, 5 and 3 the exit wording is
               // used, otherwise the cancel wording.
               if(AutoUpdate.GetStatus() != 2 && AutoUpdate.GetStatus() != 5 && AutoUpdate.GetStatus() != 3) {
                  titleId = R.string.string_autoupdate_confirmation_cancel;
               } else {
                  titleId = R.string.string_autoupdate_confirmation_exit;
               }

               String title = this.activity.getResources().getString(titleId);
               confirmDialog.setTitle(title);
               confirmDialog.setOnKeyListener(new OnKeyListener() {
                  @Override
                  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                     if(keyCode == KeyEvent.KEYCODE_BACK) {
                        long elapsed = System.currentTimeMillis() - DownloadingDialog.confirmShownTime;
                        long delay = DownloadingDialog.confirmDelay;
                        // back presses right after the confirmation opened are ignored
                        if(elapsed >= 1000L) {
                           if(!DownloadingDialog.backKeyPending) {
                              ApkInstaller.paused = ApkInstaller.paused ^ true;
                              DownloadingDialog.confirmShowing = false;
                              dialog.cancel();
                           } else {
                              DownloadingDialog.backKeyPending = false;
                           }
                        }
                     }

                     return false;
                  }
               });
               // Not cancelable, so back presses reach only the key listener above, which closes
               // the confirmation itself.
               confirmDialog.setCancelable(false);
               // Any way the confirmation is cancelled clears confirmShowing, so a later back
               // press can open a new one.
               confirmDialog.setOnCancelListener(new OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                     DownloadingDialog.confirmShowing = false;
                  }
               });
               String yesText = this.activity.getResources().getString(R.string.string_autoupdate_COMMAND_YES);
               confirmDialog.setButton3(yesText, new OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     // Yes asks the installer to cancel, unpauses it so it can notice, and closes
                     // the download dialog, which also clears AutoUpdate.downloading. For statuses
                     // 2, 5 and 3 it closes the confirmation too and ends the process.
                     ApkInstaller.cancelRequested = true;
                     ApkInstaller.paused = false;
                     DownloadingDialog.this.instance.dismiss();
                     DownloadingDialog.this.instance = null;
                     DownloadingDialog.confirmShowing = false;
                     if(AutoUpdate.GetStatus() == 2 || AutoUpdate.GetStatus() == 5 || AutoUpdate.GetStatus() == 3) {
                        dialog.cancel();
                        System.exit(0);
                     }

                  }
               });
               String noText = this.activity.getResources().getString(R.string.string_autoupdate_COMMAND_NO);
               confirmDialog.setButton2(noText, new OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     // The confirmation opened with paused set to true, so this toggle normally
                     // resumes the download.
                     ApkInstaller.paused = ApkInstaller.paused ^ true;
                     DownloadingDialog.confirmShowing = false;
                     dialog.cancel();
                  }
               });
               confirmDialog.show();
            }

            return false;
         }

         return true;
      }
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      boolean paused;
      if(!hasFocus) {
         paused = true;
      } else {
         paused = false;
      }

      // Losing focus pauses and gaining it resumes, so focus passing to the confirmation also
      // pauses the download.
      ApkInstaller.paused = paused;
      super.onWindowFocusChanged(hasFocus);
      // Runs after every focus change, in either direction.
      ApkInstaller.setLanguageAutoUpdate();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Stored before any view setup so the confirmation's Yes button can dismiss this dialog.
      this.instance = this;
      // The feature must be requested before setContentView, or the platform
      // throws.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.setCanceledOnTouchOutside(false);
      this.setContentView(R.layout.layout_downloading_dialog);
      LinearLayout iconLoading = (LinearLayout)this.findViewById(R.id.dowloading_icon_loading);
      LinearLayout splashLoading = (LinearLayout)this.findViewById(R.id.dowloading_splash_loading);
      ImageView icon = (ImageView)this.findViewById(R.id.imgview_dowloading_icon);
      this.iconView = icon;
      if(showGameBranding) {
         icon.setImageResource(R.drawable.icon);
      }

      ImageView splash = (ImageView)this.findViewById(R.id.imgview_dowloading_dialog_splash);
      this.splashView = splash;
      if(showGameBranding) {
         splash.setImageResource(R.drawable.backgound_update);
      }

      TextView title = (TextView)this.findViewById(R.id.tv_downloading_title);
      this.titleView = title;
      // Selection lets a marquee-ellipsized title scroll.
      title.setSelected(true);
      TextView text = (TextView)this.findViewById(R.id.tv_downloading_text);
      this.progressBar = (ProgressBar)this.findViewById(R.id.probar_downloading_dialog_progressbar);
      this.progressText = (TextView)this.findViewById(R.id.tv_downloading_dialog_progresstext);
      // With branding on, this block overrides the icon set above with icon_g and sets the splash
      // image again.
      if(showGameBranding) {
         String appName = this.activity.getResources().getString(R.string.app_name);
         float textSize = TextStyle.titleTextSize;
         // A size of 0 keeps the layout's text size; any other value is applied in sp.
         if(textSize != 0.0F) {
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
         }

         Spanned html = Html.fromHtml("<b>" + appName + "</b>");
         this.titleView.setText(html);
         this.iconView.setImageResource(R.drawable.icon_g);
         this.splashView.setImageResource(R.drawable.backgound_update);
      }

   }

   @Override
   public void show() {
      // The flag is set only after the platform has shown the dialog.
      super.show();
      AutoUpdate.downloading = true;
   }
}
