/*
 * Places each widget kind through the launcher shadow. It checks what the view shows and which
 * link a click opens, across login stages, users and config flags. place saves the config JSON,
 * reloads it and creates the widget. It then runs WidgetsUpdater.setup, joining the updater's job
 * after creation and after setup, so the returned view holds today's fetched data. clickedLink
 * clicks a view and compares the data string of the next activity the shadow application recorded
 * with the Action constants. Text checks go through texts(), which skips hidden views and blank
 * texts.
 */
package com.alremex.appWidgets.ui

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.WidgetsConfigProvider.Action
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.ui.appointments.WidgetAppointmentsProvider
import com.alremex.appWidgets.ui.calories.WidgetCaloriesProvider
import com.alremex.appWidgets.ui.nutritionGoal.WidgetNutritionGoalProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddMediumProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddSmallProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddTrainerMediumProvider
import com.alremex.appWidgets.ui.steps.WidgetStepsProvider
import com.alremex.appWidgets.ui.thingsToDo.ThingsToDoRemoteViewsService
import com.alremex.appWidgets.ui.thingsToDo.WidgetThingsToDoProvider
import com.alremex.example.Backend
import com.alremex.example.awaitWidgetsUpdater
import com.alremex.example.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend.start()
    private val launcher = shadowOf(AppWidgetManager.getInstance(app))

    @After
    fun stopBackend() = backend.stop()

    /** Places a widget as the launcher does, once JavaScript has handed over the config. */
    private fun place(provider: Class<out BaseWidgetProvider>, layout: Int, config: String = Backend.config(backend.endpoint())): View {
        app.getSharedPreferences(WidgetsConfigProvider.PREF_GROUP, Context.MODE_PRIVATE)
            .edit().putString("config_json", config).commit()
        // Reloads the config just written, so setup works with this test's login stage, user and
        // flags.
        WidgetsConfigProvider.appConfig(app, true)
        val id = launcher.createWidget(provider, layout)
        // Lets the update started by creating the widget end before setup fetches again.
        awaitWidgetsUpdater()
        WidgetsUpdater.setup(app)
        awaitWidgetsUpdater()
        // The view is rebuilt from the widget's latest RemoteViews, so it reflects the redraw
        // after setup.
        return launcher.getViewFor(id)
    }

    private fun clickedLink(view: View, id: Int): String? {
        view.findViewById<View>(id).performClick()
        // Null when the click started no activity.
        return shadowOf(app).nextStartedActivity?.dataString
    }

    /**
     * Checks only this view's own visibility, not whether a parent is hidden.
     */
    private fun visible(view: View, id: Int) = view.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun stepsWidgetShowsTodaysTotalAndOpensTheStepsScreen() {
        val view = place(WidgetStepsProvider::class.java, R.layout.widget_steps)

        // 12 345 is user 7's two step records, 8345 + 4000.
        assertEquals(listOf("Steps", "12 345"), texts(view))
        assertEquals(Action.actionOpenSteps, clickedLink(view, R.id.widget_container))
    }

    @Test
    fun stepsWidgetBranches() {
        // With clientRole basic, the same widget opens the dashboard instead of the steps screen.
        val basic = place(WidgetStepsProvider::class.java, R.layout.widget_steps,
            Backend.config(backend.endpoint(), extra = ""","clientRole":"basic""""))
        assertEquals(Action.actionOpenDash, clickedLink(basic, R.id.widget_container))

        // The backend returns no records for user 9, so the placeholder shows.
        val empty = place(WidgetStepsProvider::class.java, R.layout.widget_steps, Backend.config(backend.endpoint(), userId = 9))
        assertEquals(listOf("Steps", "..."), texts(empty))

        // A trainer login hides the content and shows the warning layout.
        val trainer = place(WidgetStepsProvider::class.java, R.layout.widget_steps, Backend.config(backend.endpoint(), "loggedAsTrainer"))
        assertEquals(listOf(false, true), listOf(visible(trainer, R.id.widget_content_layout), visible(trainer, R.id.widget_warning_layout)))
    }

    @Test
    fun thingsToDoWidgetListsTodaysItemsAndOpensEach() {
        val view = place(WidgetThingsToDoProvider::class.java, R.layout.widget_things_todo)
        // The row factory is built from an empty Intent. onDataSetChanged loads the rows before
        // they are counted or read.
        val rows = Robolectric.setupService(ThingsToDoRemoteViewsService::class.java).onGetViewFactory(Intent())
        rows.onDataSetChanged()

        assertEquals(listOf(true, false), listOf(visible(view, R.id.list_view), visible(view, R.id.empty_view)))
        // count is 4 while the two items checked sit at positions 1 and 2.
        assertEquals(4, rows.count)
        val first = rows.getViewAt(1)!!.apply(app, null)
        val second = rows.getViewAt(2)!!.apply(app, null)
        assertEquals(listOf("Leg day", "Morning run"), texts(first) + texts(second))
        // Leg day, stored as scheduled, gets ic_widget_circle; Morning run, not scheduled, gets
        // ic_widget_circle_filled.
        assertEquals(R.drawable.ic_widget_circle, shadowOf(first.findViewById<ImageView>(R.id.status_icon).drawable).createdFromResId)
        assertEquals(R.drawable.ic_widget_circle_filled, shadowOf(second.findViewById<ImageView>(R.id.status_icon).drawable).createdFromResId)
        assertEquals(Action.actionAddCalendar, clickedLink(view, R.id.widget_add_icon))
    }

    @Test
    fun thingsToDoWidgetBranches() {
        // With no items for user 9, the list is hidden and the empty view shows.
        val empty = place(WidgetThingsToDoProvider::class.java, R.layout.widget_things_todo, Backend.config(backend.endpoint(), userId = 9))
        assertEquals(listOf(false, true), listOf(visible(empty, R.id.list_view), visible(empty, R.id.empty_view)))

        val basic = place(WidgetThingsToDoProvider::class.java, R.layout.widget_things_todo,
            Backend.config(backend.endpoint(), extra = ""","clientRole":"basic""""))
        // clientRole basic hides the add icon.
        assertEquals(false, visible(basic, R.id.widget_add_icon))

        val trainer = place(WidgetThingsToDoProvider::class.java, R.layout.widget_things_todo, Backend.config(backend.endpoint(), "loggedAsTrainer"))
        assertEquals(listOf(false, true), listOf(visible(trainer, R.id.widget_content_layout), visible(trainer, R.id.widget_warning_layout)))
    }

    @Test
    fun appointmentsWidgetListsTodaysAppointmentsWithAddAndOpenLinks() {
        // manageAppointment true is what adds the Add label and its link.
        val view = place(WidgetAppointmentsProvider::class.java, R.layout.widget_appointments,
            Backend.config(backend.endpoint(), extra = ""","manageAppointment":true"""))

        assertEquals(listOf("Appointments", "Add", "Check-in call", "Coach Dana"), texts(view))
        assertEquals(Action.actionAddAppt, clickedLink(view, R.id.widget_add_icon))
        assertEquals(Action.actionOpenAppt, clickedLink(view, R.id.widget_container))

        // For user 9 the list gives way to the empty-text string resource.
        val empty = place(WidgetAppointmentsProvider::class.java, R.layout.widget_appointments, Backend.config(backend.endpoint(), userId = 9))
        assertEquals(listOf("Appointments", app.getString(R.string.widget_appointments_empty)), texts(empty))
    }

    @Test
    fun caloriesWidgetShowsBurnedAndEaten() {
        // User 9 is placed first to check the placeholders. Placing again with user 7 fetches real
        // values.
        val empty = place(WidgetCaloriesProvider::class.java, R.layout.widget_calories, Backend.config(backend.endpoint(), userId = 9))
        assertEquals(listOf("Burned", "...", "Eaten", "..."), texts(empty))

        val view = place(WidgetCaloriesProvider::class.java, R.layout.widget_calories)

        assertEquals(listOf("Burned", "2070", "Eaten", "1950"), texts(view))
        assertEquals(Action.actionOpenCalories, clickedLink(view, R.id.widget_container))
    }

    @Test
    fun nutritionGoalWidgetShowsEachGoalWithItsProgressAndColours() {
        val view = place(WidgetNutritionGoalProvider::class.java, R.layout.widget_nutrition_goal)

        // Fat is 60/70 = 0.857 and shows 85, and carbs 120/220 = 0.545 shows 54, so progress is
        // the percentage rounded down. Calories 0.975 and protein 1.067 both show 100, as a full
        // EQUAL state would.
        assertEquals(listOf("Calories 1950 / 2000", "Protein 160 / 150", "Fat 60 / 70", "Carbs 120 / 220"), texts(view))
        val rows = view.findViewById<android.view.ViewGroup>(R.id.widget_content_layout)
        val progress = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<ProgressBar>(R.id.nutrition_progress).progress }
        assertEquals(listOf(100, 100, 85, 54), progress)
        val equalColour = rows.getChildAt(0).findViewById<TextView>(R.id.nutrition_value).currentTextColor
        val lessColour = rows.getChildAt(2).findViewById<TextView>(R.id.nutrition_value).currentTextColor
        // The EQUAL row uses a fixed colour constant. The LESS row uses the theme's control
        // colour.
        assertEquals(listOf(0xFFFFCE00.toInt(), WidgetsConfigProvider.appTheme().controlColor()), listOf(equalColour, lessColour))
        assertEquals(Action.actionOpenNutrition, clickedLink(view, R.id.widget_container))
    }

    @Test
    fun quickAddWidgetsLinkTheirButtons() {
        val small = place(WidgetQuickAddSmallProvider::class.java, R.layout.widget_quick_add_small)
        // With default flags, the small widget has four buttons; Meal links to the add-meal
        // screen.
        assertEquals(listOf("Workout", "Cardio", "Meal", "Body stat"), texts(small))
        assertEquals(Action.actionAddMeal, clickedLink(small, R.id.add_meal))

        val medium = place(WidgetQuickAddMediumProvider::class.java, R.layout.widget_quick_add_medium)
        assertEquals(Action.actionOpenMessenger, clickedLink(medium, R.id.open_messenger))

        val trainer = place(WidgetQuickAddTrainerMediumProvider::class.java, R.layout.widget_quick_add_trainer_medium,
            Backend.config(backend.endpoint(), "loggedAsTrainer", extra = ""","manageClient":true,"manageAppointment":true"""))
        assertEquals(listOf("Client", "Appointment", "Messenger"), texts(trainer))
        assertEquals(Action.actionAddClient, clickedLink(trainer, R.id.add_client))
    }

    @Test
    fun quickAddWidgetsFollowTheConfigFlags() {
        val noMeals = place(WidgetQuickAddMediumProvider::class.java, R.layout.widget_quick_add_medium,
            Backend.config(backend.endpoint(), extra = ""","mealTracker":false"""))
        assertEquals(listOf("Workout", "Cardio", "Body stat", "Messenger"), texts(noMeals))

        val trainer = place(WidgetQuickAddTrainerMediumProvider::class.java, R.layout.widget_quick_add_trainer_medium,
            Backend.config(backend.endpoint(), "loggedAsTrainer"))
        // Without the manage flags, a trainer sees only Messenger.
        assertEquals(listOf("Messenger"), texts(trainer))

        val client = place(WidgetQuickAddTrainerMediumProvider::class.java, R.layout.widget_quick_add_trainer_medium)
        // A client login on the trainer widget gets the warning layout.
        assertEquals(listOf(false, true), listOf(visible(client, R.id.widget_content_layout), visible(client, R.id.widget_warning_layout)))

        val trainerOnSmall = place(WidgetQuickAddSmallProvider::class.java, R.layout.widget_quick_add_small, Backend.config(backend.endpoint(), "loggedAsTrainer"))
        // A trainer on the small client widget has its content hidden.
        assertEquals(false, visible(trainerOnSmall, R.id.widget_content_layout))
    }
}
