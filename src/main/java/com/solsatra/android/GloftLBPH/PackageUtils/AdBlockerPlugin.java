package com.solsatra.android.GloftLBPH.PackageUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.ArrayMap;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.plugin.ProxySelectorWrapper;
import app.plugin.loader.Plugin;

import com.solsatra.android.GloftLBPH.GLUtils.SUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ProxySelector;

import org.apache.http.HttpHost;

/**
 * Installs a ProxySelectorWrapper once the JVM proxy properties are set. The static helpers push a
 * host and port into WebView internals by reflection. Each helper targets different platform
 * classes and returns false when they are absent.
 */
public class AdBlockerPlugin implements Plugin {

    public ProxySelectorWrapper proxySelector = null;

    public static boolean setProxyJB(WebView webView, String host, int port)
    {
        try
        {
            Class forName = Class.forName("android.webkit.WebViewClassic");
            Object invoke = forName.getDeclaredMethod("fromWebView", Class.forName("android.webkit.WebView")).invoke(null, webView);
            Field declaredField = forName.getDeclaredField("mWebViewCore");
            Object fieldValueSafely = getFieldValueSafely(declaredField, invoke);
            declaredField = Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame");
            fieldValueSafely = getFieldValueSafely(declaredField, fieldValueSafely);
            // sJavaBridge is static, so field.get ignores the instance passed to it.
            declaredField = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sJavaBridge");
            fieldValueSafely = getFieldValueSafely(declaredField, fieldValueSafely);
            Constructor constructor = Class.forName("android.net.ProxyProperties").getConstructor(new Class[]{String.class, Integer.TYPE, String.class});
            forName = Class.forName("android.webkit.JWebCoreJavaBridge");
            // The proxy is built as ProxyProperties(host, port, null).
            forName.getDeclaredMethod("updateProxy", Class.forName("android.net.ProxyProperties")).invoke(fieldValueSafely, new Object[]{constructor.newInstance(new Object[]{host, Integer.valueOf(port), null})});
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    @SuppressLint({"NewApi"})
    public static boolean setProxyKKPlus(WebView webView, String host, int port, String applicationClassName) {

        Context applicationContext = SUtils.getApplicationContext();
        // These process-wide properties are set before the reflection and stay set even when this
        // method returns false.
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", "" + port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", "" + port);
        try {
            // getField sees only public fields, so applicationClassName must name a class that exposes a public
            // mLoadedApk.
            Field field = Class.forName(applicationClassName).getField("mLoadedApk");
            field.setAccessible(true);
            Object loadedApk = field.get(applicationContext);
            field = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
            field.setAccessible(true);
            ArrayMap arrayMap = (ArrayMap) field.get(loadedApk);
            // Notify the registered ProxyChangeListener receivers so the new proxy is picked up.
            for (Object next : arrayMap.values()) {
                for (Object cls : ((ArrayMap) next).keySet()) {
                    Class cls2 = cls.getClass();
                    // The match is by substring. getDeclaredMethod looks only at the receiver's
                    // own class, so a receiver that inherits onReceive throws and ends the whole
                    // loop with false.
                    if (cls2.getName().contains("ProxyChangeListener")) {
                        cls2.getDeclaredMethod("onReceive", new Class[]{Context.class, Intent.class}).invoke(cls, new Object[]{applicationContext, new Intent("android.intent.action.PROXY_CHANGE")});
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // The trace is rendered and then discarded; the caller only sees false.
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            stringWriter.toString();
            return false;
        }
    }

    public static boolean setProxyICS(WebView webView, String host, int port)
    {
        try {
            Class<?>    forName        = Class.forName("android.webkit.JWebCoreJavaBridge");
            Method      updateProxy    = forName.getDeclaredMethod("updateProxy", Class.forName("android.net.ProxyProperties"));
            // Same chain as setProxyJB, but mWebViewCore is read straight from WebView.
            Field       mWebViewCore   = Class.forName("android.webkit.WebView").getDeclaredField("mWebViewCore");
            Object      fieldValueSafely   = getFieldValueSafely(mWebViewCore, webView);
            Field       mBrowserFrame      = Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame");
            Object      fieldValueSafely2  = getFieldValueSafely(mBrowserFrame, fieldValueSafely);
            Field declaredField = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sJavaBridge");
            Object      fieldValueSafely3  = getFieldValueSafely(declaredField, fieldValueSafely2);
            Constructor constructor = Class.forName("android.net.ProxyProperties").getConstructor(new Class[]{String.class, Integer.TYPE, String.class});
            updateProxy.invoke(fieldValueSafely3, new Object[]{constructor.newInstance(new Object[]{host, Integer.valueOf(port), null})});
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public static String[] getProxyDetails() {

        // The third slot is never filled, and https properties are not consulted.
        String [] ret = new String[3];

        try {
            ret[0] = System.getProperty("http.proxyHost");
            ret[1] = System.getProperty("http.proxyPort");
        } catch(Exception e) {}

        if(ret[0]!=null)
            return ret;
        return null;
    }

    public static boolean setProxyUpToHC(WebView webView, String host, int port) {

        HttpHost    httpHost        = new HttpHost(host, port);

        Object      fieldValueSafely3;
        Field declaredField;

        try {
            Class cls = Class.forName("android.webkit.Network");
            fieldValueSafely3 = cls.getMethod("getInstance", new Class[]{Context.class}).invoke(cls, new Object[]{webView.getContext()});

            if(fieldValueSafely3 == null) {
                return false;
            }

            Field       mRequestQueue      = cls.getDeclaredField("mRequestQueue");
            fieldValueSafely3 = getFieldValueSafely(mRequestQueue, fieldValueSafely3);
            if (fieldValueSafely3 == null) {
                return false;
            }
            declaredField = Class.forName("android.net.http.RequestQueue").getDeclaredField("mProxyHost");
        } catch (Exception exception3) {
            return false;
        }

        // Only lookup failures return false. A failing set below is swallowed and still returns
        // true.
        boolean isFiledAccessible = declaredField.isAccessible();

        try {
            declaredField.setAccessible(true);
            declaredField.set(fieldValueSafely3, httpHost);
        } catch (Exception exception) {
        } finally {
            declaredField.setAccessible(isFiledAccessible);
        }
        return true;
    }

    public static Object getFieldValueSafely(Field field, Object obj)
            throws IllegalAccessException
    {
        // If get throws, the flag is left as true.
        boolean isFieldAccessible = field.isAccessible();
        field.setAccessible(true);
        Object obj2 = field.get(obj);
        field.setAccessible(isFieldAccessible);
        return obj2;
    }

    public static boolean setProxyForWebview(WebView webView)
    {
        // API 18 and below take the JB path; later levels use the KK path with Application. Both
        // pass an empty host and port 0.
        if(Build.VERSION.SDK_INT <= 18) {
            return setProxyJB(webView, "", 0);
        } else {
            return setProxyKKPlus(webView, "", 0, "android.app.Application");
        }

    }

    @Override
    public void onInit(Activity act, ViewGroup parent) {
        if(AdBlockerPlugin.getProxyDetails() == null)
            return;
        // Builds the wrapper only once per plugin instance, around whatever selector is the
        // default at that moment.
        if (proxySelector == null) {
            // Wrap the original proxy selector and install the wrapper.
            proxySelector = new ProxySelectorWrapper(ProxySelector.getDefault());
            ProxySelector.setDefault(proxySelector);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void    onDestroy() {
    }

    @Override
    public void     onStart() {
    }

    @Override
    public void     onPause() {
    }

    @Override
    public void     onResume() {
        // Repeats the onInit check so the wrapper is still installed if the properties were set
        // after onInit.
        if(AdBlockerPlugin.getProxyDetails() == null)
            return;
        if (proxySelector == null) {
            // Wrap the original proxy selector and install the wrapper.
            proxySelector = new ProxySelectorWrapper(ProxySelector.getDefault());
            ProxySelector.setDefault(proxySelector);
        }
    }
}
