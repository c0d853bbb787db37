package ir.dalrario.kotlin.basic.core

import androidx.paging.PageKeyedDataSource
import java.util.concurrent.Executor

abstract class BaseDataSource <T> (
    private val executor: Executor?,
    private val listener: OnDataLoadListener?
) : PageKeyedDataSource<Int, T>() {

    private var retry: (() -> Unit)? = null

    interface OnDataLoadListener{
        fun onInitialLoading ()
        fun onInitialFailed ()
        fun onInitialSuccess ()
        fun onInitialFinished ()

        fun onLoading ()
        fun onFailed ()
        fun onSuccess ()
        fun onFinished ()
    }

    /**
     * The initial load reads pages from offset 0, and the next key is the page after them (2 when
     * it asks for one page), so loadAfter goes on from there.
     */
    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, T>) {
        retry = null
        listener?.onInitialLoading()

        val loadSize = params.requestedLoadSize
        var result = getData(0)
        // The first load may ask for more than one page (three by default), so pages are read on
        // until it is filled or one comes back empty.
        var page = result
        var pages = 1
        while (result != null && !page.isNullOrEmpty() && result.size < loadSize) {
            page = getData(result.size)
            result = page?.let { result + it }
            pages++
        }
        if (result != null) {
            // A load shorter than the requested size reached the last page. A null next key stops
            // further loads.
            callback.onResult(result, null, if (result.size < loadSize) null else pages + 1)

            listener?.apply {
                if (result.size < loadSize) onInitialFinished()
                else onInitialSuccess()
            }
        } else {
            listener?.onInitialFailed()
            // The captured params and callback let retry() repeat exactly the failed request.
            retry = { loadInitial(params, callback) }
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, T>) {
        // Clearing this first means retry() never re-runs a request that has since succeeded.
        retry = null
        listener?.onLoading()

        val pageSize = params.requestedLoadSize
        // Keys are 1-based page numbers. For example, key 2 with page size 20 reads from offset
        // 20.
        val result = getData((params.key - 1) * pageSize)
        if (result != null) {
            callback.onResult(result, if (result.size < pageSize) null else params.key + 1)

            listener?.apply {
                if (result.size < pageSize) onFinished()
                else onSuccess()
            }
        } else {
            listener?.onFailed()
            retry = { loadAfter(params, callback) }
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, T>) {
        //we are not implementing this
    }

    protected abstract fun getData(offset: Int): List<T>?

    fun retry() {
        // With a null executor, or when nothing has failed, this does nothing.
        retry?.let {
            executor?.execute(it)
        }
    }

}
