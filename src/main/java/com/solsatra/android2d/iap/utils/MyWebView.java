/*
 * Shows a payment page in a WebView activity and reports its outcome to the purchase library.
 * startWebView stores the billing object, URL and header map in static fields, then launches the
 * activity, whose onCreate loads the page. PurchaseWebViewClient shows a spinner while pages load,
 * turns load and SSL errors into result codes and closes the activity, and for one billing type
 * intercepts sms: links to send the purchase text. Back presses walk the page history, then cancel
 * the purchase.
 */
package com.solsatra.android2d.iap.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.iap.billing.core.model.BaseBilling;
import app.iap.billing.core.ui.UiUpdateTask;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.IAP_CallBack;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class MyWebView extends Activity
{
  /**
   * Sent as extra HTTP headers by loadUrl, and read by sendPurchaseSms for the purchase ID.
   */
  public static HashMap<String, String> postData;
  public static String url;
  public static BaseBilling billingListener;
  public WebView webView;
  public boolean purchaseFinished;
  public boolean pageLoading;
  public String smsRecipient;
  public String smsBody;

  static
  {
    postData = new HashMap();
  }

  public MyWebView()
  {
    this.webView = null;

    this.purchaseFinished = false;
    this.pageLoading = false;
  }

  // Value between "&error=" and "&message=" in the current URL
  public String getUrlError()
  {
    // If either marker is missing, indexOf gives -1 and substring throws
    // StringIndexOutOfBoundsException.
    return this.webView.getUrl().substring(this.webView.getUrl().indexOf("&error=") + 7, this.webView.getUrl().indexOf("&message="));
  }

  // Value between "&id=" and "&trxid=" in the current URL
  public String getUrlId()
  {
    // For "...&id=42&trxid=7&v=1" this gives "42", and getUrlTransactionId gives "7".
    String str = this.webView.getUrl().substring(this.webView.getUrl().indexOf("&id=") + 4, this.webView.getUrl().length());
    return str.substring(0, str.indexOf("&trxid="));
  }

  // Value between "&trxid=" and "&v=" in the current URL
  public String getUrlTransactionId()
  {
    String str = this.webView.getUrl().substring(this.webView.getUrl().indexOf("&trxid=") + 7, this.webView.getUrl().length());
    return str.substring(0, str.indexOf("&v="));
  }

  public static void startWebView(BaseBilling paramBaseBilling, String paramString, HashMap<String, String> paramHashMap)
  {
    billingListener = paramBaseBilling;
    url = paramString;
    postData = paramHashMap;

    // onCreate and the client read the three statics, so they are set before this launch.
    Intent localIntent = new Intent(SUtils.getContext(), MyWebView.class);
    SUtils.getContext().startActivity(localIntent);
  }

  public final void closeWebView()
  {
    try
    {
      if (this.webView != null) {
        this.webView.clearHistory();
      }
    }
    catch (Exception localException) {}
    finish();
  }

  public void sendPurchaseSms()
  {
    SmsManager localSmsManager = SmsManager.getDefault();
    localSmsManager.sendTextMessage(this.smsRecipient, null, this.smsBody, null, null);
    // Persists the purchase ID from the header map before finishPurchase is called.
    RMS.saveWAPPurchaseID((String)postData.get(SUtils.getStringRS(R.string.k_headerVBGamerPurchaseID)));
    System.currentTimeMillis();
    billingListener.finishPurchase();
  }

  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    this.purchaseFinished = false;
    setContentView(R.layout.iap_webview);
    this.webView = ((WebView)findViewById(R.id.webview));
    this.webView.getSettings().setJavaScriptEnabled(true);

    // Removes these named JavaScript interfaces so page scripts cannot call them.
    this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
    this.webView.removeJavascriptInterface("accessibility");
    this.webView.removeJavascriptInterface("accessibilityTraversal");
    this.webView.getSettings().setSavePassword(false);
    // The map argument of loadUrl holds additional HTTP headers, so postData entries are sent as
    // headers, not as a POST body.
    this.webView.loadUrl(url, postData);
    this.webView.setWebViewClient(new PurchaseWebViewClient(this));
  }

  public class PurchaseWebViewClient extends WebViewClient
  {
    public ProgressDialog progressDialog = null;
    public MyWebView activity = null;

    public PurchaseWebViewClient(MyWebView activity) {
      this.activity = activity;
    }

    public void onLoadResource(WebView paramWebView, String paramString)
    {
    }

    public void onPageFinished(WebView paramWebView, String paramString)
    {
      MyWebView.this.pageLoading = false;
      try
      {
        // A null dialog is replaced by a fresh, unshown one, and an existing one is dismissed and
        // dropped; UiUpdateTask then runs on the UI thread either way.
        if (this.progressDialog == null) {
          this.progressDialog = new ProgressDialog(MyWebView.this);
        } else {
          this.progressDialog.dismiss();
          this.progressDialog = null;
        }
        this.activity.runOnUiThread(new UiUpdateTask(this.activity));
      }
      catch (Exception localException) {}
    }

    public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)
    {
      // While this is true, onKeyUp leaves back presses to the superclass.
      MyWebView.this.pageLoading = true;
      if (this.progressDialog == null) {
        this.progressDialog = new ProgressDialog(MyWebView.this);
      }
      // Style 0 is ProgressDialog.STYLE_SPINNER.
      this.progressDialog.setProgressStyle(0);
      this.progressDialog.setMessage(SUtils.getLocalizedString(R.string.IAP_SAMSUNG_WAITING));
      try
      {
        this.progressDialog.show();
      }
      catch (Exception localException) {}
    }

    public void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2)
    {
      super.onReceivedError(paramWebView, paramInt, paramString1, paramString2);
      if (this.progressDialog != null)
      {
        this.progressDialog.dismiss();
        this.progressDialog = null;
      }
      IAPLib.setResult(3);
      IAPLib.setError(-1);
      MyWebView.this.closeWebView();
    }

    public void onReceivedSslError(WebView paramWebView, SslErrorHandler paramSslErrorHandler, SslError paramSslError)
    {
      int i = paramSslError.getPrimaryError();

      IAPLib.setResult(3);
      // Primary error 4 is SslError.SSL_DATE_INVALID and maps to -25; every other SSL error maps
      // to -26.
      IAPLib.setError(i == 4 ? -25 : -26);
      MyWebView.this.closeWebView();
    }

    public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
    {
      // Returning false for every other URL, or for any URL under another billing type, lets the
      // WebView load it itself.
      if ((MyWebView.billingListener.billingType.equals(SUtils.getStringRS(R.string.k_VBGamerBilling))) && (paramString != null) && (paramString.startsWith("sms:")))
      {
        int i = paramString.indexOf("sms:");
        int j = paramString.indexOf("?body=");
        // "sms:1234?body=BUY%20A" gives recipient "1234" and body "BUY A"; without "?body=", j is
        // -1 and substring throws.
        MyWebView.this.smsRecipient = paramString.substring(i + 4, j);
        MyWebView.this.smsBody = paramString.substring(j + 6);
        try {
          MyWebView.this.smsBody = URLDecoder.decode(MyWebView.this.smsBody, "utf-8");
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
        }
        // From API 23, SEND_SMS needs a runtime grant (0 is PERMISSION_GRANTED); if it is missing
        // it is requested, and onRequestPermissionsResult then sends and closes.
        if ((Build.VERSION.SDK_INT > 22) && (this.activity.checkSelfPermission("android.permission.SEND_SMS") != 0))
          this.activity.requestPermissions(new String[] { "android.permission.SEND_SMS" }, 0);
        else {
          MyWebView.this.sendPurchaseSms();
          MyWebView.this.closeWebView();
        }
        return true;
      }
      return false;
    }
  }
  
  public void onDestroy()
  {
    if (this.webView != null) {
      this.webView.removeAllViews();
      this.webView.destroy();
    }
    super.onDestroy();
  }

  public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent)
  {
    // Key code 4 is KEYCODE_BACK.
    if ((paramInt == 4) && (this.webView != null) && (!this.pageLoading))
    {
      if (this.webView.canGoBack()) {
        this.webView.goBack();
      } else if (!this.purchaseFinished) {
        IAPLib.setResult(10);
        IAPLib.setError(-100);
        IAP_CallBack.IAP_OnPurchaseRequestCancelCallback();
        closeWebView();
      }
      return true;
    }

    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Grant result 0 is PERMISSION_GRANTED; the activity closes whether or not the SMS went out.
    if (permissions[0].equals("android.permission.SEND_SMS"))
      if (grantResults[0] == 0)
        sendPurchaseSms();
      else
        IAPLib.showWarningPermissionDialog("android.permission.SEND_SMS");
    closeWebView();
  }
}
