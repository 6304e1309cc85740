/*
 * Robolectric tests that drive MainActivity through its WebView clients, the system network
 * callbacks and the main looper clock. They check start-up loading and the 15-second wait for the
 * network, link routing, file picking, location permission and the back-press dialog. Each test
 * starts with a new InternetState, and helpers simulate network changes and advance time so that
 * delayed work runs when a test chooses.
 */
package com.prilevik.app

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val next = "https://landing.example/next"

    @Before
    fun freshInternetState() {
        // Puts a new InternetState into Holder's static instance field, so no network state from
        // an earlier test carries over.
        Class.forName("com.prilevik.app.InternetState\$Holder").getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, InternetState())
    }

    private fun network(available: Boolean) {
        val network = ShadowNetwork.newInstance(1)
        // Sends onAvailable or onLost to every callback registered with the shadow
        // ConnectivityManager, as the system would when the network changes.
        for (callback in shadowOf(App.instance.getSystemService(ConnectivityManager::class.java)).networkCallbacks) {
            if (available) callback.onAvailable(network) else callback.onLost(network)
        }
    }

    /**
     * Moves the main looper clock forward and runs any tasks that become due; with zero it runs
     * only what is already pending.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun launch(): MainActivity {
        val intent = App.instance.packageManager.getLaunchIntentForPackage(App.instance.packageName)!!
        // setup() takes the activity through onCreate to onResume, so the first load has already
        // been requested.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private val MainActivity.webView get() = findViewById<WebView>(R.id.webView)!!
    private val MainActivity.progressBar get() = findViewById<View>(R.id.progressBar)!!
    private val MainActivity.client get() = shadowOf(webView).webViewClient as AppWebViewClient
    private val MainActivity.chrome get() = shadowOf(webView).webChromeClient!!
    private val MainActivity.loaded get() = shadowOf(webView).lastLoadedUrl
    /**
     * Follows a link as a user tap in the main frame. True means the client handled the URL
     * itself; false leaves the load to WebView.
     */
    private fun MainActivity.follow(url: String, method: String = "GET") = client.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = method
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    @Test
    fun startLoadsLandingPageOnceOnline() {
        network(true)
        with(launch()) {
            assertEquals("https://landing.example/campaign?apk=ok" to true, loaded to webView.settings.javaScriptEnabled)
            client.onPageFinished(webView, App.URL)
            assertEquals(View.GONE, progressBar.visibility)
        }
    }

    @Test
    fun offlineStartWaits15SecondsForTheNetwork() {
        val late = launch()
        idle(15)
        assertEquals(late.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, late.progressBar.visibility)
        val activity = launch()
        idle(5)
        network(true)
        idle(1)
        assertEquals(App.URL to null, activity.loaded to late.loaded)
    }

    @Test
    fun newerUrlReplacesOlderOneThatWaits() = with(launch()) {
        idle(5)
        client.openUrl(webView, next)
        idle(11)
        assertNull(ShadowToast.getLatestToast())
        network(true)
        idle(1)
        assertEquals(next, loaded)
    }

    @Test
    fun getLinkGoesThroughOpenUrlAndPostIsLeftToWebView() {
        network(true)
        with(launch()) {
            client.onPageFinished(webView, App.URL)
            assertTrue(follow(next))
            assertEquals(next to View.VISIBLE, loaded to progressBar.visibility)
            // The POST link returns false, so the client loads nothing and the last loaded URL
            // stays the same.
            assertFalse(follow("$next/form", "POST"))
            assertEquals(next, loaded)
        }
    }

    @Test
    fun internetStateFollowsDefaultNetwork() {
        assertFalse(InternetState.instance.isConnected)
        network(true)
        assertTrue(InternetState.instance.isConnected)
        network(false)
        assertFalse(InternetState.instance.isConnected)
        val manager = App.instance.getSystemService(ConnectivityManager::class.java)!!
        val online = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        // With SDK_INT set to 23, isConnected follows the active network info at the moment it is
        // read, including changes made after the state was created.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        val old = InternetState()
        assertFalse(old.isConnected)
        shadowOf(manager).setActiveNetworkInfo(online)
        assertTrue(old.isConnected)
    }

    @Test
    fun telAndMailtoLinksStartDialerAndMail() = with(launch()) {
        // For each scheme the client handles the link itself and starts an activity with the
        // matching action and the unchanged URL.
        for ((url, action) in listOf("tel:+3801234" to Intent.ACTION_DIAL, "mailto:a@landing.example" to Intent.ACTION_SENDTO)) {
            assertTrue(follow(url))
            val started = shadowOf(this).nextStartedActivity
            assertEquals(action to url, started.action to started.dataString)
        }
    }

    @Test
    fun fileInputHandsPickedUrisToThePage() = with(launch()) {
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        val answers = mutableListOf<List<Uri>?>()
        val (a, b) = listOf(Uri.parse("content://files/a"), Uri.parse("content://files/b"))
        val two = Intent().apply { clipData = ClipData.newRawUri(null, a).apply { addItem(ClipData.Item(b)) } }
        // The first round returns OK with both URIs in clipData and is answered with a and b. The
        // second round is cancelled and is answered with null.
        for ((resultCode, data) in listOf(Activity.RESULT_OK to two, Activity.RESULT_CANCELED to null)) {
            assertTrue(chrome.onShowFileChooser(webView, { answers.add(it?.toList()) }, params))
            val intent = shadowOf(this).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, intent.action)
            // The result is sent back to the activity's fileChooser launcher.
            shadowOf(this).receiveResult(intent, resultCode, data)
        }
        assertEquals(listOf(listOf(a, b), null), answers)
    }

    @Test
    fun locationPromptAsksForThePermission() {
        val answers = mutableListOf<String>()
        val callback = GeolocationPermissions.Callback { origin, allow, retain -> answers.add("$origin $allow $retain") }
        // Two new activities ask for the permission, and the answers are granted and then denied.
        // Both give retain false.
        for (result in intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)) with(launch()) {
            chrome.onGeolocationPermissionsShowPrompt(next, callback)
            val request = shadowOf(this).lastRequestedPermission
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions.single())
            onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        }
        // Once the permission is already granted, the result arrives without a request and needs a
        // looper pass, which gives the third answer.
        shadowOf(App.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        launch().chrome.onGeolocationPermissionsShowPrompt(next, callback)
        idle()
        assertEquals(listOf("$next true false", "$next false false", "$next true false"), answers)
    }

    private fun MainActivity.back(): android.app.Dialog {
        onBackPressedDispatcher.onBackPressed()
        idle()
        // Idling lets the dialog fragment transaction finish, so the one fragment and its dialog
        // exist.
        return (supportFragmentManager.fragments.single() as CloseConfirmFragment).dialog!!
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun backAsksAndCloseFinishes() = with(launch()) {
        val dialog = back()
        assertEquals(640, dialog.window!!.attributes.width)
        dialog.findViewById<View>(R.id.closeBtn)!!.performClick()
        assertTrue(isFinishing)
    }

    @Test
    fun cancelKeepsTheAppAndBackAsksAgain() = with(launch()) {
        val dialog = back()
        dialog.findViewById<View>(R.id.cancelBtn)!!.performClick()
        idle()
        assertFalse(dialog.isShowing || isFinishing)
        assertTrue(back().isShowing)
    }
}
