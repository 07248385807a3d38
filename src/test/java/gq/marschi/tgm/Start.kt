package gq.marschi.tgm

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: does the launcher's part under Robolectric, the app's host here. Not a test (the
 * default run leaves it out); `mvn -B test -Dtest=Start` prints the main screen and writes it to
 * target/main.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("Title: " + activity.supportActionBar?.title)
        println(activity.findViewById<TextView>(R.id.textView).text)
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        FileOutputStream("target/main.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/main.png")
    }
}
