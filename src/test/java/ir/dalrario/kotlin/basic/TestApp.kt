/*
 * Holds the shared fixtures: two executors, a five-item page config and helpers that build a
 * PagedList over a NumberSource or show an adapter on an Activity's screen. It also holds the UI,
 * source, factory, listener and adapter subclasses. Numbers flow from NumberSource.getData into a
 * PagedList, then into NumberAdapter or PlainAdapter, which write them into RowUI text views.
 * Events records the source's callbacks and, when given an adapter, shows or hides its loading
 * row. Work posted through mainThread runs only when idle() drains the main looper.
 */
package ir.dalrario.kotlin.basic

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.paging.PagedList
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.dalrario.kotlin.basic.core.BaseDataFactory
import ir.dalrario.kotlin.basic.core.BaseDataSource
import ir.dalrario.kotlin.basic.view.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executor

// The app's part that the tests share: the smallest subclasses of the library's abstract classes.

const val PAGE = 5
/**
 * Runs each task at once on the calling thread, so a load ends inside the call that started it.
 */
val direct = Executor { it.run() }
/**
 * Posts to the main looper, so tasks wait until idle() runs them.
 */
val mainThread = Executor { Handler(Looper.getMainLooper()).post(it) }
/**
 * The first load is one page of 5. With a prefetch of 1, touching the last loaded item loads the
 * next page. Without placeholders, the list size equals the number of items loaded.
 */
val config: PagedList.Config = PagedList.Config.Builder().setPageSize(PAGE).setInitialLoadSizeHint(PAGE)
    .setPrefetchDistance(1).setEnablePlaceholders(false).build()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * The default is named in full because the parameter hides the top-level config. Both executors
 * are direct, so the initial load finishes before build returns.
 */
fun pagedList(source: NumberSource, config: PagedList.Config = ir.dalrario.kotlin.basic.config): PagedList<Int> =
    PagedList.Builder(source, config).setFetchExecutor(direct).setNotifyExecutor(direct).build()

/** Shows the adapter in a RecyclerView that an AnkoUI screen sets as an Activity's content. */
fun screen(adapter: RecyclerView.Adapter<*>): ListScreen {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // Builds ListScreen by reflection, which needs a constructor taking only a Context.
    val screen = AnkoUI.setContentView(activity, ListScreen::class.java)
    screen.list.adapter = adapter
    // Runs the pending layout so the list has child rows.
    idle()
    return screen
}

/**
 * Every visible child must be a TextView or the cast throws, so call this only when no loading row
 * is on screen.
 */
fun texts(list: RecyclerView) = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

class ListScreen(context: Context) : AnkoUI(context) {
    /**
     * createView runs here during construction, so it may use only its parameter and not other
     * fields.
     */
    val list = createView(context) as RecyclerView
    override fun getRoot(): View = list
    override fun createView(context: Context): View =
        RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
}

class RowUI(context: Context) : AnkoUI(context) {
    val text = createView(context) as TextView
    override fun getRoot(): View = text
    /**
     * A fixed row height limits how many rows fit on screen, so scrolling decides which items are
     * bound.
     */
    override fun createView(context: Context): View = TextView(context).apply { height = 200 }
}

class LoadingUI(context: Context) : BasicItemLoadingUI(context) {
    /**
     * These two flags keep the last values the adapter set, for the tests to read.
     */
    var refreshing = false
    var failed = false
    val error = createView(context)
    override fun getRoot(): View = error
    override fun createView(context: Context): View = FrameLayout(context)
    override fun isRefreshing(refreshing: Boolean) { this.refreshing = refreshing }
    override fun isFailed(failed: Boolean) { this.failed = failed }
    /**
     * The whole root is the error view, so clicking anywhere on it runs the listener the adapter
     * hands over.
     */
    override fun onClickError(onClick: View.OnClickListener?) = error.setOnClickListener(onClick)
}

