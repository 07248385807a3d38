/*
 * Shows one web page in a WebView under a toolbar that has an up arrow and an open-in-browser menu
 * item. onCreate picks the page and title from the launching intent's extras, then installs
 * clients that tie a progress bar to page loading. The fields are lateinit and assigned in
 * onCreate, so every other method depends on onCreate having run first. Back and up leave through
 * the WebView history or return to MainActivity.
 */
package gq.marschi.tgm

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class WebViewActivity : AppCompatActivity() {
    private lateinit var toolbar: Toolbar
    private lateinit var progressBar: ProgressBar
    private lateinit var webView: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        progressBar = findViewById(R.id.progressBar)
        toolbar = findViewById(R.id.toolbar)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setTitleTextColor(Color.WHITE)
        webView = findViewById(R.id.webview)
        configureWebView(webView)

        // A matching "shortcut_action" branch loads a page and sets a title, but the url load and
        // title assignment below still run afterwards. A "url" extra therefore loads over that
        // page, and the "buttonName" extra replaces the title, which becomes null when that extra
        // is absent.
        when (intent?.getStringExtra("shortcut_action")) {
            "elearning" -> {
                webView.loadUrl("https://elearning.tgm.ac.at/my/index.php")
                supportActionBar?.title = "Elearning"
            }
            "lb_anmeldung" -> {
                webView.loadUrl("https://lb-anmeldung.tgm.ac.at/")
                supportActionBar?.title = "LB-Anmeldung"
            }
            "owa" -> {
                webView.loadUrl("https://owa.tgm.ac.at/owa/#path=/mail")
                supportActionBar?.title = "OWA"
            }
        }

        // A missing "url" extra gives null, which loadUrl ignores, so whatever the shortcut_action
        // branch loaded, if anything, stays.
        loadUrl(intent.getStringExtra("url"))

        val buttonName = intent.getStringExtra("buttonName") // Get the button name
        supportActionBar?.title = buttonName // Set the title

        // Configure the WebView
        webView.webViewClient = object : WebViewClient() {
            // The bar is shown when each page starts and hidden with GONE when it finishes, so it
            // takes no layout space between loads.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Show ProgressBar when page loading starts
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Hide ProgressBar when page loading finishes
                progressBar.visibility = View.GONE
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            // newProgress is a percentage from 0 to 100 and is copied into the bar unchanged.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Update the progress of the ProgressBar
                progressBar.progress = newProgress
            }
        }
    }

    private fun configureWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let { view?.loadUrl(it) }
                return true
            }
        }
    }

    private fun loadUrl(url: String?) {
        url?.let { webView.loadUrl(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // android.R.id.home is the up arrow enabled in onCreate; it leaves immediately,
            // without stepping back through the WebView history.
            android.R.id.home -> {
                navigateToMainActivity()
                true
            }
            R.id.action_open_in_browser -> {
                openInBrowser()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun openInBrowser() {
        val currentUrl = getCurrentUrl()
        // webView.url is null before any page has loaded; nothing is started then or when the
        // address is empty.
        if (!currentUrl.isNullOrEmpty()) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl))
            startActivity(browserIntent)
        }
    }

    private fun getCurrentUrl(): String? {
        return webView.url
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back steps through pages visited inside the WebView first; only when there is no earlier
        // entry does it return to the main screen.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            navigateToMainActivity()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_webview, menu)
        return true
    }

    private fun navigateToMainActivity() {
        val intent = Intent(this, MainActivity::class.java).apply {
            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in the
            // task, and finish then closes this activity as well.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)

        finish()
    }
}
