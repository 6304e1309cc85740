/*
 * Hosts one WebView that opens the app's start URL and connects page events to Android.
 * AppWebViewClient and AppWebChromeClient both get this activity as their listener. Page loads
 * show and hide the progress bar, tel and mailto links open the dialer or mail app, file inputs
 * open a system picker and location prompts ask for a runtime permission. The WebView callbacks
 * for a pending picker or prompt are held in fields until the result comes back. Back never goes
 * to the previous page; it opens a confirm dialog whose close button finishes the activity.
 */
package com.prilevik.app

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity

class MainActivity : FragmentActivity(), WebViewListener, WebChromeListener, CloseConfirmDialogListener {
    private lateinit var progressBar: ProgressBar
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var geolocationOrigin: String? = null
    private var geolocationCallback: GeolocationPermissions.Callback? = null

    /**
     * If the result is not OK, the page gets null, meaning nothing was picked. A multi-pick comes
     * in clipData, for example two files give an array of two; a single pick comes as data. The
     * callback is cleared afterwards so it is answered only once.
     */
    private val fileChooser = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val clipData = result.data?.clipData
        val uris = when {
            result.resultCode != RESULT_OK -> null
            clipData != null -> Array(clipData.itemCount) { clipData.getItemAt(it).uri }
            else -> result.data?.data?.let { arrayOf(it) }
        }
        filePathCallback?.onReceiveValue(uris)
        filePathCallback = null
    }

    private val locationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        geolocationCallback?.invoke(geolocationOrigin, granted, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        progressBar = findViewById(R.id.progressBar)!!
        val webView: WebView = findViewById(R.id.webView)!!
        val client = AppWebViewClient(this)
        webView.webViewClient = client
        webView.webChromeClient = AppWebChromeClient(this)
        webView.settings.javaScriptEnabled = true
        // The start URL is loaded through the client rather than directly on the WebView, so it
        // follows the client's handling of URLs.
        client.openUrl(webView, App.URL)
        // The callback is enabled from the start, so back always opens the confirm dialog instead
        // of leaving the activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                CloseConfirmFragment.create().show(supportFragmentManager, null)
            }
        })
    }

    override fun onPageStarted(url: String?) {
        progressBar.visibility = View.VISIBLE
    }

    override fun onPageFinished(url: String?, success: Boolean) {
        progressBar.visibility = View.GONE
    }

    override fun onCallPhone(url: String) {
        // ACTION_DIAL only fills in the number in the dialer, so no call permission is needed.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
    }

    override fun onMailTo(url: String) {
        startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        this.filePathCallback = filePathCallback
        fileChooser.launch(fileChooserParams!!.createIntent())
        // Returning true tells WebView that this activity will answer filePathCallback.
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        geolocationOrigin = origin
        geolocationCallback = callback
        locationPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun onClose() {
        finish()
    }

    /**
     * Cancelling or dismissing the dialog keeps the activity running.
     */
    override fun onCancel() {}

    override fun onDismiss() {}
}
