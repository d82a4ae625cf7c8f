/*
 * Stands in for React Native's native side, which can't load on the JVM: Arguments.createMap and
 * createArray answer JavaOnlyMap and JavaOnlyArray (WritableNativeMap needs a native library), and
 * a mocked CatalystInstance gives the context an active instance whose device event emitter and
 * event dispatcher record what would reach JavaScript.
 */
package com.alremex.example

import android.app.Application
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.uimanager.events.RCTEventEmitter
import org.mockito.ArgumentMatchers.any
import org.mockito.Mockito

class ReactNativeStandIn(application: Application) : AutoCloseable {

    /** Events sent to views, as (event name, payload) in the order they were dispatched. */
    val viewEvents = mutableListOf<Pair<String, WritableMap?>>()

    /** Device events emitted to JavaScript's DeviceEventEmitter, as (event name, payload). */
    val deviceEvents = mutableListOf<Pair<String, Any?>>()

    val context = ReactApplicationContext(application)

    private val arguments = Mockito.mockStatic(Arguments::class.java)

    init {
        arguments.`when`<WritableMap> { Arguments.createMap() }.thenAnswer { JavaOnlyMap() }
        arguments.`when`<WritableArray> { Arguments.createArray() }.thenAnswer { JavaOnlyArray() }

        val emitter = Mockito.mock(RCTDeviceEventEmitter::class.java)
        Mockito.doAnswer { deviceEvents += it.getArgument<String>(0) to it.getArgument<Any?>(1) }
            .`when`(emitter).emit(Mockito.anyString(), any())

        val recorder = object : RCTEventEmitter {
            override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) {
                viewEvents += eventName to event
            }

            override fun receiveTouches(eventName: String, touches: WritableArray, changedIndices: WritableArray) {}
        }
        val dispatcher = Mockito.mock(EventDispatcher::class.java)
        Mockito.doAnswer { it.getArgument<Event<*>>(0).dispatch(recorder) }
            .`when`(dispatcher).dispatchEvent(any())
        val uiManager = Mockito.mock(UIManagerModule::class.java)
        Mockito.`when`(uiManager.eventDispatcher).thenReturn(dispatcher)

        val catalystInstance = Mockito.mock(CatalystInstance::class.java, Mockito.RETURNS_MOCKS)
        Mockito.`when`(catalystInstance.getJSModule(RCTDeviceEventEmitter::class.java)).thenReturn(emitter)
        Mockito.`when`(catalystInstance.getNativeModule(UIManagerModule::class.java)).thenReturn(uiManager)
        context.initializeWithInstance(catalystInstance)
    }

    override fun close() {
        arguments.close()
    }
}
