/*
 * Binds a paged list to RecyclerView rows, each backed by an AnkoUI screen object from the
 * subclass. onCreateViewHolder wraps getUI in a ViewHolder, and onBindViewHolder hands the item to
 * onBindItem and then animates the row. Row ids come from the subclass's per-item getItemId. The
 * one piece of shared state, lastPosition, makes the entry animation play only on rows below the
 * furthest one animated so far.
 */
package ir.dalrario.kotlin.basic.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapterPagedList<I>(diffCallback: DiffUtil.ItemCallback<I>,
                                       val listener: OnClickItemListener<I>? = null
) : PagedListAdapter<I, BaseAdapterPagedList.ViewHolder<AnkoUI>>(diffCallback) {

    protected abstract fun getItemId(item: I?): Long
    protected abstract fun getAdapterPosition(position: Int): Int
    abstract fun <V : AnkoUI> onBindItem(ui: V, item: I?, position: Int, listener: OnClickItemListener<I>?)
    protected abstract fun <V : AnkoUI> getUI(context: Context, viewType: Int): V
    protected abstract fun getAnimationResId(): Int

    /**
     * Highest position animated so far; it starts at 0, so row 0 is never animated.
     */
    private var lastPosition = 0

    /**
     * Calls super so that an override of getItemCount, such as one adding a footer row, is not
     * counted.
     */
    fun isEmpty(): Boolean = super.getItemCount() == 0

    interface OnClickItemListener<T> {
        fun onClickItem(view: View, item: T)
    }

    override fun onBindViewHolder(holder: ViewHolder<AnkoUI>, position: Int) {
        onBindItem(holder.ui, getItem(position), position, listener)
        animateItem(holder.itemView, position)
    }

    override fun getItemId(position: Int): Long = this.getItemId(getItem(position))

    fun getItemPosition(id: Long): Int {
        var position = 0
        // Throws if no list has been submitted yet; returns NO_POSITION if no item matches the id.
        currentList!!.forEach {
            if (this.getItemId(it) == id)
                return position
            position++
        }
        return RecyclerView.NO_POSITION
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder<AnkoUI>) {
        // Stops a running entry animation so that a detached view does not carry it on when it is
        // reused.
        holder.itemView.animation?.cancel()
        super.onViewDetachedFromWindow(holder)
    }

    private fun animateItem(view: View, position: Int) {
        if (position > lastPosition && this.getAnimationResId() != 0) {
            view.startAnimation(AnimationUtils.loadAnimation(view.context, this.getAnimationResId()))
            lastPosition = position
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder<AnkoUI> {
        return ViewHolder(getUI(viewGroup.context, viewType))
    }

    class ViewHolder<V : AnkoUI>(var ui: V) : RecyclerView.ViewHolder(ui.getRoot())

}
