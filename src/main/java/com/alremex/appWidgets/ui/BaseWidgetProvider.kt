/*
 * Base of every home-screen widget provider. Its companion builds the PendingIntents that open
 * the app on an alremex:// deep link, and tells whether any widget of a provider is placed.
 */
package com.alremex.appWidgets.ui

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri

abstract class BaseWidgetProvider : AppWidgetProvider() {

    companion object {

        /**
         * With isTemplate, the intent has no URI and stays mutable, so each list row's fill-in
         * intent supplies its own.
         */
        fun pendingIntent(context: Context, url: String? = null, isTemplate: Boolean = false): PendingIntent {
            val intent = Intent(Intent.ACTION_VIEW)
                .setPackage(context.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (!isTemplate) {
                intent.data = Uri.parse(url)
            }
            val mutability = if (isTemplate) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_IMMUTABLE
            return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or mutability)
        }

        inline fun <reified T : BaseWidgetProvider> Context.hasWidgets(): Boolean {
            return AppWidgetManager.getInstance(this)
                .getAppWidgetIds(ComponentName(this, T::class.java))
                .isNotEmpty()
        }
    }
}
