/*
 * Redraws the appointments widget: a row for each of today's appointments from Prefs, with its
 * title, attendees and a status circle, or an empty text when there are none.
 */
package com.alremex.appWidgets.ui.appointments

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.data.prefs.Prefs
import com.alremex.appWidgets.extensions.setColorFilter
import com.alremex.appWidgets.ui.BaseWidgetProvider

/**
 * Draws only from data already cached in Prefs; updateWidget is public, so it can redraw every
 * placed instance outside onUpdate too.
 */
class WidgetAppointmentsProvider : BaseWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidget(context)
        // Drawing comes before WidgetsUpdater.setup, so the widget shows cached data first.
        WidgetsUpdater.setup(context)
    }

    companion object {

        fun updateWidget(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            // Every placed instance receives the same RemoteViews, so all copies of this widget
            // look alike whatever their size.
            val appWidgetIds = manager.getAppWidgetIds(ComponentName(context, WidgetAppointmentsProvider::class.java))

            val views = RemoteViews(context.packageName, R.layout.widget_appointments)
            views.setColorFilter(R.id.widget_background, WidgetsConfigProvider.backgroundColor(true))
            views.setTextColor(R.id.appointments_title, WidgetsConfigProvider.textColor())
            views.setTextColor(R.id.empty_view, WidgetsConfigProvider.textColor())
            views.setTextColor(R.id.widget_add_icon, WidgetsConfigProvider.textColor())

            val config = WidgetsConfigProvider.appConfig(context)
            // The add button is shown only when the config allows managing appointments, though
            // its click intent is set either way.
            views.setViewVisibility(R.id.widget_add_icon, if (config.manageAppointment) View.VISIBLE else View.GONE)
            views.setOnClickPendingIntent(R.id.widget_add_icon, BaseWidgetProvider.pendingIntent(context, WidgetsConfigProvider.Action.actionAddAppt))
            views.setOnClickPendingIntent(R.id.widget_container, BaseWidgetProvider.pendingIntent(context, WidgetsConfigProvider.Action.actionOpenAppt))

            // An appointment list that was never cached reads as null and counts as empty, which
            // shows the empty text.
            val appointments = Prefs(context).appointments() ?: emptyArray()
            views.setViewVisibility(R.id.empty_view, if (appointments.isEmpty()) View.VISIBLE else View.GONE)
            // addView only appends, so the list is emptied first to keep rows from an earlier draw
            // out of it.
            views.removeAllViews(R.id.appointments_list)
            for (appointment in appointments) {
                val row = RemoteViews(context.packageName, R.layout.item_widget_appointment)
                row.setTextViewText(R.id.title, appointment.title)
                row.setTextViewText(R.id.attendees, appointment.attendees)
                row.setTextColor(R.id.title, WidgetsConfigProvider.textColor())
                row.setTextColor(R.id.attendees, WidgetsConfigProvider.textColor())
                // A scheduled appointment shows the outline circle and any other status the filled
                // one; both are tinted with the theme's control colour.
                row.setImageViewResource(R.id.status_icon, if (appointment.scheduled) R.drawable.ic_widget_circle else R.drawable.ic_widget_circle_filled)
                row.setColorFilter(R.id.status_icon, WidgetsConfigProvider.appTheme().controlColor())
                views.addView(R.id.appointments_list, row)
            }
            manager.updateAppWidget(appWidgetIds, views)
        }
    }
}
