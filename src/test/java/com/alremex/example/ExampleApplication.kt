/*
 * Stands in for the React Native app that hosts this code, as plainly as its MainApplication: a
 * ReactApplication whose host lists AlremexPackage and whose instance manager gives the current
 * React context (here a mock that answers the stand-in's context).
 */
package com.alremex.example

import android.app.Application
import com.alremex.AlremexPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import org.mockito.Mockito

class ExampleApplication : Application(), ReactApplication {

    val reactInstanceManager: ReactInstanceManager = Mockito.mock(ReactInstanceManager::class.java)

    override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getReactInstanceManager(): ReactInstanceManager = this@ExampleApplication.reactInstanceManager

        override fun getUseDeveloperSupport(): Boolean = false

        override fun getPackages(): List<ReactPackage> = listOf(AlremexPackage())
    }
}
