/*
 * Computes today's progress toward each nutrition goal for a logged-in, non-trainer user and
 * stores it as JSON when a nutrition-goal or calories widget needs it. updateData fetches the
 * day's intake first, then the user's goals, and stops without writing if either yields null. Each
 * GoalType that has a goal gets a completion state from intake divided by goal and the allowed
 * deviation.
 */
package com.alremex.appWidgets.interactor

import android.content.Context
import com.google.gson.Gson
import com.alremex.appWidgets.WidgetsConfig
import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.entity.ApiResponse
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.model.CompletionState
import com.alremex.appWidgets.data.model.GoalType
import com.alremex.appWidgets.data.model.NutritionViewModel
import com.alremex.appWidgets.ui.BaseWidgetProvider.Companion.hasWidgets
import com.alremex.appWidgets.ui.calories.WidgetCaloriesProvider
import com.alremex.appWidgets.ui.nutritionGoal.WidgetNutritionGoalProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NutritionInteractor(context: Context, api: ApiService) : BaseInteractor(context, api) {
    override suspend fun shouldUpdate(): Boolean {
        return if (!appConfig.isLoggedIn || appConfig.isTrainer) {
            false
        } else {
            context.hasWidgets<WidgetNutritionGoalProvider>() ||
                    context.hasWidgets<WidgetCaloriesProvider>()
        }
    }

    override suspend fun updateData() {
        // A failed request keeps the nutrition stored last instead of overwriting it.
        val currentNutrition = getDailyNutrition(api, appConfig) ?: return
        val nutritionGoal = getNutritionGoal(api, appConfig) ?: return
        val nutritionList = mutableListOf<NutritionViewModel>()
        // Types without a goal are skipped, so the list follows GoalType declaration order minus
        // those types; with no goals at all, an empty JSON array is stored.
        for (type in GoalType.values()) {
            var nutrition: NutritionViewModel? = null
            val intake = currentNutrition.getIntakeFor(type)
            val goal = nutritionGoal.getGoalFor(type)
            goal?.let {
                // A missing intake counts as zero, so intake 1500 against goal 2000 gives progress
                // 0.75; a zero goal gives Infinity, or NaN when intake is also zero.
                val progress = (intake ?: 0.0) / it
                // The deviation is a percentage turned into a fraction, so 10 becomes 0.1; a
                // missing deviation counts as 0.
                val deviation = (nutritionGoal.nutritionDeviation ?: 0.0) / 100
                val completion = CompletionState.state(progress, deviation)
                nutrition = NutritionViewModel(intake, goal, type, completion)
            }
            nutrition?.let { nutritionList += it }
        }
        prefs.setNutrition(Gson().toJson(nutritionList))
    }

    private suspend fun getDailyNutrition(
        api: ApiService,
        appConfig: WidgetsConfig
    ): ApiResponse.GetDailyNutrition? {
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        return try {
            api.getDailyNutritionList(
                ApiRequest.GetDailyNutrition(
                    userId = appConfig.userId.toString(),
                    startDate = date,
                    endDate = date
                )
            )
        } catch (e: Exception) {
            null
        }
    }

    private suspend fun getNutritionGoal(
        api: ApiService,
        appConfig: WidgetsConfig
    ): ApiResponse.NutritionGoal? {
        return try {
            // The goal comes from the response body; a null body ends updateData just as a thrown
            // exception does.
            api.getNutritionGoal(
                ApiRequest.GetNutritionGoal(
                    userId = appConfig.userId.toString()
                )
            ).body()
        } catch (e: Exception) {
            null
        }
    }
}
