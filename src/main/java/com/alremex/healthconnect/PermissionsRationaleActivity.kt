/*
 * Shows a full-screen WebView, built in code with no layout resource, that opens one fixed policy
 * page and keeps every link followed from it inside the same view.
 */
package com.alremex.healthconnect

import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

/**
 * PermissionsRationaleActivity displays a WebView that loads the privacy policy.
 * It is used to show the rationale for data permissions.
 */
class PermissionsRationaleActivity : AppCompatActivity() {
    companion object {
        /**
         * This fixed address is the only page the screen opens, and it is loaded once in onCreate.
         */
        private const val PRIVACY_LINK = "https://www.fitcoach.example/privacy"
    }

    /**
     * Initializes the activity and sets up the WebView to load the privacy policy.
     *
     * @param savedInstanceState The saved instance state of the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The WebView is created in code with the activity as its context and becomes the whole
        // content view, so there is no layout file to edit.
        val wb = WebView(this)
        wb.webViewClient = object : WebViewClient() {
            /**
             * Lets the WebView itself load every URL, so navigation stays inside the WebView.
             *
             * @param view The WebView that is initiating the URL loading.
             * @param request The request object that contains the URL to be loaded.
             * @return Always returns false so the WebView handles the navigation.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return false
            }
        }
        // The load is requested before setContentView attaches the view, and the page appears once
        // both calls have run.
        wb.loadUrl(PRIVACY_LINK)
        setContentView(wb)
    }
}
