// Stand-in for Anko, which no registry here serves: only the member that this library calls.
package org.jetbrains.anko

import android.content.Context
import android.view.inputmethod.InputMethodManager

val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
