/*
 * Drives the view made by WorkoutBuilderManager the way React Native would, by setting props. It
 * checks the text each row shows, the view holder class chosen for each item, padding and initial
 * scroll, how a second data array is diffed, and the onItemClick and onMovedItem events the view
 * sends. Each test gets a new view in createView and a new ReactNativeStandIn, whose event
 * dispatcher records view events into a list that the tests read in order. Props go only through
 * setProps, which applies them, lays the view out and idles the main looper before rows are read.
 * Two tests call WorkoutBuilderAdapter.getItemType and WorkoutBuilderDiffCallback directly,
 * without the view.
 */
package com.alremex.workoutBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alremex.AlremexPackage;
import com.alremex.R;
import com.alremex.example.ExampleViewsKt;
import com.alremex.example.ReactNativeStandIn;
import com.alremex.workoutBuilder.items.CircuitExerciseItem;
import com.alremex.workoutBuilder.items.ExerciseItem;
import com.alremex.workoutBuilder.items.RestItem;
import com.alremex.workoutBuilder.items.SupersetItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkoutBuilderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test has its own ReactNativeStandIn and
     * starts with an empty event list.
     */
    private final ReactNativeStandIn reactNative = new ReactNativeStandIn(app);
    private WorkoutBuilderManager manager;
    private RecyclerView view;

    @Before
    public void createView() {
        Fresco.initialize(app);
        ThemedReactContext themed = new ThemedReactContext(reactNative.getContext(), app);
        manager = (WorkoutBuilderManager) new AlremexPackage().createViewManagers(reactNative.getContext()).get(0);
        view = (RecyclerView) manager.createView(11, themed, null, null, null);
    }

    @After
    public void tearDown() {
        // Releases ReactNativeStandIn's static mock of Arguments. Mockito allows one static mock
        // per class and thread, so without this the next test's ReactNativeStandIn could not
        // register its own.
        reactNative.close();
    }

    private static JavaOnlyMap image(String uri) {
        return JavaOnlyMap.of("src", JavaOnlyArray.of(JavaOnlyMap.of("uri", uri)));
    }

    /**
     * Extras are appended after the defaults, and JavaOnlyMap.of puts pairs in order, so a
     * repeated key keeps its last value. For example, row("b", "Rest", "type", "rest") becomes a
     * rest row. extra must hold key, value pairs.
     */
    private static JavaOnlyMap row(String id, String title, Object... extra) {
        List<Object> pairs = new ArrayList<>(Arrays.asList("listTrackingId", id, "type", "exercise", "title", title,
                "exercise", JavaOnlyMap.of("name", title), "stateSource", image("file:///state.png"),
                "imageSource", image("file:///" + id + ".png")));
        pairs.addAll(Arrays.asList(extra));
        return JavaOnlyMap.of(pairs.toArray());
    }

    /**
     * A superset has no title of its own, and its rows go in exercises. The cast hands the maps to
     * JavaOnlyArray.of as its varargs elements rather than as one nested array.
     */
    private static JavaOnlyMap superset(String id, JavaOnlyMap... exercises) {
        return JavaOnlyMap.of("listTrackingId", id, "type", "superset", "stateSource", image("file:///state.png"),
                "duration", JavaOnlyMap.of("text", "3 rounds", "type", "rounds"), "exercises", JavaOnlyArray.of((Object[]) exercises));
    }

    /**
     * The diff map holds only the keys given, so props left out keep their earlier values, as
     * contentPadding does at the second call in the first test. Layout creates the rows, and
     * idling the main looper for one simulated second runs work the view has posted.
     */
    private void setProps(Object... props) {
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
        ExampleViewsKt.layOut(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * findViewHolderForAdapterPosition gives null for an item that is not laid out, so this works
     * only when every item fits on screen.
     */
    private List<List<String>> rows() {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            rows.add(ExampleViewsKt.texts(view.findViewHolderForAdapterPosition(i).itemView));
        }
        return rows;
    }

    /**
     * One item for each holder class, in adapter order. The superset's second nested row is a
     * rest.
     */
    private JavaOnlyArray fourKinds() {
        return JavaOnlyArray.of(
                row("a", "Back squat", "duration", JavaOnlyMap.of("text", "3 sets"), "target", JavaOnlyMap.of("text", "10 reps", "type", "target"), "side", "left"),
                row("b", "Rest", "type", "rest", "duration", JavaOnlyMap.of("text", "60s")),
                row("c", "Burpees", "workoutType", "workoutCircuit", "target", JavaOnlyMap.of("text", "30s", "type", "target")),
                superset("d", row("d1", "Push-up"), row("d2", "Rest", "type", "rest")));
    }

    @Test
    public void dataPropShowsARowOfEachKindWithPaddingAndInitialIndex() {
        setProps("data", fourKinds(), "contentPadding", JavaOnlyMap.of("top", 8, "left", 4), "initialIndex", 0);

        assertEquals(Arrays.asList(
                Arrays.asList("Back squat", "Left", "3 sets", "10 reps"),
                Arrays.asList("Rest", "60s"),
                Arrays.asList("Burpees", "30s"),
                Arrays.asList("Superset of ", "3 rounds", "Ungroup", "Push-up", "Rest")), rows());
        List<Class<?>> holders = new ArrayList<>();
        for (int i = 0; i < 4; i++) holders.add(view.findViewHolderForAdapterPosition(i).getClass());
        assertEquals(Arrays.asList(ExerciseItem.class, RestItem.class, CircuitExerciseItem.class, SupersetItem.class), holders);
        assertEquals(Arrays.asList(4, 8), Arrays.asList(view.getPaddingLeft(), view.getPaddingTop()));

        // With 100 rows and initialIndex 50, position 0 is off screen and position 50 is laid out,
        // which shows the list scrolled to index 50.
        JavaOnlyArray long_ = new JavaOnlyArray();
        for (int i = 0; i < 100; i++) long_.pushMap(row("r" + i, "Row " + i));
        setProps("data", long_, "initialIndex", 50);
        assertEquals(Arrays.asList(false, true), Arrays.asList(
                view.findViewHolderForAdapterPosition(0) != null, view.findViewHolderForAdapterPosition(50) != null));
    }

    @Test
    public void aSecondDataArrayIsAppliedAsADiff() {
        setProps("data", fourKinds());
        // The rest row's view is kept so that, after the diff, the test can check the holder was
        // moved rather than rebuilt.
        View restRow = view.findViewHolderForAdapterPosition(1).itemView;

        // Row b moves from position 1 to 0 with the same contents. Row a keeps its id but changes
        // title, so it is rebound, and rows c and d are removed.
        setProps("data", JavaOnlyArray.of(
                row("b", "Rest", "type", "rest", "duration", JavaOnlyMap.of("text", "60s")),
                row("a", "Front squat", "exercise", JavaOnlyMap.of("name", "Front squat"))));

        assertEquals(Arrays.asList(Arrays.asList("Rest", "60s"), Arrays.asList("Front squat")), rows());
        assertTrue("the moved row keeps its view", restRow == view.findViewHolderForAdapterPosition(0).itemView);
    }

    @Test
    public void aDragSendsOneOnMovedItem() {
        setProps("data", fourKinds());

        // The whole drag from 0 to 2 must yield a single event carrying the start and end
        // positions.
        ExampleViewsKt.drag(view, 0, 2);

        assertEquals(1, reactNative.getViewEvents().size());
        assertEquals("onMovedItem", reactNative.getViewEvents().get(0).getFirst());
        ReadableMap moved = reactNative.getViewEvents().get(0).getSecond();
        assertEquals(Arrays.asList(0, 2), Arrays.asList(moved.getInt("fromPosition"), moved.getInt("toPosition")));
    }

    @Test
    public void aTapSendsOnItemClickWithPositionActionAndItem() {
        setProps("data", fourKinds());

        // Position 2 is the Burpees circuit row. Its target button sends actionType target with
        // the row's map as item.
        view.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.target).performClick();

        assertEquals("onItemClick", reactNative.getViewEvents().get(0).getFirst());
        ReadableMap click = reactNative.getViewEvents().get(0).getSecond();
        assertEquals(Arrays.asList(2, "target", "Burpees"),
                Arrays.asList(click.getInt("position"), click.getString("actionType"), click.getMap("item").getString("title")));

        // Child 1 of the superset's container is its nested Rest row. Its event carries the
        // superset's adapter position, 3, with the nested row as item.
        ViewGroup nested = view.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.exerciseContainer);
        nested.getChildAt(1).findViewById(R.id.duration).performClick();
        ReadableMap nestedClick = reactNative.getViewEvents().get(1).getSecond();
        assertEquals("a nested row reports its superset's position", Arrays.asList(3, "Rest"),
                Arrays.asList(nestedClick.getInt("position"), nestedClick.getMap("item").getString("title")));
    }

    @Test
    public void getItemTypeChecksSupersetThenIntervalThenRestThenCircuit() {
        // Each case sets two fields, so the result shows which check comes first. Superset beats
        // workoutCircuit, workoutInterval turns even a rest into EXERCISE, a rest or an exercise
        // under workoutCircuit gives REST or CIRCUIT_EXERCISE, and an exercise with no workoutType
        // gives EXERCISE.
        assertEquals(WorkoutBuilderAdapter.SUPERSET, WorkoutBuilderAdapter.getItemType(JavaOnlyMap.of("type", "superset", "workoutType", "workoutCircuit")));
        assertEquals(WorkoutBuilderAdapter.EXERCISE, WorkoutBuilderAdapter.getItemType(JavaOnlyMap.of("type", "rest", "workoutType", "workoutInterval")));
        assertEquals(WorkoutBuilderAdapter.REST, WorkoutBuilderAdapter.getItemType(JavaOnlyMap.of("type", "rest", "workoutType", "workoutCircuit")));
        assertEquals(WorkoutBuilderAdapter.CIRCUIT_EXERCISE, WorkoutBuilderAdapter.getItemType(JavaOnlyMap.of("type", "exercise", "workoutType", "workoutCircuit")));
        assertEquals(WorkoutBuilderAdapter.EXERCISE, WorkoutBuilderAdapter.getItemType(JavaOnlyMap.of("type", "exercise")));
    }

    @Test
    public void diffCallbackMatchesByTrackingIdAndComparesVisibleContents() {
        JavaOnlyMap squat = row("a", "Squat");
        WorkoutBuilderDiffCallback callback = new WorkoutBuilderDiffCallback(new ArrayList<>(), new ArrayList<>());

        // Identity is the listTrackingId alone, while contents compare what the row shows,
        // including a superset's nested rows.
        assertTrue(callback.areItemsTheSame(squat, row("a", "Lunge")));
        assertFalse(callback.areItemsTheSame(squat, row("b", "Squat")));
        assertTrue(callback.areContentsTheSame(squat, row("a", "Squat")));
        assertFalse(callback.areContentsTheSame(squat, row("a", "Lunge")));
        JavaOnlyMap group = superset("d", row("d1", "Push-up"));
        assertTrue(callback.areContentsTheSame(group, superset("d", row("d1", "Push-up"))));
        assertFalse(callback.areContentsTheSame(group, superset("d", row("d1", "Pull-up"))));
    }

    @Test
    public void aHiddenButtonKeepsItsSpaceEmptyAndADisabledOneKeepsItsTextWithoutTaps() {
        setProps("data", JavaOnlyArray.of(row("a", "Squat",
                "duration", JavaOnlyMap.of("text", "3 sets", "type", "sets", "disabled", true),
                "target", JavaOnlyMap.of("text", "10 reps", "type", "target", "hidden", true))));
        View squat = view.getChildAt(0);
        TextView duration = squat.findViewById(R.id.duration);
        TextView target = squat.findViewById(R.id.target);

        // A hidden button stays INVISIBLE rather than GONE, so it keeps its space, and its text is
        // cleared; xDivider is hidden along with it.
        assertEquals(Arrays.asList(View.INVISIBLE, ""), Arrays.asList(target.getVisibility(), target.getText().toString()));
        assertEquals(View.INVISIBLE, squat.findViewById(R.id.xDivider).getVisibility());
        assertEquals(Arrays.asList(View.VISIBLE, "3 sets", false), Arrays.asList(duration.getVisibility(), duration.getText().toString(), duration.isEnabled()));
        // View.performClick calls a set click listener even on a disabled view, so the empty list
        // shows that the row itself sends no event for a disabled button.
        duration.performClick();
        assertTrue(reactNative.getViewEvents().isEmpty());
    }
}
