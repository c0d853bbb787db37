package ir.dalrario.kotlin.basic

import android.view.View
import androidx.paging.LivePagedListBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PagedScreenTest {

    @Test
    fun screenShowsThePagedRowsAndLoadsTheNextPageAtTheEnd() {
        val adapter = NumberAdapter()
        val factory = NumberFactory(mainThread, Events(adapter), 8)
        LivePagedListBuilder(factory, config).setFetchExecutor(mainThread).build().observeForever(adapter::submitList)
        val screen = screen(adapter)
        assertEquals(android.R.id.content, (screen.getRoot().parent as View).id)
        assertEquals(listOf("0", "1"), texts(screen.list).take(2))
        assertEquals(listOf(0), factory.dataSourceLiveData.value!!.offsets)

        screen.list.scrollToPosition(4)
        idle()
        screen.list.scrollToPosition(7)
        idle()
        assertEquals(listOf(0, 5), factory.dataSourceLiveData.value!!.offsets)
        assertEquals(8, adapter.itemCount)
        assertEquals("7", texts(screen.list).last())
    }
}
