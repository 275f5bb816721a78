/*
 * Runs the app once for a person to look at. It prints the stub server's base URL, waits for the
 * sign-in screen, prints every text in its semantics trees and writes a PNG of the window. Native
 * graphics mode makes the drawn bitmap hold real pixels.
 */
package net.lorrodor.cyneria

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start command (README): the stub server, then MainActivity; prints the screen's texts and saves a PNG of it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppHarness() {
    @Test
    fun start() {
        println("Stub server: ${server.baseUrl}")
        waitForText("Sign In")
        // Each root is a separate composition, such as a dialog's window, and each is walked depth
        // first.
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
            fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("screen: $it") }
                // Text field contents are printed in brackets to set them apart from labels.
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("screen: [$it]") }
                node.children.forEach { walk(it) }
            }
            walk(root)
        }
        val file = File("target/start-screen.png")
        val view = rule.activity.window.decorView
        // The bitmap has the decor view's size, so the picture covers the whole window.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing happens on the UI thread, where the view tree may be touched.
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        // PNG is lossless, so the quality argument has no effect; the target directory must
        // already exist or opening the stream throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen picture: ${file.absolutePath}")
    }
}
