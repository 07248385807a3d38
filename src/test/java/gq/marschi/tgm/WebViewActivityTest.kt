/*
 * Robolectric tests cover WebViewActivity: loading the address it is given, showing progress,
 * handling shortcut actions, the open-in-browser menu item, and returning to MainActivity through
 * Up and Back. start() turns string pairs into launch-intent extras and fully sets up the
 * activity. Small extension helpers reach the web view and the toolbar. assertBackToMain checks
 * the intent the activity sends when it leaves and that the activity is finishing.
 */
package gq.marschi.tgm

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val owa = "https://owa.tgm.ac.at/owa/#path=/mail"

    private fun start(vararg extras: Pair<String, String>): WebViewActivity {
        // With no pairs the intent carries no url extra at all, and openInBrowserViewsCurrentUrl
        // relies on that empty case.
        val intent = Intent(Intent.ACTION_MAIN).apply { extras.forEach { putExtra(it.first, it.second) } }
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    private fun WebViewActivity.webView() = findViewById<WebView>(R.id.webview)

    private fun WebViewActivity.toolbarTitle() = findViewById<Toolbar>(R.id.toolbar).title

    /**
     * performIdentifierAction runs the item's action as if the user had picked it, and it returns
     * whether the action was handled.
     */
    private fun WebViewActivity.clickMenu(id: Int) =
        findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)

    private fun assertBackToMain(activity: WebViewActivity) {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        // Comparing the whole flags value requires exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loadsUrlAndFollowsProgress() {
        val activity = start("url" to owa, "buttonName" to "OWA")
        val webView = activity.webView()
        assertEquals(owa, shadowOf(webView).lastLoadedUrl)
        assertEquals("OWA", activity.toolbarTitle())
        assertTrue(webView.settings.javaScriptEnabled)

        val progressBar = activity.findViewById<ProgressBar>(R.id.progressBar)
        // Finishing first hides the bar, starting shows it, and a second finish hides it again.
        // This shows that visibility follows the page callbacks and not the state the activity
        // starts in.
        webView.webViewClient.onPageFinished(webView, owa)
        assertEquals(View.GONE, progressBar.visibility)
        webView.webViewClient.onPageStarted(webView, owa, null)
        assertEquals(View.VISIBLE, progressBar.visibility)
        // The !! makes the test fail if no chrome client was set. The value 42 must reach the bar
        // unchanged.
        webView.webChromeClient!!.onProgressChanged(webView, 42)
        assertEquals(42, progressBar.progress)
        webView.webViewClient.onPageFinished(webView, owa)
        assertEquals(View.GONE, progressBar.visibility)
    }

    @Test
    fun shortcutActionLoadsItsSiteAndClearsTitle() {
        mapOf(
            "elearning" to "https://elearning.tgm.ac.at/my/index.php",
            "lb_anmeldung" to "https://lb-anmeldung.tgm.ac.at/",
            "owa" to owa,
        ).forEach { (action, url) ->
            val activity = start("shortcut_action" to action)
            // Each shortcut action loads its own site.
            assertEquals(url, shadowOf(activity.webView()).lastLoadedUrl)
            // With a shortcut action the toolbar title stays null, unlike the url path, where
            // buttonName becomes the title.
            assertNull(activity.toolbarTitle())
        }
    }

    @Test
    fun openInBrowserViewsCurrentUrl() {
        val empty = start()
        // With no url, the item still reports the action as handled but launches nothing.
        assertTrue(empty.clickMenu(R.id.action_open_in_browser))
        assertNull(shadowOf(empty).nextStartedActivity)

        val activity = start("url" to owa)
        activity.clickMenu(R.id.action_open_in_browser)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(owa, intent.dataString)
    }

    @Test
    fun upReturnsToMain() {
        val activity = start("url" to owa)
        // android.R.id.home is the id of the Up button in the action bar.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertBackToMain(activity)
    }

    @Test
    @Suppress("DEPRECATION")
    fun backGoesBackInWebViewThenToMain() {
        val activity = start("url" to owa)
        val webView = shadowOf(activity.webView())
        // Two pushed entries give the web view a history, so the first back press calls goBack
        // once instead of leaving.
        webView.pushEntryToHistory("https://owa.tgm.ac.at/a")
        webView.pushEntryToHistory("https://owa.tgm.ac.at/b")
        activity.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)

        // The test expects the second press to leave for MainActivity instead of calling goBack
        // again.
        activity.onBackPressed()
        assertBackToMain(activity)
    }
}
