/*
 * Records one test's fail count; hits are derived from a fixed 30 questions, and a test passes
 * with at most 3 fails.
 */
package es.galrano.testdeconducir.data;

public class TestResult {
    private int fails = 0;

    public TestResult() {

    }

    public TestResult(int fails) {
        this.fails = fails;
    }

    public int getFails() {
        return fails;
    }

    public void setFails(int fails) {
        this.fails = fails;
    }

    public int getHits() {
        return 30 - fails;
    }

    public boolean isSuitable() {
        return this.fails <= 3;
    }
}
