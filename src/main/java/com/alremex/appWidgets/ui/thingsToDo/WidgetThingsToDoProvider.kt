/*
 * Redraws the things-to-do widget. It shows a warning panel for trainers, and otherwise shows an
 * add button, a dashboard tap target and a calendar list. The list rows come from
 * ThingsToDoRemoteViewsService, whose factory reads the same Prefs items. updateWidget checks here
 * whether any items exist and swaps in an empty view when none do.
 */
package com.alremex.appWidgets.ui.thingsToDo

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.data.prefs.Prefs
import com.alremex.appWidgets.ui.BaseWidgetProvider

class WidgetThingsToDoProvider : BaseWidgetProvider() {

    /**
     * Redraws every placed instance, then calls WidgetsUpdater.setup.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidget(context)
        WidgetsUpdater.setup(context)
    }

    companion object {

        /**
         * Builds one RemoteViews and applies it to all placed instances.
         */
        fun updateWidget(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val appWidgetIds = manager.getAppWidgetIds(ComponentName(context, WidgetThingsToDoProvider::class.java))

            val views = RemoteViews(context.packageName, R.layout.widget_things_todo)

            val config = WidgetsConfigProvider.appConfig(context)
            val isTrainerView = config.isTrainer

            views.setViewVisibility(R.id.widget_warning_layout, if (isTrainerView) View.VISIBLE else View.GONE)
            views.setViewVisibility(R.id.widget_content_layout, if (isTrainerView) View.GONE else View.VISIBLE)

            // A trainer gets only the warning, so the list adapter is never attached.
            if (isTrainerView) {
                manager.updateAppWidget(appWidgetIds, views)
                return
            }

            val isBasicMember = config.isBasicMember

            // The add icon is hidden for basic members, but its click intent is set in either
            // case.
            views.setViewVisibility(R.id.widget_add_icon, if (isBasicMember) View.GONE else View.VISIBLE)
            views.setOnClickPendingIntent(R.id.widget_add_icon, BaseWidgetProvider.pendingIntent(context, "alremex://widget.calendar.add"))
            views.setOnClickPendingIntent(R.id.widget_content_layout, BaseWidgetProvider.pendingIntent(context, "alremex://widget.dash.open"))

            // Set up the collection
            views.setPendingIntentTemplate(R.id.list_view, BaseWidgetProvider.pendingIntent(context, isTemplate = true))

            // Each row's fill-in intent supplies the URI, and the template built just above
            // supplies the rest.
            val prefs = Prefs(context)
            val allItems = prefs.calendarItems()

            // The remote adapter is attached only when items exist. An empty or null array shows
            // empty_view instead of a blank list.
            if (allItems.isNullOrEmpty()) {
                views.setViewVisibility(R.id.empty_view, View.VISIBLE)
                views.setViewVisibility(R.id.list_view, View.GONE)
            } else {
                views.setViewVisibility(R.id.empty_view, View.GONE)
                views.setViewVisibility(R.id.list_view, View.VISIBLE)
                val intent = Intent(context, ThingsToDoRemoteViewsService::class.java)
                views.setRemoteAdapter(R.id.list_view, intent)
            }
            // Tells the host to call the factory's onDataSetChanged, so rows reload from Prefs and
            // don't show stale items.
            manager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_view)
            manager.updateAppWidget(appWidgetIds, views)
        }

    }

}
