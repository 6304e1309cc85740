/*
 * Reports page start and finish to a WebViewListener, sends tel: and mailto: links to it, and
 * loads GET navigations itself through openUrl. openUrl records the target in openingUrl, and
 * tryOpenUrl polls InternetState once a second, loading the page once connected or reporting a
 * failed finish after the limit. A later openUrl call replaces openingUrl, so pending retries for
 * the earlier URL stop at their first check.
 */
package com.prilevik.app

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

class AppWebViewClient(private val listener: WebViewListener): WebViewClient() {
    private var openingUrl: String? = null

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        listener.onPageStarted(url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        listener.onPageFinished(url, true)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A request without a URL is consumed, so WebView loads nothing.
        val url = request?.url?.toString() ?: return true
        if (url.startsWith("tel:")) {
            listener.onCallPhone(url)
            return true
        }
        if (url.startsWith("mailto:")) {
            listener.onMailTo(url)
            return true
        }
        // Non-GET navigations return false and are left for WebView to load itself.
        if (request?.method == "GET") {
            listener.onPageStarted(url)
            openUrl(view, url)
            return true
        }
        return false
    }

    fun openUrl(view: WebView?, url: String?, limitMs: Long? = 15000) {
        openingUrl = url
        tryOpenUrl(view, url, 0, limitMs)
    }

    private fun tryOpenUrl(view: WebView?, url: String?, waitedMs: Long, limitMs: Long?) {
        if (url != openingUrl) return
        // With the default 15000 ms limit, about 15 one-second retries pass before giving up; a
        // null limit retries until connected.
        if (limitMs != null && waitedMs >= limitMs) {
            Toast.makeText(App.instance, App.instance.resources.getString(R.string.internet_error), Toast.LENGTH_SHORT).show()
            listener.onPageFinished(openingUrl, false)
            return
        }
        if (!InternetState.instance.isConnected) {
            // Retry every second until connected or the limit is reached
            Handler(Looper.getMainLooper()).postDelayed({
                tryOpenUrl(view, url, waitedMs + 1000, limitMs)
            }, 1000)
        } else {
            if (url != openingUrl) return
            view?.loadUrl(openingUrl!!)
        }
    }
}
