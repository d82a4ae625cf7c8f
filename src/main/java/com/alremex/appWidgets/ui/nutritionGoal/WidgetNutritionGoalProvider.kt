/*
 * Redraws the nutrition goal widget: a row for each stored goal with the intake against the goal
 * and a progress bar, coloured by its CompletionState. Trainers get only the warning panel.
 */
package com.alremex.appWidgets.ui.nutritionGoal

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.data.model.CompletionState
import com.alremex.appWidgets.data.prefs.Prefs
import com.alremex.appWidgets.extensions.setColorFilter
import com.alremex.appWidgets.extensions.setWarningPanel
import com.alremex.appWidgets.ui.BaseWidgetProvider

class WidgetNutritionGoalProvider : BaseWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidget(context)
        WidgetsUpdater.setup(context)
    }

    companion object {

        fun updateWidget(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val appWidgetIds = manager.getAppWidgetIds(ComponentName(context, WidgetNutritionGoalProvider::class.java))

            val views = RemoteViews(context.packageName, R.layout.widget_nutrition_goal)
            views.setColorFilter(R.id.widget_background, WidgetsConfigProvider.backgroundColor(true))

            val isTrainerView = WidgetsConfigProvider.appConfig(context).isTrainer
            views.setWarningPanel(isTrainerView)
            // Trainers get only the background and warning; no rows or click intent are set.
            if (isTrainerView) {
                manager.updateAppWidget(appWidgetIds, views)
                return
            }

            views.setOnClickPendingIntent(R.id.widget_container, BaseWidgetProvider.pendingIntent(context, WidgetsConfigProvider.Action.actionOpenNutrition))
            // addView only appends, so old rows are removed first; the warning panel toggles this
            // same layout id.
            views.removeAllViews(R.id.widget_content_layout)
            val theme = WidgetsConfigProvider.appTheme()
            // With no cached nutrition no rows are drawn and, unlike the appointments widget, no
            // empty text appears.
            for (nutrition in Prefs(context).nutrition() ?: emptyArray()) {
                val row = RemoteViews(context.packageName, R.layout.item_widget_nutrition_goal)
                // Turns the enum name into a label, e.g. PROTEIN becomes Protein.
                val name = nutrition.type.name.lowercase().replaceFirstChar { it.uppercase() }
                // Both numbers are truncated to whole units and a missing intake shows as 0, e.g.
                // "Protein 82 / 150".
                row.setTextViewText(R.id.nutrition_value, "$name ${(nutrition.intake ?: 0.0).toInt()} / ${nutrition.goal.toInt()}")
                // Text colour and bar background use the colours CompletionState picks for the
                // row's state in the current theme.
                row.setTextColor(R.id.nutrition_value, CompletionState.color(nutrition.state, theme))
                // The bar's maximum is 100, so fraction() is scaled to a percentage, e.g. 0.55
                // fills 55 of 100.
                row.setProgressBar(R.id.nutrition_progress, 100, (nutrition.fraction() * 100).toInt(), false)
                row.setColorFilter(R.id.nutrition_progress_background, CompletionState.backgroundColor(nutrition.state, theme))
                views.addView(R.id.widget_content_layout, row)
            }
            manager.updateAppWidget(appWidgetIds, views)
        }
    }
}
