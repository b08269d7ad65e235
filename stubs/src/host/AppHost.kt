// Stand-in for the Android device that hosts the app: Robolectric plays the system. It starts the
// catalog stand-in, points ApiService.baseUrl at it, creates the activity, lets it settle, prints
// the texts on screen and saves target/screen.png. Run it as the README says:
//   mvn -q test -Dtest=AppHost [-Dstore.activity=picker] [-Dstore.baseUrl=http://127.0.0.1:PORT]
package host

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import catalogstub.CatalogServer
import com.garraren.store.AccountPickerActivity
import com.garraren.store.MainActivity
import com.garraren.store.data.remote.ApiService
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val server = System.getProperty("store.baseUrl")?.takeIf { it.isNotBlank() } ?: CatalogServer().start().url
        ApiService.baseUrl = server
        val activity = if (System.getProperty("store.activity") == "picker") AccountPickerActivity::class.java else MainActivity::class.java
        val intent = Intent().setComponent(ComponentName(ApplicationProvider.getApplicationContext(), activity))
        ActivityScenario.launch<android.app.Activity>(intent).use { scenario ->
            // Let the first network answers arrive and the screen settle.
            repeat(20) { compose.waitForIdle(); Thread.sleep(100) }
            println("Screen of ${activity.simpleName} against $server:")
            compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().forEach { printTexts(it) }
            scenario.onActivity { a ->
                val png = File("target/screen.png")
                a.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, png.outputStream())
                println("Saved ${png.absolutePath}")
            }
        }
    }

    private fun printTexts(node: SemanticsNode) {
        val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
        if (texts.isNotEmpty()) println("  " + texts.joinToString(" "))
        node.children.forEach { printTexts(it) }
    }
}
