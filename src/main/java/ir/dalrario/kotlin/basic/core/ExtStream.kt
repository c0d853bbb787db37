/*
 * Flushes and closes streams, discarding any exception they throw.
 */
package ir.dalrario.kotlin.basic.core

import java.io.Closeable
import java.io.Flushable
import java.io.OutputStream

fun Closeable.safeClose() {
    try {
        this.close()
    } catch (ignored: Exception) {
    }
}

fun Flushable.safeFlush() {
    try {
        this.flush()
    } catch (ignored: Exception) {
    }
}

fun OutputStream.safeFlushAndClose(){
    // Flush runs before close so buffered bytes go out, and a failed flush doesn't stop close.
    this.safeFlush()
    this.safeClose()
}
