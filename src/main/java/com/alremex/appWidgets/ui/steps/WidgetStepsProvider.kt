/*
 * Redraws the home-screen steps widget from stored data and gives it a tap target. onUpdate runs
 * the redraw whenever the system asks, and other code can call the companion's updateWidget
 * directly. Trainer accounts get only a warning panel. Everyone else gets the day's step total,
 * summed from what Prefs holds.
 */
package com.alremex.appWidgets.ui.steps

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.data.prefs.Prefs
import com.alremex.appWidgets.extensions.setColorFilter
import com.alremex.appWidgets.extensions.setWarningPanel
import com.alremex.appWidgets.ui.BaseWidgetProvider
import java.text.DecimalFormat

class WidgetStepsProvider : BaseWidgetProvider() {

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
         * Builds one RemoteViews and pushes it to every placed instance of this provider, so all
         * copies always look the same.
         */
        fun updateWidget(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val appWidgetIds = manager.getAppWidgetIds(ComponentName(context, WidgetStepsProvider::class.java))

            val views = RemoteViews(context.packageName, R.layout.widget_steps)
            views.setColorFilter(R.id.widget_background, WidgetsConfigProvider.backgroundColor(true))
            views.setTextColor(R.id.steps_title, WidgetsConfigProvider.textColor())
            views.setTextColor(R.id.steps_value, WidgetsConfigProvider.textColor())

            val config = WidgetsConfigProvider.appConfig(context)
            val isTrainerView = config.isTrainer

            views.setWarningPanel(isTrainerView)

            // A trainer sees only the warning panel, so the click target, icon tint and step text
            // are skipped.
            if (isTrainerView) {
                manager.updateAppWidget(appWidgetIds, views)
                return
            }

            // Basic members open the dashboard instead of the steps screen.
            val url = if (config.isBasicMember) {
                "alremex://widget.dash.open"
            } else {
                "alremex://widget.steps.open"
            }
            views.setOnClickPendingIntent(R.id.widget_container, BaseWidgetProvider.pendingIntent(context, url))
            views.setColorFilter(R.id.steps_icon, WidgetsConfigProvider.textColor())

            val allDay = Prefs(context).steps()
            var stepCount = 0
            // Groups digits with a space, so 12345 formats as "12 345" in a locale that groups by
            // thousands.
            val formatter = DecimalFormat().apply {
                decimalFormatSymbols = decimalFormatSymbols.apply { groupingSeparator = ' ' }
                isParseIntegerOnly = true
            }

            // A null list from Prefs leaves the count at 0.
            allDay?.forEach {
                stepCount += it.steps
            }

            // A zero total, whether nothing is stored or no steps were taken, shows "..." instead
            // of "0".
            views.setTextViewText(R.id.steps_value, if (stepCount == 0) "..." else formatter.format(stepCount))
            manager.updateAppWidget(appWidgetIds, views)
        }

    }

}
