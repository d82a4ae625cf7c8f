/*
 * Redraws the small quick-add widget: add workout, cardio, meal (when the meal tracker is on) and
 * body stat. Trainers get only the warning panel.
 */
package com.alremex.appWidgets.ui.quickAdd

import android.appwidget.AppWidgetManager
import android.content.Context
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.WidgetsConfigProvider.Action
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.ui.BaseWidgetProvider

/**
 * It differs from the medium provider only by its layout and by having no messenger button.
 */
class WidgetQuickAddSmallProvider : BaseWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidget(context)
        WidgetsUpdater.setup(context)
    }

    companion object {

        fun updateWidget(context: Context) {
            // Config is read afresh on each redraw, so the buttons follow the latest stored
            // settings.
            val config = WidgetsConfigProvider.appConfig(context)
            // Trainers get the warning instead of buttons; takeIf turns the meal action into null
            // when mealTracker is false, and updateQuickAdd then hides that button while the other
            // three always show.
            updateQuickAdd(
                context, WidgetQuickAddSmallProvider::class.java, R.layout.widget_quick_add_small, config.isTrainer,
                R.id.add_workout to Action.actionAddWorkout,
                R.id.add_cardio to Action.actionAddCardio,
                R.id.add_meal to Action.actionAddMeal.takeIf { config.mealTracker },
                R.id.add_body_stat to Action.actionAddBodyStat
            )
        }
    }
}
