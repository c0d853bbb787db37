/*
 * Defines screen objects that supply a root view, and installs one as an activity's content.
 */
package ir.dalrario.kotlin.basic.view

import android.app.Activity
import android.content.Context
import android.view.View

abstract class AnkoUI(val context: Context) {

    abstract fun getRoot(): View

    abstract fun createView(context: Context): View

    companion object {
        fun <T : AnkoUI> setContentView(activity: Activity, clazz: Class<T>): T {
            // Needs a public constructor taking exactly one Context, or reflection throws.
            val ui: T = clazz.getConstructor(Context::class.java)
                    .newInstance(activity)
            activity.setContentView(ui.getRoot())
            return ui
        }
    }

}
