/*
 * Forwards the WebView's file-chooser and geolocation-prompt callbacks unchanged to a
 * WebChromeListener, so the host screen decides how to handle them.
 */
package com.prilevik.app

import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class AppWebChromeClient(private val listener: WebChromeListener): WebChromeClient() {
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // The Boolean goes straight back to WebView: true means the listener took over
        // filePathCallback and must invoke it itself.
        return listener.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        listener.onGeolocationPermissionsShowPrompt(origin, callback)
    }
}
