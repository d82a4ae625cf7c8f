/*
 * Tests how home-screen widget data is refreshed. WidgetsUpdater.setup reads the config JSON saved
 * in the shared preferences group and fetches today's records from the local backend for the
 * widget kinds placed through the launcher shadow. It then stores those records in Prefs and
 * redraws. awaitWidgetsUpdater joins the updater's job, so tests call it after placing widgets and
 * after setup, before they read Prefs or views. api() builds an ApiService with refresh and auth
 * interceptors over the same Prefs, for the token tests. The last tests cover the config hand-over
 * through WidgetsConfigModule and the auth interceptor on its own.
 */
package com.alremex.appWidgets

import android.appwidget.AppWidgetManager
import android.content.Context
import com.alremex.R
import com.alremex.appWidgets.data.api.ServiceGenerator
import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.entity.ApiResponse
import com.alremex.appWidgets.data.api.exception.ApiException
import com.alremex.appWidgets.data.api.middleware.AuthInterceptor
import com.alremex.appWidgets.data.api.middleware.RefreshTokenInterceptor
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.api.service.AuthApiService
import com.alremex.appWidgets.data.prefs.Prefs
import com.alremex.appWidgets.interactor.NutritionInteractor
import com.alremex.appWidgets.ui.nutritionGoal.WidgetNutritionGoalProvider
import com.alremex.appWidgets.ui.steps.WidgetStepsProvider
import com.alremex.appWidgets.ui.thingsToDo.WidgetThingsToDoProvider
import com.alremex.example.Backend
import com.alremex.example.awaitWidgetsUpdater
import com.alremex.example.texts
import com.facebook.react.bridge.ReactApplicationContext
import com.google.gson.GsonBuilder
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WidgetsUpdaterTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test instance starts its own backend; stopBackend shuts it down after the test.
     */
    private val backend = Backend.start()
    private val launcher = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * Reads the same application's storage, so it sees what the updater writes.
     */
    private val prefs = Prefs(app)
    /**
     * Locale.US keeps the digits ASCII, giving the same yyyy-MM-dd form that Backend uses for
     * today.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    @After
    fun stopBackend() = backend.stop()

    /**
     * commit() writes synchronously, so the config is stored before setup reads it.
     */
    private fun saveConfig(json: String) {
        app.getSharedPreferences(WidgetsConfigProvider.PREF_GROUP, Context.MODE_PRIVATE)
            .edit().putString("config_json", json).commit()
    }

    /**
     * The refresh interceptor gets its own AuthApiService built without interceptors. Both
     * interceptors share prefs, so tokens saved during a refresh are visible to the auth
     * interceptor.
     */
    private fun api(): ApiService {
        val services = ServiceGenerator()
        val gson = GsonBuilder().create()
        val refreshApi = services.create(AuthApiService::class.java, backend.endpoint(), gson)
        return services.create(ApiService::class.java, backend.endpoint(), gson,
            RefreshTokenInterceptor(refreshApi, prefs), AuthInterceptor(prefs))
    }

    @Test
    fun setupFetchesTodaysDataForPlacedWidgetsStoresItAndRedraws() {
        // Creating a widget can start an update. The first await lets it end before the config is
        // saved and setup runs.
        val steps = launcher.createWidget(WidgetStepsProvider::class.java, R.layout.widget_steps)
        launcher.createWidget(WidgetThingsToDoProvider::class.java, R.layout.widget_things_todo)
        awaitWidgetsUpdater()
        saveConfig(Backend.config(backend.endpoint()))

        WidgetsUpdater.setup(app)
        awaitWidgetsUpdater()

        // Two step records of 8345 and 4000 are stored. The widget shows their sum, 12345, written
        // "12 345".
        assertEquals(listOf(8345, 4000), prefs.steps()!!.map { it.steps })
        assertEquals(listOf("Leg day" to true, "Morning run" to false), prefs.calendarItems()!!.map { it.title to it.scheduled })
        // Only the kinds of widgets that are placed get fetched, so appointments stay unset.
        assertNull("no appointments widget is placed", prefs.appointments())
        assertEquals(listOf("Steps", "12 345"), texts(launcher.getViewFor(steps)))
    }

    /**
     * Seeds stored data for three widget kinds. Three failures must then leave it unchanged:
     * intake thrown offline, goal answered with HTTP 500, and a whole setup against a dead
     * endpoint.
     */
    @Test
    fun aFailedRequestKeepsTheDataStoredLast() {
        launcher.createWidget(WidgetStepsProvider::class.java, R.layout.widget_steps)
        launcher.createWidget(WidgetThingsToDoProvider::class.java, R.layout.widget_things_todo)
        launcher.createWidget(WidgetNutritionGoalProvider::class.java, R.layout.widget_nutrition_goal)
        awaitWidgetsUpdater()
        saveConfig(Backend.config(backend.endpoint()))
        WidgetsUpdater.setup(app)
        awaitWidgetsUpdater()
        fun stored() = listOf(prefs.steps()!!.map { it.steps }, prefs.calendarItems()!!.map { it.title }, prefs.nutrition()!!.map { it.intake })
        val before = stored()

        // Kotlin delegation sends every call to a real api() except the one overridden.
        val noIntake = object : ApiService by api() {
            override suspend fun getDailyNutritionList(body: ApiRequest.GetDailyNutrition) = throw IOException("offline")
        }
        val noGoal = object : ApiService by api() {
            // The 500 comes back as a Response value rather than a thrown error, so both failure
            // shapes are covered.
            override suspend fun getNutritionGoal(body: ApiRequest.GetNutritionGoal) =
                Response.error<ApiResponse.NutritionGoal>(500, "".toResponseBody())
        }
        runBlocking { NutritionInteractor(app, noIntake).update() }
        runBlocking { NutritionInteractor(app, noGoal).update() }
        assertEquals(before, stored())

        // The endpoint of a backend that has already stopped has nothing listening, so every
        // request fails to connect.
        saveConfig(Backend.config(Backend.start().also { it.stop() }.endpoint()))
        WidgetsUpdater.setup(app)
        awaitWidgetsUpdater()
        assertEquals(before, stored())
    }

    @Test
    fun setupWithoutUserOrEndpointClearsPrefsAndRedraws() {
        prefs.setSteps("""[{"date":"$today","steps":500}]""")
        val steps = launcher.createWidget(WidgetStepsProvider::class.java, R.layout.widget_steps)
        saveConfig("""{"loginStage":"loggedOut","endpoint":"${backend.endpoint()}"}""")

        // There is no await here: with the loggedOut stage, the clearing and redraw are done
        // before setup returns.
        WidgetsUpdater.setup(app)

        assertNull(prefs.steps())
        // "..." is what the steps widget shows when nothing is stored.
        assertEquals(listOf("Steps", "..."), texts(launcher.getViewFor(steps)))
    }

    @Test
    fun configHandOverSavesTheConfigAndRefreshesOnlyWhenTheLoginStageChanges() {
        launcher.createWidget(WidgetStepsProvider::class.java, R.layout.widget_steps)
        awaitWidgetsUpdater()
        val module = WidgetsConfigModule(ReactApplicationContext(app))

        // The first hand-over changes the login stage from none to loggedIn, so a refresh fetches
        // user 7's two step records.
        module.setConfig(Backend.config(backend.endpoint()))
        awaitWidgetsUpdater()
        assertEquals(7, WidgetsConfigProvider.appConfig(app, true).userId)
        assertEquals(2, prefs.steps()!!.size)

        // Steps are cleared first. They stay null after a hand-over that changes only userId to 8,
        // which shows no refresh ran. The new userId is still saved.
        prefs.setSteps(null)
        module.setConfig(Backend.config(backend.endpoint(), userId = 8))
        awaitWidgetsUpdater()
        assertEquals(8, WidgetsConfigProvider.appConfig(app, true).userId)
        assertNull(prefs.steps())
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedOnceAndTheCallRetried() {
        prefs.accessToken = "expired"
        prefs.refreshToken = "refresh-7"
        prefs.setClientId("widgets")
        prefs.setClientSecret("widgets-secret")
        prefs.setUserId(7)

        // prefs holds an access token the backend rejects, plus a refresh token and client
        // credentials.
        val response = runBlocking { api().getHealthDataList(ApiRequest.GetHealthData("7", today, today, "steps")) }

        assertEquals(2, response.healthData.size)
        // The call succeeded, and both tokens were replaced by the refresh.
        assertNotEquals("expired", prefs.accessToken)
        assertNotEquals("refresh-7", prefs.refreshToken)
    }

    @Test
    fun withoutStoredCredentialsOrWithARefusedRefreshTheCallFails() {
        // Only an access token is stored, with no refresh token or client credentials, so the call
        // fails and the token stays as it was.
        prefs.accessToken = "expired"

        assertThrows(Exception::class.java) {
            runBlocking { api().getHealthDataList(ApiRequest.GetHealthData("7", today, today, "steps")) }
        }
        assertEquals("expired", prefs.accessToken)

        // With a refresh token the backend refuses, the failure surfaces as an HttpException
        // carrying 401.
        prefs.refreshToken = "revoked"
        prefs.setClientId("widgets")
        prefs.setClientSecret("widgets-secret")
        val refused = assertThrows(HttpException::class.java) {
            runBlocking { api().getHealthDataList(ApiRequest.GetHealthData("7", today, today, "steps")) }
        }
        assertEquals(401, refused.code())
    }

    @Test
    fun authInterceptorWithoutATokenFailsWith401BeforeTheNetwork() {
        // A mocked chain whose only answer is a request; fresh Prefs holds no access token.
        val chain = Mockito.mock(Interceptor.Chain::class.java)
        Mockito.`when`(chain.request()).thenReturn(Request.Builder().url(backend.endpoint()).build())

        val error = assertThrows(ApiException::class.java) { AuthInterceptor(prefs).intercept(chain) }

        assertEquals(401, error.code)
        Mockito.verify(chain).request()
        // No call beyond request() shows that the interceptor threw before proceeding to the
        // network.
        Mockito.verifyNoMoreInteractions(chain)
    }
}
