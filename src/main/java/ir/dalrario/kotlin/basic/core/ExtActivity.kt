/*
 * Hides the soft keyboard for the focused view, and does nothing when no view has focus.
 */
package ir.dalrario.kotlin.basic.core

import android.app.Activity
import org.jetbrains.anko.inputMethodManager

fun Activity.closeSoftKeyboard() {
    this.currentFocus?.let {
        this.inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
    }
}
