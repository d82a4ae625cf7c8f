package com.alremex.appWidgets.extensions

import android.view.View
import android.widget.RemoteViews
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider

fun RemoteViews.setColorFilter(viewId: Int, color: Int) {
    setInt(viewId, "setColorFilter", color)
}

/**
 * Shows either the warning panel, for an account the widget isn't meant for, or the content.
 */
fun RemoteViews.setWarningPanel(shown: Boolean) {
    setViewVisibility(R.id.widget_warning_layout, if (shown) View.VISIBLE else View.GONE)
    setTextColor(R.id.widget_trainer_warning, WidgetsConfigProvider.warningTextColor())
    setTextColor(R.id.warning_title, WidgetsConfigProvider.textColor())
    setViewVisibility(R.id.widget_content_layout, if (shown) View.GONE else View.VISIBLE)
}
