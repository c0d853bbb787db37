/*
 * Checks paging through NumberSource, which records each offset it is asked for. Pages are fetched
 * by offset, and a failed page is fetched again only through the executor given to the source. The
 * initial load follows the config, and NumberFactory hands LivePagedListBuilder a fresh source
 * after invalidation. Events records the listener callbacks in order, so each test can compare the
 * whole sequence.
 */
package ir.dalrario.kotlin.basic

import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class DataTest {

    @Test
    fun pagesLoadByOffsetAndAFailedPageRunsAgainOnTheExecutorUntilItSucceeds() {
        // The source's executor only queues retries here, so the test decides when a retry runs.
        val queued = mutableListOf<Runnable>()
        val events = Events()
        val source = NumberSource(Executor { queued += it }, events, 12)
        val list = pagedList(source)
        source.failing = true
        // With five items loaded and a prefetch distance of 1, index 4 asks for the page at offset
        // 5, which fails.
        list.loadAround(4)
        source.failing = false
        // This only queues the retry; nothing loads until the queued task runs.
        source.retry()
        queued.removeAt(0).run()
        // No page is failing now, so this retry queues nothing, as the empty queue at the end
        // confirms.
        source.retry()
        // Offset 10 gives only 10 and 11, fewer than a page, so loading finishes and index 11
        // fetches nothing more.
        list.loadAround(9)
        list.loadAround(11)

        assertEquals(listOf(0, 5, 5, 10), source.offsets)
        assertEquals((0 until 12).toList(), list)
        assertEquals(listOf("initialLoading", "initialSuccess", "loading", "failed", "loading", "success",
            "loading", "finished"), events.heard)
        assertEquals(listOf<Runnable>(), queued)
    }

    @Test
    fun defaultConfigLoadsThreePagesFirstAndGoesOnFromTheFourth() {
        // With no initial load size hint, the Paging default of three pages (15 items) applies,
        // and the source fills it page by page at offsets 0, 5 and 10.
        val source = NumberSource(null, null, 20)
        val list = pagedList(source, PagedList.Config.Builder().setPageSize(PAGE).setPrefetchDistance(1)
            .setEnablePlaceholders(false).build())
        list.loadAround(14)

        assertEquals(listOf(0, 5, 10, 15), source.offsets)
        assertEquals((0 until 20).toList(), list)
    }

    @Test
    fun shortFirstPageEndsLoadingAndAFailedOneNeedsAnExecutorToRunAgain() {
        val short = Events()
        // Three items are less than a page, so the first load already ends loading.
        pagedList(NumberSource(null, short, 3)).loadAround(2)
        val failed = Events()
        val alone = NumberSource(null, failed, 100).apply { failing = true }
        pagedList(alone)
        // Without an executor the retry does nothing, so getData stays at one call.
        alone.retry()

        assertEquals(listOf("initialLoading", "initialFinished"), short.heard)
        assertEquals(listOf("initialLoading", "initialFailed"), failed.heard)
        assertEquals(listOf(0), alone.offsets)
    }

    @Test
    fun factoryPublishesEachNewSource() {
        val factory = NumberFactory(null, 3)
        val sources = mutableListOf<NumberSource>()
        val lists = mutableListOf<PagedList<Int>>()
        factory.dataSourceLiveData.observeForever { sources += it }
        LivePagedListBuilder(factory, config).setFetchExecutor(direct).build().observeForever { lists += it }
        // Lets the main looper deliver the LiveData values.
        idle()
        // Invalidation makes LivePagedListBuilder ask the factory for a new source and build a new
        // list over it.
        sources[0].invalidate()
        idle()

        assertEquals(2, sources.size)
        assertEquals(sources, lists.map { it.dataSource })
        assertNotSame(sources[0], sources[1])
    }
}
