/*
 * Checks the data layer's rules in Robolectric without any activity. It covers result order and
 * counts in the results database and its upgrade, the pass mark, reading questions from JSON, and
 * how the swipe listener sorts a fling.
 */
package es.galrano.testdeconducir.data;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Test
    public void resultsComeBackNewestFirstAndMoreThanThreeFailsFail() {
        ResultsDatabase database = new ResultsDatabase(RuntimeEnvironment.getApplication());
        // Inserted as 2, 5, 3, 4, the results must come back as 4, 3, 5, 2. Only 5 and 4 exceed
        // three fails, so countFailed is 2.
        for (int fails : new int[] {2, 5, 3, 4}) {
            database.insert(new TestResult(fails));
        }
        List<TestResult> all = database.getAll();
        assertEquals(4, all.size());
        assertEquals(4, all.get(0).getFails());
        assertEquals(2, all.get(3).getFails());
        assertEquals(4, database.countAll());
        assertEquals(2, database.countFailed());
    }

    @Test
    public void upgradeLeavesAWorkingResultsTable() {
        ResultsDatabase database = new ResultsDatabase(RuntimeEnvironment.getApplication());
        database.insert(new TestResult(1));
        // After a manual upgrade from version 1 to 2, the earlier one-fail row must be gone, and
        // the six-fail row inserted afterwards must both count and fail.
        database.onUpgrade(database.getWritableDatabase(), 1, 2);
        database.insert(new TestResult(6));
        assertEquals(1, database.countAll());
        assertEquals(1, database.countFailed());
    }

    @Test
    public void hitsAreOutOfThirtyAndThreeFailsStillPass() {
        // Hits are 30 minus fails: three fails give 27 and pass, while four fails do not.
        TestResult threeFails = new TestResult(3);
        assertEquals(27, threeFails.getHits());
        assertTrue(threeFails.isSuitable());
        assertFalse(new TestResult(4).isSuitable());
    }

    @Test
    public void aMissingFieldKeepsTheDefaultsAndNullIsNoThirdAnswer() throws Exception {
        // The string "null" as the third answer counts as no third answer.
        Question twoAnswers = Question.fromJson(new JSONObject(
                "{\"question\":\"q\",\"first_answer\":\"a\",\"second_answer\":\"b\",\"third_answer\":\"null\",\"answer\":2}"));
        assertFalse(twoAnswers.hasThirdAnswer());
        assertEquals(2, twoAnswers.getCorrectAnswer());

        // With third_answer missing, the second answer read before it is kept, but the correct
        // answer stays 1 instead of the given 3, and the question is unanswered.
        Question missing = Question.fromJson(new JSONObject(
                "{\"question\":\"q\",\"first_answer\":\"a\",\"second_answer\":\"b\",\"answer\":3}"));
        assertEquals("b", missing.getSecondAnswer());
        assertFalse(missing.hasThirdAnswer());
        assertEquals(1, missing.getCorrectAnswer());
        assertFalse(missing.isAnswered());
    }

    @Test
    public void aFlingCallsItsDirectionAndAShortOneNone() {
        assertEquals("right", swipe(300, 0));
        assertEquals("left", swipe(-300, 0));
        assertEquals("down", swipe(0, 300));
        assertEquals("up", swipe(0, -300));
        assertEquals("", swipe(60, 0));
    }

    /**
     * Sends a down, a move halfway and an up offset by dx, dy from (400, 400), returning which
     * callbacks ran: 300 pixels must name their direction, and 60 along x must call none.
     */
    private String swipe(float dx, float dy) {
        final StringBuilder called = new StringBuilder();
        SwipeTouchListener listener = new SwipeTouchListener(RuntimeEnvironment.getApplication()) {
            @Override public void onSwipeRight() { called.append("right"); }
            @Override public void onSwipeLeft() { called.append("left"); }
            @Override public void onSwipeUp() { called.append("up"); }
            @Override public void onSwipeDown() { called.append("down"); }
        };
        long down = SystemClock.uptimeMillis();
        float x = 400, y = 400;
        // The view is null; the listener must decide from the events alone.
        listener.onTouch(null, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        listener.onTouch(null, MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        listener.onTouch(null, MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        return called.toString();
    }
}
