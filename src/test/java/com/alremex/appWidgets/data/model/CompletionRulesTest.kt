/*
 * Checks how CompletionState ranks a progress ratio against a deviation, and how
 * NutritionViewModel turns intake, goal and state into a progress fraction.
 */
package com.alremex.appWidgets.data.model

import org.junit.Assert.assertEquals
import org.junit.Test

class CompletionRulesTest {

    @Test
    fun stateSortsProgressAroundOneWithInclusiveEqualBounds() {
        val deviation = 0.1
        assertEquals(CompletionState.OVER, CompletionState.state(1.15, deviation))
        assertEquals(CompletionState.EQUAL, CompletionState.state(1.1, deviation))
        assertEquals(CompletionState.EQUAL, CompletionState.state(0.9, deviation))
        assertEquals(CompletionState.LESS, CompletionState.state(0.5, deviation))
        assertEquals(CompletionState.ZERO, CompletionState.state(0.0, deviation))
        assertEquals(CompletionState.ZERO, CompletionState.state(-0.2, deviation))
    }

    @Test
    fun fractionIsFullWhenEqualWrapsPastTheGoalWhenOverAndIsPlainOtherwise() {
        // EQUAL reads full even though 1900/2000 is 0.95.
        assertEquals(1.0, NutritionViewModel(1900.0, 2000.0, GoalType.CALORIES, CompletionState.EQUAL).fraction(), 1e-9)
        // When OVER, the fraction is the excess beyond the goal: 2600/2000 = 1.3 gives 0.3. For
        // 5000/2000 = 2.5 the test expects 1.0.
        assertEquals(0.3, NutritionViewModel(2600.0, 2000.0, GoalType.CALORIES, CompletionState.OVER).fraction(), 1e-9)
        assertEquals(1.0, NutritionViewModel(5000.0, 2000.0, GoalType.CALORIES, CompletionState.OVER).fraction(), 1e-9)
        assertEquals(0.25, NutritionViewModel(500.0, 2000.0, GoalType.CALORIES, CompletionState.LESS).fraction(), 1e-9)
        // A null intake gives 0.
        assertEquals(0.0, NutritionViewModel(null, 2000.0, GoalType.CALORIES, CompletionState.ZERO).fraction(), 1e-9)
    }
}
