/*
 * Runs the launcher screen in Robolectric. It saves results straight into the results database,
 * then reads the list back as text to check that the results show newest first and are read again
 * when the screen resumes. The fab is checked through the intent it starts.
 */
package es.galrano.testdeconducir;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import es.galrano.driverly.R;
import es.galrano.testdeconducir.data.ResultsDatabase;
import es.galrano.testdeconducir.data.TestResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsSavedResultsNewestFirstAndStartsATest() {
        // Uses the application context; the activity's list is expected to show what this writes.
        ResultsDatabase database = new ResultsDatabase(RuntimeEnvironment.getApplication());
        database.insert(new TestResult(5));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Five fails give 25 hits out of 30, and more than three fails is NOT PASSED.
        assertEquals("Hits: 25 Fails: 5 NOT PASSED|", rows(activity));

        // Stopping before the insert and then resuming makes onResume build a new adapter from the
        // database, so the newer one-fail result must come first.
        controller.pause().stop();
        database.insert(new TestResult(1));
        controller.restart().start().resume();
        assertEquals("Hits: 29 Fails: 1 PASSED|Hits: 25 Fails: 5 NOT PASSED|", rows(activity));

        activity.findViewById(R.id.fab).performClick();
        assertEquals(TestActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String rows(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = activity.findViewById(R.id.tests_done_recycler);
        StringBuilder rows = new StringBuilder();
        // Each row becomes its hits, fails and verdict texts, joined by spaces and ended by a bar,
        // e.g. Hits: 25 Fails: 5 NOT PASSED|.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[] {R.id.hits_row_rv, R.id.fails_row_rv, R.id.suitable_row_rv}) {
                rows.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append(id == R.id.suitable_row_rv ? "|" : " ");
            }
        }
        return rows.toString();
    }
}
