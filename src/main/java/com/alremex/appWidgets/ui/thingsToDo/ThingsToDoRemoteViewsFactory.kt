/*
 * Feeds the rows of the things-to-do list widget. The host calls onDataSetChanged to reload
 * calendar items from Prefs into data, then asks for getCount rows. The first and last rows are
 * header layouts around the items. Each item row carries a fill-in intent that is merged with the
 * template the provider sets.
 */
package com.alremex.appWidgets.ui.thingsToDo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.alremex.R
import com.alremex.appWidgets.data.model.CalendarViewModel
import com.alremex.appWidgets.data.prefs.Prefs
import com.alremex.appWidgets.extensions.setColorFilter

class ThingsToDoRemoteViewsFactory(
    val context: Context,
    val intent: Intent?,
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Holds a copy of the stored items, refilled on each onDataSetChanged.
     */
    val data = mutableListOf<CalendarViewModel>()

    override fun onCreate() {

    }

    override fun onDataSetChanged() {
        val prefs = Prefs(context)
        data.clear()
        // A null array from Prefs gives an empty list, not a failure.
        data.addAll(prefs.calendarItems() ?: emptyArray())
    }

    override fun onDestroy() {

    }

    override fun getCount(): Int {
        // Adds one header row at each end: 3 items give 5 rows, and positions 1 to 3 map to
        // data[0] to data[2].
        return data.size + 2
    }

    override fun getViewAt(position: Int): RemoteViews? {
        if (position == 0 || position == count - 1) {
            val views = RemoteViews(context.packageName, R.layout.item_widget_things_todo_header)

            return views
        }

        val calendarItem = data[position - 1]
        val views = RemoteViews(context.packageName, R.layout.item_widget_things_todo)
        views.setTextViewText(R.id.title, calendarItem.title)
        // A scheduled item gets the outline circle, and any other item gets the filled one.
        views.setImageViewResource(R.id.status_icon, if (calendarItem.scheduled) R.drawable.ic_widget_circle else R.drawable.ic_widget_circle_filled)
        views.setColorFilter(R.id.status_icon, calendarItem.colorByStatus())

        val fillInIntent = Intent()
        // Only the URI is set here, and the host merges it into the list's pending intent
        // template.
        fillInIntent.data = Uri.parse("alremex://widget.calendar_item.open?id=${calendarItem.id}&type=${calendarItem.type}")
        views.setOnClickFillInIntent(R.id.item_layout, fillInIntent)

        return views
    }

    override fun getLoadingView(): RemoteViews? {
        return null
    }

    /**
     * One type for the header layout and one for the item layout.
     */
    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }
}
