/*
 * Redraws the trainers' quick-add widget: add client and add appointment (each when the trainer
 * may) and the messenger. Other accounts get only the warning panel.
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
 * Its warning logic is the reverse of the other quick-add providers: it is meant for trainers
 * only.
 */
class WidgetQuickAddTrainerMediumProvider : BaseWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        updateWidget(context)
        WidgetsUpdater.setup(context)
    }

    companion object {

        fun updateWidget(context: Context) {
            // Config is read afresh on each redraw, so permission changes take effect at the next
            // update.
            val config = WidgetsConfigProvider.appConfig(context)
            // The warning flag is inverted here, so non-trainers see the warning; add client and
            // add appointment get null actions, and are hidden, when manageClient or
            // manageAppointment is false, while the messenger always shows for trainers.
            updateQuickAdd(
                context, WidgetQuickAddTrainerMediumProvider::class.java, R.layout.widget_quick_add_trainer_medium, !config.isTrainer,
                R.id.add_client to Action.actionAddClient.takeIf { config.manageClient },
                R.id.add_appointment to Action.actionAddAppt.takeIf { config.manageAppointment },
                R.id.open_messenger to Action.actionOpenMessenger
            )
        }
    }
}
