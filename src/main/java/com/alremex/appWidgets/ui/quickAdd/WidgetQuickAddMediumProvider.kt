/*
 * Redraws the medium quick-add widget: the small one's buttons and the messenger. Trainers get
 * only the warning panel.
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
 * All four buttons and the messenger share the one updateQuickAdd path, so this provider only
 * chooses the layout, warning flag and actions.
 */
class WidgetQuickAddMediumProvider : BaseWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidget(context)
        WidgetsUpdater.setup(context)
    }

    companion object {

        fun updateWidget(context: Context) {
            // Config is read on each redraw, so isTrainer and mealTracker reflect what was stored
            // at that moment.
            val config = WidgetsConfigProvider.appConfig(context)
            // isTrainer is passed as showWarning, so trainers see only the warning; the meal
            // action becomes null, hiding its button, when mealTracker is off, and the messenger
            // is the one button the small widget lacks.
            updateQuickAdd(
                context, WidgetQuickAddMediumProvider::class.java, R.layout.widget_quick_add_medium, config.isTrainer,
                R.id.add_workout to Action.actionAddWorkout,
                R.id.add_cardio to Action.actionAddCardio,
                R.id.add_meal to Action.actionAddMeal.takeIf { config.mealTracker },
                R.id.add_body_stat to Action.actionAddBodyStat,
                R.id.open_messenger to Action.actionOpenMessenger
            )
        }
    }
}
