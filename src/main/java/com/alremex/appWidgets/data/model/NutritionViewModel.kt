/*
 * Serializable intake measured against a goal. Its fraction() gives the progress value, shaped by
 * the state already stored with it.
 */
package com.alremex.appWidgets.data.model

import java.io.Serializable
import kotlin.math.floor

data class NutritionViewModel(
    val intake: Double?,
    val goal: Double,
    val type: GoalType,
    val state: CompletionState
): Serializable {
    /**
     * A missing intake counts as 0. With goal 2000 in the OVER state, an intake of 2600 gives 1.3
     * and returns 0.3, while 5000 gives 2.5 and returns 1.0.
     */
    fun fraction(): Double {
        val intake = this.intake ?: 0.0
        val fraction = (intake / goal)
        if (this.state == CompletionState.EQUAL) {
            return 1.0
        } else if (this.state == CompletionState.OVER) {
            // Above twice the goal the value is capped; otherwise only the part past the goal is kept
            if (fraction > 2) {
                return 1.0
            } else {
                return fraction - floor(fraction)
            }
        } else {
            return fraction
        }
    }
}
