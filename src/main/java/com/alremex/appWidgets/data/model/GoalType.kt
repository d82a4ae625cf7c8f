/*
 * The four nutrition targets that a NutritionViewModel can track.
 */
package com.alremex.appWidgets.data.model

enum class GoalType {
    CALORIES, PROTEIN, FAT, CARBS
}