/** Serves the numbers from 0 until total; getData decides the page size. */
class NumberSource(executor: Executor?, listener: OnDataLoadListener?, private val total: Int) :
    BaseDataSource<Int>(executor, listener) {
    /**
     * Holds every offset getData was called with, in order, failed calls included.
     */
    val offsets = mutableListOf<Int>()
    /**
     * While this is true, getData returns null, which the tests see reported as a failed load.
     */
    var failing = false

    override fun getData(offset: Int): List<Int>? {
        offsets += offset
        // Returns up to PAGE numbers from offset, fewer at the end. For example, offset 10 with
        // total 12 gives [10, 11], and an offset at or past total gives an empty list.
        return if (failing) null else (offset until minOf(offset + PAGE, total)).toList()
    }
}

class NumberFactory(private val listener: BaseDataSource.OnDataLoadListener?, private val total: Int) :
    BaseDataFactory<NumberSource, Int>() {
    /**
     * Each call makes a fresh source; with no executor, failed loads are not retried.
     */
    override fun createDataSource() = NumberSource(null, listener, total)
}

/** Hears the data source's events and, given an adapter, drives its loading row. */
class Events(private val adapter: BaseAdapterPagedListEndless<*>? = null) : BaseDataSource.OnDataLoadListener {
    /**
     * Callback names in the order they arrive.
     */
    val heard = mutableListOf<String>()
    override fun onInitialLoading() { heard += "initialLoading" }
    override fun onInitialFailed() { heard += "initialFailed" }
    override fun onInitialSuccess() { heard += "initialSuccess" }
    override fun onInitialFinished() { heard += "initialFinished" }
    /**
     * Shows the adapter's loading row; success and finish hide it, while a failure leaves it as
     * is.
     */
    override fun onLoading() { heard += "loading"; adapter?.setIsRefreshing(true) }
    override fun onFailed() { heard += "failed" }
    override fun onSuccess() { heard += "success"; adapter?.setIsRefreshing(false) }
    override fun onFinished() { heard += "finished"; adapter?.setIsRefreshing(false) }
}

object SameNumber : DiffUtil.ItemCallback<Int>() {
    /**
     * Equal values count as the same item with the same content.
     */
    override fun areItemsTheSame(oldItem: Int, newItem: Int) = oldItem == newItem
    override fun areContentsTheSame(oldItem: Int, newItem: Int) = oldItem == newItem
}

@Suppress("UNCHECKED_CAST")
class NumberAdapter : BaseAdapterPagedListEndless<Int>(SameNumber, null) {
    /**
     * Item 4 gets id 104; a null item throws.
     */
    override fun getItemId(item: Int?) = item!! + 100L
    override fun <V : AnkoUI> onBindItem(ui: V, item: Int?, position: Int, listener: OnClickItemListener<Int>?) {
        (ui as RowUI).text.text = "$item"
    }
    /**
     * An unchecked cast to whatever UI type the caller asks for; each row is a RowUI.
     */
    override fun <V : AnkoUI> getUI(context: Context, viewType: Int) = RowUI(context) as V
    override fun <V : BasicItemLoadingUI> getLoadingUI(context: Context) = LoadingUI(context) as V
    /**
     * 0 means no row animation, as the still list in ViewTest shows.
     */
    override fun getAnimationResId() = 0
}

@Suppress("UNCHECKED_CAST")
class PlainAdapter(private val animation: Int) : BaseAdapterPagedList<Int>(SameNumber) {
    override fun getItemId(item: Int?) = item!! + 100L
    /**
     * With no extra rows, adapter and list positions match.
     */
    override fun getAdapterPosition(position: Int) = position
    override fun <V : AnkoUI> onBindItem(ui: V, item: Int?, position: Int, listener: OnClickItemListener<Int>?) {
        (ui as RowUI).text.text = "$item"
    }
    override fun <V : AnkoUI> getUI(context: Context, viewType: Int) = RowUI(context) as V
    /**
     * 0 turns the row animation off; a resource id turns it on.
     */
    override fun getAnimationResId() = animation
}
