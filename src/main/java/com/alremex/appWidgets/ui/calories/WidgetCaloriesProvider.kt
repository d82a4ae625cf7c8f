/*
 * Redraws the calories widget: today's calories burned (resting plus active energy) and eaten
 * (the CALORIES intake), both from Prefs. Trainers get only the warning panel.
 */
package com.alremex.appWidgets.ui.calories

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.data.model.GoalType
import com.alremex.appWidgets.data.prefs.Prefs
import com.alremex.appWidgets.extensions.setColorFilter
import com.alremex.appWidgets.extensions.setWarningPanel
import com.alremex.appWidgets.ui.BaseWidgetProvider

/**
 * Like the other providers, it redraws every placed instance from Prefs alone and never fetches
 * data itself.
 */
class WidgetCaloriesProvider : BaseWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidget(context)
        WidgetsUpdater.setup(context)
    }

    companion object {

        fun updateWidget(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val appWidgetIds = manager.getAppWidgetIds(ComponentName(context, WidgetCaloriesProvider::class.java))

            val views = RemoteViews(context.packageName, R.layout.widget_calories)
            views.setColorFilter(R.id.widget_background, WidgetsConfigProvider.backgroundColor(true))
            for (id in listOf(R.id.calories_burned_title, R.id.calories_burned_value, R.id.calories_eaten_title, R.id.calories_eaten_value)) {
                views.setTextColor(id, WidgetsConfigProvider.textColor())
            }

            val isTrainerView = WidgetsConfigProvider.appConfig(context).isTrainer
            // The panel is set before the trainer check, so for other users it is hidden and the
            // content is shown.
            views.setWarningPanel(isTrainerView)
            // For trainers only the colours and warning are sent; the click intent and values are
            // skipped.
            if (isTrainerView) {
                manager.updateAppWidget(appWidgetIds, views)
                return
            }

            views.setOnClickPendingIntent(R.id.widget_container, BaseWidgetProvider.pendingIntent(context, WidgetsConfigProvider.Action.actionOpenCalories))

            val prefs = Prefs(context)
            // Burned sums resting plus active energy over every cached entry, e.g. entries
            // 1500+200 and 0+150 give 1850; no cached list gives 0.
            val burned = prefs.caloriesOut()?.sumOf { it.restingEnergy + it.activeEnergy } ?: 0
            // Eaten is the CALORIES entry's intake truncated toward zero, e.g. 1849.7 becomes
            // 1849; no such entry or a null intake gives 0.
            val eaten = prefs.nutrition()?.firstOrNull { it.type == GoalType.CALORIES }?.intake?.toInt() ?: 0
            // Zero, whether from missing data or a real zero, is shown as "..." rather than a
            // number.
            views.setTextViewText(R.id.calories_burned_value, if (burned == 0) "..." else burned.toString())
            views.setTextViewText(R.id.calories_eaten_value, if (eaten == 0) "..." else eaten.toString())
            manager.updateAppWidget(appWidgetIds, views)
        }
    }
}
