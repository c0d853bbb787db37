/*
 * Extends the paged adapter with one trailing row that shows loading progress, or a failure with a
 * retry action. The flags isRefreshLoading and isLoadingFailed decide whether that row exists:
 * getItemCount adds one for it, and isLoadingItem treats the last position as the row while either
 * flag is set. setIsRefreshing and setLoadingFailed set the flags before notifying, so the counts
 * they read already reflect the new state.
 */
package ir.dalrario.kotlin.basic.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ir.dalrario.kotlin.basic.core.BaseDataSource

abstract class BaseAdapterPagedListEndless<I>(diffCallback: DiffUtil.ItemCallback<I>,
                                              listener: OnClickItemListener<I>?
) : BaseAdapterPagedList<I>(diffCallback, listener) {

    protected abstract fun <V : BasicItemLoadingUI> getLoadingUI(context: Context): V

    var isRefreshLoading: Boolean = false
        private set

    var isLoadingFailed: Boolean = false
        private set

    /**
     * Item rows are bound here without the base adapter's entry animation.
     */
    override fun onBindViewHolder(holder: ViewHolder<AnkoUI>, position: Int) {
        when (getItemViewType(position)) {
            TYPE_LOADING -> {
                (holder.ui as BasicItemLoadingUI).let {
                    it.isRefreshing(isRefreshLoading)
                    it.isFailed(isLoadingFailed)
                    // The click handler is installed on every bind of the loading row.
                    it.onClickError(View.OnClickListener { retry() })
                }
            }
            else -> onBindItem(holder.ui, getItem(position), position, listener)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder<AnkoUI> {
        when (viewType) {
            TYPE_LOADING -> {
                return ViewHolder(getLoadingUI(viewGroup.context))
            }
            else -> return super.onCreateViewHolder(viewGroup, viewType)
        }
    }

    fun setIsRefreshing(value: Boolean) {
        isLoadingFailed = false
        isRefreshLoading = value
        when {
            // itemCount already includes the loading row once the flag is set, so the row stands at
            // itemCount - 1; removal uses the count after the row is gone, which is its old position.
            isRefreshLoading -> notifyItemInserted(itemCount - 1)
            else -> notifyItemRemoved(itemCount)
        }
    }

    fun setLoadingFailed() {
        isRefreshLoading = false
        isLoadingFailed = true
        // Updates the row in place at the last position; for example, 10 items plus the row give
        // position 10.
        notifyItemChanged(itemCount - 1)
    }

    fun hasLoadingItem() = isRefreshLoading || isLoadingFailed

    private fun retry() {
        currentList?.let { list ->
            val dataSource = list.dataSource
            if (dataSource is BaseDataSource<*>) {
                // Both flags end up cleared, so the row is removed before the data source retries;
                // for example, with 10 items the call is notifyItemRemoved(10).
                isRefreshLoading = true
                setIsRefreshing(false)
                dataSource.retry()
            }
        }
    }

    /**
     * getAdapterPosition is the identity here, so positions map straight to list indexes unless a
     * subclass overrides it.
     */
    public override fun getItem(position: Int): I? = super.getItem(getAdapterPosition(position))

    override fun getItemId(position: Int): Long {
        // The loading row has no backing item, so it reports NO_ID instead of looking one up.
        return if (isLoadingItem(position)) RecyclerView.NO_ID else super.getItemId(position)
    }

    override fun getAdapterPosition(position: Int): Int = position

    override fun getItemViewType(position: Int): Int {
        return if (isLoadingItem(position)) TYPE_LOADING else TYPE_ITEM
    }

    override fun getItemCount(): Int {
        return if (hasLoadingItem()) super.getItemCount() + 1 else super.getItemCount()
    }

    protected fun isLoadingItem(position: Int) = hasLoadingItem() && position == itemCount - 1

    companion object {
        val TYPE_ITEM = -1
        val TYPE_LOADING = -2
    }
}
