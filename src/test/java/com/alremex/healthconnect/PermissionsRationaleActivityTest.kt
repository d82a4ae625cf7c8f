/*
 * Checks that Health Connect's permissions-rationale action, limited to this app's package,
 * resolves to PermissionsRationaleActivity. It also checks that the activity, once Robolectric has
 * created, started and resumed it, shows a WebView loaded with the privacy-policy address as the
 * first child of its content frame.
 */
package com.alremex.healthconnect

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionsRationaleActivityTest {

    @Test
    fun healthConnectsRationaleIntentOpensThePrivacyPolicyInAFullScreenWebView() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent("androidx.health.ACTION_SHOW_PERMISSIONS_RATIONALE").setPackage(app.packageName)
        assertEquals(PermissionsRationaleActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)

        val activity = Robolectric.buildActivity(PermissionsRationaleActivity::class.java, intent).setup().get()

        // The cast fails unless the WebView sits directly in the content frame as its first child.
        val webView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://www.fitcoach.example/privacy", shadowOf(webView).lastLoadedUrl)
    }
}
