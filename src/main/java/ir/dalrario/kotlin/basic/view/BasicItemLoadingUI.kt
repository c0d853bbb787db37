/*
 * Loading-row screen object that the endless adapter drives through refreshing, failed and
 * error-click callbacks.
 */
package ir.dalrario.kotlin.basic.view

import android.content.Context
import android.view.View

abstract class BasicItemLoadingUI(context: Context) : AnkoUI(context) {

    abstract fun isRefreshing(refreshing: Boolean)
    abstract fun isFailed(failed: Boolean)
    abstract fun onClickError(onClick: View.OnClickListener?)
}
