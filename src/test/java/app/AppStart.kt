/*
 * Runs the app under Robolectric as a one-off program. It starts the backend, builds MainActivity
 * from the intent the splash screen started, and lets the main looper run for two seconds of clock
 * time. Then it writes every shown text to target/screen.txt. The try/finally stops Koin and the
 * backend even when a step throws.
 */
package app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendStandIn
import com.quavebex.dominos.ui.main.activity.MainActivity
import com.quavebex.dominos.ui.splash.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app's start command (README), not a test: Robolectric launches the launcher activity with
 * the backend stand-in on a local port, then leaves what the screen shows in target/screen.txt
 * and, where native graphics render, target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AppStart {
    @Test
    fun start() {
        val backend = BackendStandIn().start()
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // nextStartedActivity is the intent the splash passed to startActivity during its
            // setup, so MainActivity starts with the same extras.
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val texts = mutableListOf<String>()
            collectTexts(main.window.decorView, texts)
            File("target/screen.txt").writeText(texts.joinToString("\n", postfix = "\n"))
            // Only native graphics mode draws real pixels, so the PNG is written just there; the
            // bitmap takes the decor view's laid-out size.
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
                val root = main.window.decorView
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        } finally {
            stopKoin()
            backend.stop()
        }
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees add
        // no text.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
        // Children are visited in index order, depth first, which sets the order of lines in the
        // file.
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }
}
