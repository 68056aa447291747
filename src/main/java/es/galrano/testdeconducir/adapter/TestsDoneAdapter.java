/*
 * Lists stored test results as rows in a RecyclerView, each showing hits, fails and whether the
 * test was passed. The framework callbacks pass through to createHolder, which inflates the row,
 * and to bindResult, which formats the three texts from a TestResult using string resources.
 */
package es.galrano.testdeconducir.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.galrano.driverly.R;
import es.galrano.testdeconducir.data.TestResult;

import java.util.List;

public class TestsDoneAdapter extends RecyclerView.Adapter<TestsDoneAdapter.TestsDoneViewHolder> {
    private List<TestResult> results;

    public TestsDoneAdapter(List<TestResult> items) {
        this.results = items;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public TestsDoneViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(TestsDoneViewHolder doneViewHolder, int i) {
        bindResult(doneViewHolder, i);
    }

    /**
     * A passed result puts an empty string into the suitable text and a failed one the "no"
     * resource, so a single format string reads both ways. Example: 5 fails gives 25 hits, 5 fails
     * and the negated suitable text.
     */
    public void bindResult(final TestsDoneViewHolder holder, int position) {
        TestResult item = results.get(position);
        String hits = String.format(holder.context.getString(R.string.hits), item.getHits());
        String fails = String.format(holder.context.getString(R.string.fails), item.getFails());
        String suitable = item.isSuitable() ? "" : holder.context.getString(R.string.no);

        holder.hitsText.setText(hits);
        holder.failsText.setText(fails);
        holder.suitableText.setText(String.format(holder.context.getString(R.string.suitable), suitable));
    }

    public TestsDoneViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tests_done_row, parent, false);
        return new TestsDoneViewHolder(view);
    }

    /**
     * Keeps the three text views of tests_done_row and the context needed to read string
     * resources.
     */
    class TestsDoneViewHolder extends RecyclerView.ViewHolder {
        TextView hitsText, failsText, suitableText;
        Context context;

        TestsDoneViewHolder(View view) {
            super(view);
            this.hitsText = view.findViewById(R.id.hits_row_rv);
            this.failsText = view.findViewById(R.id.fails_row_rv);
            this.suitableText = view.findViewById(R.id.suitable_row_rv);
            this.context = view.getContext();
        }
    }
}
