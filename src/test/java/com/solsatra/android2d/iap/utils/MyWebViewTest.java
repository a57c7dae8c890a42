/*
 * Drives the WAP payment activity under Robolectric and checks what one finished page load does to
 * the purchase. Each test first starts the library, sets the page's billing listener, URL and
 * empty post data, and puts the IAPLib result at 1. It then reports one loaded URL through the
 * shadow WebViewClient and checks the stored purchase id, the result and error codes, and whether
 * the activity finishes.
 */
package com.solsatra.android2d.iap.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android2d.iap.IAPLib;
import com.solsatra.android2d.iap.IapTestSupport;
import com.solsatra.android2d.iap.billings.BillingFactory;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The WAP payment page (MyWebView): a loaded page that carries the result ends the purchase (UiUpdateTask). */
@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {

	@Before
	public void start() throws Exception {
		IapTestSupport.startLibrary();
		MyWebView.billingListener = BillingFactory.CreateBilling(SUtils.getStringRS(R.string.k_WAPPayPalBilling));
		MyWebView.url = "http://127.0.0.1:18480/pay?item=c100";
		MyWebView.postData = new HashMap<String, String>();
		IAPLib.setResult(1);
	}

	@After
	public void stop() {
		IapTestSupport.stopLibrary();
	}

	/**
	 * The shadow WebView renders no page, so onPageFinished is called directly with the URL.
	 * Idling the main looper then runs whatever the handler posted before the asserts read the
	 * result.
	 */
	private MyWebView pageFinished(String url) {
		MyWebView page = Robolectric.buildActivity(MyWebView.class).setup().get();
		WebView web = page.webView;
		web.loadUrl(url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return page;
	}

	@Test
	public void paidPageKeepsThePurchaseIdAndFinishes() {
		// Error 0 with an id: the id P77 is stored and the result moves from 1 to 2.
		MyWebView page = pageFinished("http://127.0.0.1:18480/done?x=1&error=0&message=ok&id=P77&trxid=T9&v=1");
		assertEquals("P77", RMS.getWAPPurchaseID());
		assertEquals(2, IAPLib.getResult());
		assertTrue(page.isFinishing());
	}

	@Test
	public void errorPageFailsThePurchaseWithItsCode() {
		// A non-zero error code ends the purchase with result 3, and the code is kept as the
		// error.
		MyWebView page = pageFinished("http://127.0.0.1:18480/done?x=1&error=12&message=declined");
		assertEquals(3, IAPLib.getResult());
		assertEquals(12, IAPLib.getError());
		assertTrue(page.isFinishing());
	}

	@Test
	public void pageOfThePaymentFlowStaysOpen() {
		// A URL without the result fields leaves the result at 1 and the page open.
		MyWebView page = pageFinished("http://127.0.0.1:18480/pay?item=c100&step=card");
		assertEquals(1, IAPLib.getResult());
		assertFalse(page.isFinishing());
	}
}
