package com.prilevik.app

/**
 * Page-load and link events that AppWebViewClient reports to MainActivity.
 */
interface WebViewListener {
    fun onPageStarted(url: String?)
    fun onPageFinished(url: String?, success: Boolean)
    fun onCallPhone(url: String)
    fun onMailTo(url: String)
}
