package ir.dalrario.kotlin.basic

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import ir.dalrario.kotlin.basic.view.BaseAdapterPagedList
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EndlessFooterTest {

    @Test
    fun loadingRowIsHeardAtItsOwnPositionAndItsErrorClickRetries() {
        val source = NumberSource(direct, null, 100)
        val adapter = NumberAdapter()
        adapter.submitList(pagedList(source))
        source.failing = true
        val list = screen(adapter).list
        list.scrollToPosition(4)
        idle()
        val heard = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { heard += "inserted $start $count" }
            override fun onItemRangeChanged(start: Int, count: Int) { heard += "changed $start $count" }
            override fun onItemRangeRemoved(start: Int, count: Int) { heard += "removed $start $count" }
        })

        adapter.setIsRefreshing(true)
        idle()
        adapter.setIsRefreshing(false)
        idle()
        adapter.setIsRefreshing(true)
        adapter.setLoadingFailed()
        idle()
        list.scrollToPosition(5)
        idle()
        val footer = list.findViewHolderForAdapterPosition(5) as BaseAdapterPagedList.ViewHolder<*>
        assertTrue((footer.ui as LoadingUI).failed)
        source.failing = false
        (footer.ui as LoadingUI).error.performClick()
        idle()

        assertEquals(listOf("inserted 5 1", "removed 5 1", "inserted 5 1", "changed 5 1", "removed 5 1",
            "inserted 5 5"), heard)
        assertEquals(listOf(0, 5, 5), source.offsets)
        assertEquals(10, list.adapter!!.itemCount)
    }
}
