package es.galrano.testdeconducir;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.BackendServer;
import es.galrano.driverly.R;
import es.galrano.testdeconducir.data.Question;
import es.galrano.testdeconducir.data.ResultsDatabase;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system pick a free port, which proxyThisJvm publishes through the proxy
        // properties.
        server = new BackendServer(BackendServer.DEFAULT_BANK, BackendServer.DEFAULT_GLOSSARY, 0);
        server.proxyThisJvm();
    }

    @After
    public void stopBackend() {
        server.stop();
        // The proxy properties are JVM-wide; clearing them keeps later tests from routing through
        // a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    @Config(qualifiers = "es")
    public void takesThirtyNumberedSpanishQuestionsOnce() throws Exception {
        TestActivity activity = open();
        assertEquals("Test 1", activity.getSupportActionBar().getTitle().toString());
        assertEquals(30, ((RecyclerView) activity.findViewById(R.id.test_recycler)).getAdapter().getItemCount());
        Set<String> shown = new HashSet<>();
        int twoAnswers = 0;
        // Questions are numbered from 1, and the third radio button must be visible exactly when
        // the loaded question has a third answer.
        for (int i = 0; i < 30; i++) {
            View row = row(activity, i);
            assertEquals("Question " + (i + 1), text(row, R.id.question_number_text_view));
            shown.add(text(row, R.id.question_text_view));
            boolean third = row.findViewById(R.id.third_answer_radio_button).getVisibility() == View.VISIBLE;
            assertEquals(TestActivity.questions.get(i).hasThirdAnswer(), third);
            twoAnswers += third ? 0 : 1;
        }
        // Thirty distinct texts, all from the served bank, mean no repeats and no translation
        // under es; at least one two-answer row checks the hidden third button.
        assertEquals(30, shown.size());
        assertTrue(bankTexts().containsAll(shown));
        assertTrue(twoAnswers > 0);
    }

    @Test
    @Config(qualifiers = "es")
    public void correctingFlagsUnansweredThenSavesAndShowsTheResult() throws Exception {
        TestActivity activity = open();
        // Only the first question is answered, so correcting must be refused with the
        // empty-questions snackbar, with help shown on unanswered rows such as the last but not on
        // the first.
        answer(activity, 0, 1);
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_empty_questions), text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.help_text_view).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 29).findViewById(R.id.help_text_view).getVisibility());

        // Four wrong answers give 26 hits, 4 fails and NOT PASSED. The help text must then mark
        // exactly the four wrong rows, one result must be saved, the fab must hide and sharing
        // must appear.
        finishTest(activity, 4);
        View results = activity.findViewById(R.id.include_test_done_row);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("Hits: 26", text(results, R.id.hits_row_rv));
        assertEquals("Fails: 4", text(results, R.id.fails_row_rv));
        assertEquals("NOT PASSED", text(results, R.id.suitable_row_rv));
        ResultsDatabase database = new ResultsDatabase(activity);
        assertEquals(1, database.countAll());
        assertEquals(4, database.getAll().get(0).getFails());
        for (int i = 0; i < 30; i++) {
            int help = row(activity, i).findViewById(R.id.help_text_view).getVisibility();
            assertEquals(i < 4 ? View.VISIBLE : View.GONE, help);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        assertTrue(activity.shareItem.isVisible());
    }

    @Test
    @Config(qualifiers = "es")
    public void sharingSendsTheResultUnderTheTitlesNumber() throws Exception {
        TestActivity activity = open();
        assertEquals("Test 1", activity.getSupportActionBar().getTitle().toString());
        // One wrong answer gives 29 hits and 1 fail, which passes; the share text names the test
        // by the number in its title.
        finishTest(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The share is a chooser wrapping an ACTION_SEND intent, so the text is read from the
        // inner intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Driving test 1: 29 hits and 1 fails, so I have passed.", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    @Config(qualifiers = "es")
    public void leavingAsksFirstWithTheMessageForTheTestsState() throws Exception {
        TestActivity activity = open();
        // Before correcting, leaving asks with the undone message, and the negative button must
        // keep the activity running.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_test_undone), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // After correcting, the home item asks with the done message instead, and the positive
        // button finishes the activity.
        finishTest(activity, 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_test_done), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void translatesTheQuestionsOutsideSpanish() throws Exception {
        open();
        Set<String> bank = bankTexts();
        for (Question question : TestActivity.questions) {
            assertFalse(question.getText(), bank.contains(question.getText()));
        }
        assertEquals(30, TestActivity.questions.size());
        assertTrue(TestActivity.questions.stream().anyMatch(q -> q.getText().contains("What ")));
        assertTrue(TestActivity.questions.stream().anyMatch(q -> !q.hasThirdAnswer()));
    }

    @Test
    @Config(qualifiers = "fr")
    public void keepsTheSpanishTestWhenTheLanguageIsRefused() throws Exception {
        open();
        assertEquals(30, TestActivity.questions.size());
        Set<String> bank = bankTexts();
        for (Question question : TestActivity.questions) {
            assertTrue(question.getText(), bank.contains(question.getText()));
        }
    }

    @Test
    public void closesWithAnErrorWhenTheBankIsNotAnArrayOrUnreachable() throws Exception {
        // First the bank is a JSON object instead of an array; then, with the server stopped,
        // nothing answers. Both cases must close the screen with the same toast.
        server.stop();
        Path notAnArray = Files.createTempFile("bank", ".json");
        Files.writeString(notAnArray, "{\"question\": \"?\"}");
        server = new BackendServer(notAnArray, BackendServer.DEFAULT_GLOSSARY, 0);
        server.proxyThisJvm();
        assertClosesWithDownloadError();
        server.stop();
        assertClosesWithDownloadError();
    }

    private void assertClosesWithDownloadError() throws Exception {
        // Clears the previous round's toast so the check reads this launch's toast.
        ShadowToast.reset();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        waitFor(activity::isFinishing);
        assertEquals("Error getting the questions from Internet", ShadowToast.getTextOfLatestToast());
    }

    private static TestActivity open() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // questions is static on TestActivity and fills only after loading, so rows are touched
        // only once it holds 30.
        waitFor(() -> TestActivity.questions.size() == 30);
        return activity;
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Polls every 10 ms for up to 30 seconds, idling the main looper so that posted callbacks
        // run; the final assert fails on timeout.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Answers every question, the first {@code wrong} of them wrongly, and corrects the test. */
    private static void finishTest(TestActivity activity, int wrong) {
        for (int i = 0; i < 30; i++) {
            int correct = TestActivity.questions.get(i).getCorrectAnswer();
            // A wrong answer is correct % 2 + 1, which always differs from the correct one: 1
            // gives 2, 2 gives 1 and 3 gives 2, so it never needs a third button.
            answer(activity, i, i < wrong ? correct % 2 + 1 : correct);
        }
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(TestActivity activity, int question, int answer) {
        // answer is 1-based, like getCorrectAnswer, so 1 picks the first button.
        int[] buttons = {R.id.first_answer_radio_button, R.id.second_answer_radio_button, R.id.third_answer_radio_button};
        ((RadioButton) row(activity, question).findViewById(buttons[answer - 1])).performClick();
    }

    /** A question's row, scrolled to so that the list lays it out. */
    private static View row(TestActivity activity, int question) {
        RecyclerView list = activity.findViewById(R.id.test_recycler);
        // A row off screen has no view holder, so scrolling and idling first keeps
        // findViewHolderForAdapterPosition from returning null.
        list.scrollToPosition(question);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(question).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Set<String> bankTexts() throws Exception {
        JSONArray bank = new JSONArray(Files.readString(BackendServer.DEFAULT_BANK));
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < bank.length(); i++) {
            texts.add(bank.getJSONObject(i).getString("question"));
        }
        return texts;
    }
}
