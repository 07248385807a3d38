/*
 * Builds the start screen: it colours the action bar and status bar, wires three buttons that each
 * open WebViewActivity on a fixed address with a title, fills an info text with a tappable link
 * and the installed version name, and publishes launcher shortcuts that start WebViewActivity.
 * openWebView and the shortcut intents share the "url" and "buttonName" extra keys, which
 * WebViewActivity reads to pick its page and toolbar title.
 */
package gq.marschi.tgm

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class MainActivity : AppCompatActivity() {

    /**
     * The API requirement comes from ShortcutManager and ShortcutInfo, which are used at the end
     * of this method to publish dynamic shortcuts.
     */
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must run before any findViewById below, otherwise the lookups find no
        // views.
        setContentView(R.layout.activity_main)

        // Get colors
        val whiteColor = ContextCompat.getColor(this, R.color.white)
        val blueColor = ContextCompat.getColor(this, R.color.blue1)
        val darkBlueColor = ContextCompat.getColor(this, R.color.blue2)

        // Create a ForegroundColorSpan with the desired color for the title
        val foregroundColorSpan = ForegroundColorSpan(whiteColor)

        // Set the title text to the app name and apply the colored span
        supportActionBar?.let { actionBar ->
            val titleSpannableString = SpannableString(getString(R.string.app_name))
            // The span runs from index 0 to the string's length, so every character of the title
            // is drawn in white.
            titleSpannableString.setSpan(foregroundColorSpan, 0, titleSpannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            actionBar.title = titleSpannableString
        }

        // Modify the ActionBar background color
        supportActionBar?.setBackgroundDrawable(ColorDrawable(blueColor))

        // Modify the status bar color
        window.statusBarColor = darkBlueColor

        val button1: View = findViewById(R.id.button1)
        val button2: View = findViewById(R.id.button2)
        val button3: View = findViewById(R.id.button3)

        // Each listener passes the address and the title that WebViewActivity reads as the "url"
        // and "buttonName" extras; the title becomes its toolbar title.
        button1.setOnClickListener { openWebView("https://elearning.tgm.ac.at/my/index.php", "Elearning") }
        button2.setOnClickListener { openWebView("https://owa.tgm.ac.at/owa/#path=/mail", "OWA") }
        button3.setOnClickListener { openWebView("https://lb-anmeldung.tgm.ac.at/", "LB-Anmeldung") }

        val textView: TextView = findViewById(R.id.textView)
        // Flags 0 asks for no extra package data, since only versionName is read.
        val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        val versionName: String? = packageInfo.versionName

        // setText replaces any text from the layout, and the appends below add to it in order:
        // this notice, then the link, then the version line.
        textView.setText(
            "This app is an unofficial app for TGM students. It is not affiliated with the TGM in any way. Click the following link to check for newer versions and more information: "
        )

        val linkSpannableString = SpannableString("[link]")
        linkSpannableString.setSpan(
            URLSpan("https://app-info.example/tgm"),
            0,
            linkSpannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.append(linkSpannableString)
        // If versionName is null, string concatenation inserts the literal text "null", so the
        // line reads "current Version: null".
        textView.append("\ncurrent Version: " + versionName)
        // Without LinkMovementMethod the URLSpan is drawn but taps on "[link]" do nothing; this
        // movement method makes the span clickable.
        textView.movementMethod = LinkMovementMethod.getInstance()

        // Create dynamic shortcuts
        val shortcutManager = getSystemService(ShortcutManager::class.java)

        val shortcut1 = ShortcutInfo.Builder(this, "shortcut_elearning")
            .setShortLabel("Elearning")
            .setLongLabel("Open Elearning")
            .setIcon(Icon.createWithResource(this, R.mipmap.ic_elearning))
            .setIntent(Intent(this, WebViewActivity::class.java).apply {
                action = "gq.marschi.tgm.shortcut_elearning"
                putExtra("url", "https://elearning.tgm.ac.at/my/index.php")
                putExtra("buttonName", "Elearning")
            })
            .build()

        val shortcut2 = ShortcutInfo.Builder(this, "shortcut_owa")
            .setShortLabel("OWA")
            .setLongLabel("Open OWA")
            .setIcon(Icon.createWithResource(this, R.mipmap.ic_owa))
            .setIntent(Intent(this, WebViewActivity::class.java).apply {
                action = "gq.marschi.tgm.shortcut_owa"
                putExtra("url", "https://owa.tgm.ac.at/owa/#path=/mail")
                putExtra("buttonName", "OWA")
            })
            .build()

        val shortcut3 = ShortcutInfo.Builder(this, "shortcut_lbanmeldung")
            .setShortLabel("LB-Anmeldung")
            .setLongLabel("Open LB-Anmeldung")
            .setIcon(Icon.createWithResource(this, R.mipmap.ic_lbanmelde))
            .setIntent(Intent(this, WebViewActivity::class.java).apply {
                action = "gq.marschi.tgm.shortcut_lbanmelde"
                putExtra("url", "https://lb-anmeldung.tgm.ac.at/")
                putExtra("buttonName", "LB-Anmeldung")
            })
            .build()

        // Assigning dynamicShortcuts replaces the whole published set, so each new onCreate leaves
        // exactly these three shortcuts rather than adding copies.
        shortcutManager.dynamicShortcuts = listOf(shortcut1, shortcut2, shortcut3)
    }


    /**
     * Starts WebViewActivity with the page address and title as extras, without finishing this
     * activity.
     */
    private fun openWebView(url: String, buttonName: String) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("buttonName", buttonName)
        startActivity(intent)
    }
}
