/*
 * Draws a quick-add widget: a row of deep-link buttons, or only the warning panel for the wrong
 * kind of account. A button whose action is null is hidden.
 */
package com.alremex.appWidgets.ui.quickAdd

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.extensions.setColorFilter
import com.alremex.appWidgets.extensions.setWarningPanel
import com.alremex.appWidgets.ui.BaseWidgetProvider

internal fun updateQuickAdd(
    context: Context,
    provider: Class<out BaseWidgetProvider>,
    layout: Int,
    showWarning: Boolean,
    vararg buttons: Pair<Int, String?>
) {
    val manager = AppWidgetManager.getInstance(context)
    val appWidgetIds = manager.getAppWidgetIds(ComponentName(context, provider))

    val views = RemoteViews(context.packageName, layout)
    views.setColorFilter(R.id.widget_background, WidgetsConfigProvider.backgroundColor(true))
    views.setWarningPanel(showWarning)

    if (!showWarning) {
        for ((viewId, action) in buttons) {
            views.setViewVisibility(viewId, if (action == null) View.GONE else View.VISIBLE)
            views.setTextColor(viewId, WidgetsConfigProvider.textColor())
            action?.let { views.setOnClickPendingIntent(viewId, BaseWidgetProvider.pendingIntent(context, it)) }
        }
    }
    manager.updateAppWidget(appWidgetIds, views)
}
