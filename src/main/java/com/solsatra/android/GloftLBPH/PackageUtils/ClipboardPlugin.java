/*
 * Gives other code static clipboard access through an Activity captured when the plugin is
 * initialised. CopyToClipboard stores the text in a static field and posts the clipboard write to
 * the UI thread, while PasteFromClipboard reads on the calling thread; both rely on onInit having
 * run first so the shared activity is set.
 */
package com.solsatra.android.GloftLBPH.PackageUtils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import app.plugin.loader.Plugin;

public class ClipboardPlugin implements Plugin {
    public static String clipText;
    public static Activity activity;

    public static void CopyToClipboard(String txt) {
        // The text is passed through the static clipText field, so if a second call arrives before
        // the first posted runnable runs, both writes use the later text.
        clipText = txt;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text label", clipText);
                    clipboard.setPrimaryClip(clip);
                } catch (Exception ignored) {

                }

            }
        });
    }

    public static String PasteFromClipboard() {
        try {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // Every failure here, such as no clip, an empty clip, or an item without text, goes to
            // the catch and yields "".
            return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        } catch (Exception ignored) {
        }
        return "";
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, android.content.Intent intent) {
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onInit(Activity activity, ViewGroup viewGroup) {
        // Assigns the static field through the instance, so the activity from the most recently
        // initialised plugin serves all static calls.
        this.activity = activity;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }
}
