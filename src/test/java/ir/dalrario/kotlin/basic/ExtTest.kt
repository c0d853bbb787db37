/*
 * Tests the core extensions under Robolectric. They cover colour lookup by resource id, a
 * permission check that needs every named permission, and toasts from a resource or a string. They
 * also cover hiding the soft keyboard, flushing and closing a stream when either throws, and
 * writing a request body through HttpURLConnection. The HTTP test runs a real loopback server, so
 * the bytes that arrive can be compared with the UTF-8 encoding of the text sent.
 */
package ir.dalrario.kotlin.basic

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.graphics.Color
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import com.sun.net.httpserver.HttpServer
import ir.dalrario.kotlin.basic.core.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class ExtTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun colourOfAResourceId() = assertEquals(Color.BLACK, app.getColorRes(android.R.color.black))

    @Test
    fun permissionsAreGrantedOnlyWhenAllAre() {
        // Only CAMERA is granted, so asking for CAMERA together with RECORD_AUDIO must fail.
        shadowOf(app).grantPermissions(CAMERA)
        assertTrue(app.isGrantedPermission(CAMERA))
        assertFalse(app.isGrantedPermission(CAMERA, RECORD_AUDIO))
        // With no permissions named, nothing is missing, so the check passes.
        assertTrue(app.isGrantedPermission())
    }

    @Test
    fun toastShowsTheResourceTextOrTheMessage() {
        app.showToast(android.R.string.ok)
        assertEquals(app.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        app.showToast("saved")
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun softKeyboardIsHiddenForTheFocusedViewOnly() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = activity.getSystemService(InputMethodManager::class.java)!!
        val field = EditText(activity)
        // The field is neither attached nor focused yet.
        manager.showSoftInput(field, 0)
        // No view has focus, so the keyboard stays shown.
        activity.closeSoftKeyboard()
        assertTrue(shadowOf(manager).isSoftInputVisible)
        activity.setContentView(field)
        shadowOf(activity).setCurrentFocus(field)
        activity.closeSoftKeyboard()
        assertFalse(shadowOf(manager).isSoftInputVisible)
    }

    @Test
    fun streamIsFlushedThenClosedWhateverEitherThrows() {
        val calls = mutableListOf<String>()
        // Both calls throw; the test passes only if close still runs and neither exception reaches
        // the caller.
        object : OutputStream() {
            override fun write(b: Int) {}
            override fun flush() { calls += "flush"; throw IOException() }
            override fun close() { calls += "close"; throw IOException() }
        }.safeFlushAndClose()
        assertEquals(listOf("flush", "close"), calls)
    }

    @Test
    fun requestBodyArrivesAsUtf8AndItsStreamIsClosed() {
        // Non-ASCII characters take two and three UTF-8 bytes each, so a wrong charset changes the
        // bytes that arrive.
        val body = "سلام, café ✓".toByteArray(Charsets.UTF_8)
        val received = CompletableFuture<ByteArray>()
        // Port 0 lets the system choose a free port; a backlog of 0 takes the default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Status 204 with length -1 sends no response body.
        server.createContext("/") { received.complete(it.requestBody.readBytes()); it.sendResponseHeaders(204, -1) }
        server.start()
        try {
            val connection = URL("http://127.0.0.1:${server.address.port}/").openConnection() as HttpURLConnection
            connection.doOutput = true
            // Fixes the length at the UTF-8 byte count, so writeData must write exactly these
            // bytes.
            connection.setFixedLengthStreamingMode(body.size)
            connection.writeData(String(body, Charsets.UTF_8))
            // A further write has to fail, since the stream is closed or its fixed length is used
            // up.
            assertThrows(IOException::class.java) { connection.outputStream.write(0) }
            // Reading the status code completes the exchange with the server.
            assertEquals(204, connection.responseCode)
            // Waits for the handler to complete the future, then compares the bytes.
            assertArrayEquals(body, received.get())
        } finally {
            server.stop(0)
        }
    }
}
