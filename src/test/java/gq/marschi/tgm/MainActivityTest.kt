/*
 * Robolectric tests check MainActivity's title and info text, its three buttons and the dynamic
 * shortcuts it publishes. Each test builds its own activity through start(). The sites table
 * gives, for each button, the address and label that a button click and the matching shortcut must
 * both carry. assertOpens checks one launched intent against one row of that table.
 */
package gq.marschi.tgm

import android.content.Intent
import android.content.pm.ShortcutManager
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Each triple holds the button id, the expected url extra and the expected buttonName extra.
     * The order matters, because publishesThreeShortcuts pairs the rows with its shortcut id list
     * by position.
     */
    private val sites = listOf(
        Triple(R.id.button1, "https://elearning.tgm.ac.at/my/index.php", "Elearning"),
        Triple(R.id.button2, "https://owa.tgm.ac.at/owa/#path=/mail", "OWA"),
        Triple(R.id.button3, "https://lb-anmeldung.tgm.ac.at/", "LB-Anmeldung"),
    )

    /**
     * setup() moves the activity through create, start and resume, so its views and action bar
     * exist before any assertion runs.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * An intent matches when it targets WebViewActivity by class name and carries both string
     * extras with the expected values. Any other extras are not checked.
     */
    private fun assertOpens(intent: Intent, url: String, buttonName: String) {
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        assertEquals(url, intent.getStringExtra("url"))
        assertEquals(buttonName, intent.getStringExtra("buttonName"))
    }

    @Test
    fun showsTitleLinkAndVersion() {
        val activity = start()
        assertEquals(activity.getString(R.string.app_name), activity.supportActionBar?.title.toString())
        val textView = activity.findViewById<TextView>(R.id.textView)
        val text = textView.text as Spanned
        assertTrue(text.endsWith("[link]\ncurrent Version: 1.4"))
        // single() fails unless the whole text holds exactly one URLSpan.
        val link = text.getSpans(0, text.length, URLSpan::class.java).single()
        assertEquals("https://app-info.example/tgm", link.url)
        assertEquals("[link]", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        assertTrue(textView.movementMethod is LinkMovementMethod)
    }

    @Test
    fun buttonsOpenTheirSites() {
        val activity = start()
        for ((id, url, buttonName) in sites) {
            activity.findViewById<TextView>(id).performClick()
            // nextStartedActivity takes the recorded launches in order, so each click is checked
            // against the intent it produced right after it.
            assertOpens(shadowOf(activity).nextStartedActivity, url, buttonName)
        }
    }

    @Test
    fun publishesThreeShortcuts() {
        start()
        val activity = start()
        // associateBy keeps only the last shortcut for a repeated id. The set comparison below
        // still catches any missing or extra id.
        val shortcuts = activity.getSystemService(ShortcutManager::class.java).dynamicShortcuts.associateBy { it.id }
        val ids = listOf("shortcut_elearning", "shortcut_owa", "shortcut_lbanmeldung")
        assertEquals(ids.toSet(), shortcuts.keys)
        // The nth id is paired with the nth site row, so shortcut_owa must carry the OWA address
        // and label.
        ids.zip(sites).forEach { (id, site) ->
            assertOpens(shortcuts.getValue(id).intent!!, site.second, site.third)
        }
    }
}
