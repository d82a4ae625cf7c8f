/*
 * What the example does as a launcher or a user would: waits for the widgets' refresh, reads what
 * a view shows, lays a view out on a phone-sized screen, and drags a TRWorkoutBuilder row with
 * touch events through its ItemTouchHelper.
 */
package com.alremex.example

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.alremex.appWidgets.WidgetsUpdater
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Waits until WidgetsUpdater's fetch and redraw, if one runs, has ended. */
fun awaitWidgetsUpdater() = runBlocking {
    val field = WidgetsUpdater::class.java.getDeclaredField("job").apply { isAccessible = true }
    (field.get(WidgetsUpdater) as Job?)?.join()
}

/** The non-blank texts of the visible TextViews in the view's tree, in layout order. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun layOut(view: View) {
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 1080, 1920)
}

/** Drags the row at position from over each row down to position to, then lets go. */
fun drag(view: RecyclerView, from: Int, to: Int) {
    val rowCentres = (0..to).map { view.getChildAt(it).let { row -> row.top + row.height / 2f } }
    val helper = (0 until view.itemDecorationCount).map { view.getItemDecorationAt(it) }
        .filterIsInstance<ItemTouchHelper>().single()
    helper.startDrag(view.findViewHolderForAdapterPosition(from)!!)
    touch(view, MotionEvent.ACTION_DOWN, rowCentres[from])
    for (position in from + 1..to) touch(view, MotionEvent.ACTION_MOVE, rowCentres[position])
    touch(view, MotionEvent.ACTION_UP, rowCentres[to])
}

private fun touch(view: RecyclerView, action: Int, y: Float) {
    val event = MotionEvent.obtain(0, 0, action, 10f, y, 0)
    view.dispatchTouchEvent(event)
    event.recycle()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    layOut(view)
}
