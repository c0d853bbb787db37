package ir.dalrario.kotlin.basic.core

import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.URLConnection
import java.nio.charset.Charset

/**
 * A failed write, flush or close reaches no one but this call; os is closed again should closing
 * the writer fail first.
 */
fun URLConnection.writeData(data: String) {
    val os = this.outputStream
    // The text is encoded as UTF-8 whatever the platform default charset is.
    val writer = BufferedWriter(OutputStreamWriter(os, Charset.forName("UTF-8")))

    // A failed write or flush reaches the caller; the streams are closed either way, and close
    // failures are swallowed.
    try {
        writer.write(data)
        writer.flush()
    } finally {
        writer.safeClose()
        os.safeClose()
    }
}
