/*
 * Hands the host a new ThingsToDoRemoteViewsFactory on the application context for each list it
 * binds.
 */
package com.alremex.appWidgets.ui.thingsToDo

import android.content.Intent
import android.widget.RemoteViewsService

class ThingsToDoRemoteViewsService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent?): RemoteViewsFactory {
        return ThingsToDoRemoteViewsFactory(applicationContext, intent)
    }

}
