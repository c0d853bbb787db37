/*
 * Shows a list of items in a RecyclerView whose row views and binding come from subclasses.
 * onCreateViewHolder wraps the V from getUI in a ViewHolder. onBindViewHolder hands that V, the
 * item at that position and the current listener to onBindItem.
 */
package ir.dalrario.kotlin.basic.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerViewAnkoAdapter<V : AnkoUI, I>(
    private val items: List<I>,
    var onClickedItemListener: OnClickItemListener<I>? = null
) : RecyclerView.Adapter<RecyclerViewAnkoAdapter.ViewHolder<V>>() {

    private var lastPosition = 0

    /**
     * Subclasses get the listener only when a row binds, so every row is rebound to pass the new
     * one on.
     */
    fun setOnClickItemListener(listener: OnClickItemListener<I>?) {
        onClickedItemListener = listener
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: ViewHolder<V>, position: Int) {
        onBindItem(
            viewHolder.ui, getItem(position), position, onClickedItemListener
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            ViewHolder<V>
    {
        // viewType is passed to getUI unchanged.
        return ViewHolder(getUI(parent.context, viewType))
    }

    abstract fun onBindItem(
        ui: V,
        item: I?,
        position: Int,
        listener: OnClickItemListener<I>?
    )

    abstract fun getUI(context: Context, viewType: Int): V

    override fun onViewDetachedFromWindow(holder: ViewHolder<V>) {
        // Stop any running item animation before the view is detached
        holder.itemView.run {
            if (animation != null) animation.cancel()
        }

        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Reads the list given at construction, whose size getItemCount reports.
     */
    fun getItem(position: Int): I = items[position]

    interface OnClickItemListener<T> {
        fun onClickItem(view: View, item: T)
    }

    override fun getItemCount(): Int = items.size

    /**
     * itemView is the root view of ui.
     */
    class ViewHolder<V : AnkoUI>(var ui: V) : RecyclerView.ViewHolder(ui.getRoot())
}
