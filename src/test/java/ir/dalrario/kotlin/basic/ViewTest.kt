/*
 * Tests the adapters on real RecyclerView screens. NumberAdapter is checked with its loading row
 * at the end, PlainAdapter with its ids and row animations, and RecyclerViewAnkoAdapter over a
 * fixed list. Paging work runs directly or on the main looper, so each step is followed by idle()
 * before the screen is checked. The second test records the adapter's change notifications to
 * check that the loading row is inserted, changed and removed just past the items.
 */
package ir.dalrario.kotlin.basic

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.paging.LivePagedListBuilder
import androidx.recyclerview.widget.RecyclerView
import ir.dalrario.kotlin.basic.view.AnkoUI
import ir.dalrario.kotlin.basic.view.BaseAdapterPagedList
import ir.dalrario.kotlin.basic.view.BaseAdapterPagedListEndless.Companion.TYPE_ITEM
import ir.dalrario.kotlin.basic.view.BaseAdapterPagedListEndless.Companion.TYPE_LOADING
import ir.dalrario.kotlin.basic.view.RecyclerViewAnkoAdapter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewTest {

    @Test
    fun screenShowsThePagedRowsAndLoadsTheNextPageAtTheEnd() {
        val adapter = NumberAdapter()
        val factory = NumberFactory(Events(adapter), 8)
        // Pages load on the main looper, so nothing is fetched until screen() idles it.
        LivePagedListBuilder(factory, config).setFetchExecutor(mainThread).build().observeForever(adapter::submitList)
        val screen = screen(adapter)
        assertEquals(android.R.id.content, (screen.getRoot().parent as View).id)
        assertEquals(listOf("0", "1"), texts(screen.list).take(2))
        // Only the first page is loaded before scrolling.
        assertEquals(listOf(0), factory.dataSourceLiveData.value!!.offsets)

        screen.list.scrollToPosition(4)
        idle()
        // Binding item 4 asks for offset 5, which returns the last three numbers. Finishing hides
        // the loading row, so the count is exactly the 8 items.
        assertEquals(listOf(0, 5), factory.dataSourceLiveData.value!!.offsets)
        assertEquals(8, adapter.itemCount)
    }

    @Test
    fun loadingRowIsHeardAtItsOwnPositionAndItsErrorClickRetries() {
        // The source retries on a direct executor, and with no listener, nothing shows the loading
        // row on its own.
        val source = NumberSource(direct, null, 100)
        val adapter = NumberAdapter()
        // With no items, a failed loading state alone does not make the adapter non-empty.
        adapter.setLoadingFailed()
        assertTrue(adapter.isEmpty())
        adapter.setIsRefreshing(false)
        adapter.submitList(pagedList(source))
        source.failing = true
        val list = screen(adapter).list
        // Binding item 4 asks for offset 5, which fails, so five items stay.
        list.scrollToPosition(4)
        idle()
        val heard = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { heard += "inserted $start $count" }
            override fun onItemRangeChanged(start: Int, count: Int) { heard += "changed $start $count" }
            override fun onItemRangeRemoved(start: Int, count: Int) { heard += "removed $start $count" }
        })

        fun footer() = (list.findViewHolderForAdapterPosition(5) as BaseAdapterPagedList.ViewHolder<*>).ui as LoadingUI
        // The loading row goes at position 5, just after the five items.
        adapter.setIsRefreshing(true)
        list.scrollToPosition(5)
        idle()
        assertEquals(listOf(true, false), footer().let { listOf(it.refreshing, it.failed) })
        assertEquals(listOf(TYPE_ITEM, TYPE_LOADING), (4..5).map { adapter.getItemViewType(it) })
        // The loading row has id -1, while each item keeps its value plus 100.
        assertEquals(listOf(104L, -1L), (4..5).map { adapter.getItemId(it) })
        adapter.setIsRefreshing(false)
        idle()
        adapter.setIsRefreshing(true)
        // Marking the load failed updates the row in place and clears its refreshing flag.
        adapter.setLoadingFailed()
        list.scrollToPosition(5)
        idle()
        assertEquals(listOf(false, true), footer().let { listOf(it.refreshing, it.failed) })
        source.failing = false
        // The click retries the page at offset 5 on the direct executor. The loading row is
        // removed and five items are inserted in its place.
        footer().error.performClick()
        idle()

        assertEquals(listOf("inserted 5 1", "removed 5 1", "inserted 5 1", "changed 5 1", "removed 5 1",
            "inserted 5 5"), heard)
        assertEquals(listOf(0, 5, 5), source.offsets)
        assertEquals(10, adapter.itemCount)
    }

    @Test
    fun pagedListShowsItsItemsAndAnimatesRowsPastTheFurthestAnimated() {
        fun show(animation: Int) = PlainAdapter(animation).let {
            it.submitList(pagedList(NumberSource(null, null, 2)))
            it to screen(it).list
        }
        val (adapter, list) = show(android.R.anim.fade_in)
        val still = show(0).second

        assertEquals(listOf("0", "1"), texts(list))
        assertEquals(101L, adapter.getItemId(1))
        assertEquals(1, adapter.getItemPosition(101L))
        // No item has id 102, so the position is -1.
        assertEquals(-1, adapter.getItemPosition(102L))
        assertFalse(adapter.isEmpty())
        // With fade_in, only row 1 gets an animation; the list built with 0 animates neither row.
        assertEquals(listOf(false, true), (0..1).map { shadowOf(list.getChildAt(it)).animations.isNotEmpty() })
        assertEquals(listOf(false, false), (0..1).map { shadowOf(still.getChildAt(it)).animations.isNotEmpty() })
    }

    class NamesAdapter(names: List<String>) : RecyclerViewAnkoAdapter<RowUI, String>(names) {
        override fun onBindItem(ui: RowUI, item: String?, position: Int, listener: OnClickItemListener<String>?) {
            ui.text.text = item
            // The listener is read at bind time, so a new listener applies only once rows bind
            // again.
            ui.text.setOnClickListener { listener?.onClickItem(it, item!!) }
        }
        override fun getUI(context: Context, viewType: Int) = RowUI(context)
    }

    @Test
    fun fixedListBindsEachRowWithTheCurrentListener() {
        val clicks = mutableListOf<String>()
        fun listener(tag: String) = object : RecyclerViewAnkoAdapter.OnClickItemListener<String> {
            override fun onClickItem(view: View, item: String) { clicks += "$tag $item" }
        }
        val adapter = NamesAdapter(listOf("a", "b"))
        adapter.setOnClickItemListener(listener("first"))
        val list = screen(adapter).list
        list.getChildAt(1).performClick()
        adapter.setOnClickItemListener(listener("second"))
        // Lets the rows rebind so they pick up the second listener.
        idle()
        list.getChildAt(1).performClick()

        assertEquals(listOf("a", "b"), texts(list))
        assertEquals(listOf("first b", "second b"), clicks)
        // Only indexes 0 and 1 exist.
        assertThrows(IndexOutOfBoundsException::class.java) { adapter.getItem(2) }
    }

    /**
     * Has no constructor taking only a Context, so AnkoUI.setContentView cannot build it.
     */
    class NamedUI(context: Context, name: String) : AnkoUI(context) {
        override fun getRoot() = createView(context)
        override fun createView(context: Context) = View(context)
    }

    @Test
    fun screenClassNeedsAOneContextConstructor() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertThrows(NoSuchMethodException::class.java) { AnkoUI.setContentView(activity, NamedUI::class.java) }
    }
}
