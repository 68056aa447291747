/*
 * Shows each Question of a list as a card row in a RecyclerView, letting the user pick one of two
 * or three answers and storing the pick in that Question. A mode value set by the caller decides
 * how each row is bound: 0 only shows and records choices, 1 flags questions left unanswered, and
 * 2 locks the choices and colours the card and answers by whether the pick matches the correct
 * one. The framework callbacks hand off to bindQuestion and createHolder, and the holder caches
 * its views and context for them.
 */
package es.galrano.testdeconducir.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import es.galrano.driverly.R;
import es.galrano.testdeconducir.data.Question;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
    /**
     * Held as the reference passed in, so picks written by the rows land in the caller's Question
     * objects.
     */
    private List<Question> questions;
    /**
     * 0 to test mode
     * 1 to check mode
     * 2 to results mode
     */
    private int mode = 0;

    public QuestionAdapter(List<Question> items) {
        this.questions = items;
    }

    @Override
    public int getItemCount() {
       return questions.size();
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder questionViewHolder, int i) {
        bindQuestion(questionViewHolder, i);
    }

    /**
     * Fills a row from the question at position and applies the current mode's look. Listeners are
     * attached before the saved answer is re-checked, so that re-check also runs the listener,
     * which writes the same answer back.
     */
    public void bindQuestion(final QuestionViewHolder holder, final int position) {
        final Question question = questions.get(position);

        // Rows are never reused because binding sets colours, typefaces and enabled state but
        // never resets them, so a reused holder would carry one question's marks onto another.
        holder.setIsRecyclable(false);
        // One listener serves all three buttons, telling them apart by view id; it records only a
        // button becoming checked, never unchecked.
        final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch(buttonView.getId()) {
                    case R.id.third_answer_radio_button:
                        if (isChecked) {
                            question.setSelectedAnswer(3);
                        }
                        break;
                    case R.id.second_answer_radio_button:
                        if (isChecked) {
                            question.setSelectedAnswer(2);
                        }
                        break;
                    case R.id.first_answer_radio_button:
                        if (isChecked) {
                            question.setSelectedAnswer(1);
                        }
                        break;
                }

                // In check mode, picking an answer clears that card's warning at once, without a
                // rebind.
                if (mode == 1) {
                    holder.helpText.setVisibility(View.GONE);
                    holder.card.setCardBackgroundColor(holder.context.getResources().getColor(R.color.cardview_light_background));
                }
            }
        };

        // Position is zero-based, so the first row reads as question 1.
        holder.questionNumberText.setText(String.format(holder.context.getString(R.string.question_number), position + 1));
        holder.questionText.setText(question.getText());
        holder.firstRadio.setText(question.getFirstAnswer());
        holder.secondRadio.setText(question.getSecondAnswer());

        // GONE rather than invisible, so a two-answer question takes no space for the third.
        if (question.hasThirdAnswer()) {
            holder.thirdRadio.setVisibility(View.VISIBLE);
            holder.thirdRadio.setText(question.getThirdAnswer());
        } else {
            holder.thirdRadio.setVisibility(View.GONE);
        }

        holder.firstRadio.setOnCheckedChangeListener(listener);
        holder.secondRadio.setOnCheckedChangeListener(listener);
        holder.thirdRadio.setOnCheckedChangeListener(listener);

        // Hidden by default; the mode branches below show it again when needed.
        holder.helpText.setVisibility(View.GONE);

        // Restores the earlier pick; for an unanswered question (-1) nothing is checked and an
        // error is logged.
        checkAnswer(holder, question.getSelectedAnswer());

        // Results mode disables the buttons so the pick can no longer change.
        if (mode == 2) {
            holder.firstRadio.setEnabled(false);
            holder.secondRadio.setEnabled(false);
            holder.thirdRadio.setEnabled(false);

            checkAnswer(holder, question.getSelectedAnswer());

            // Example: picked 2 and correct 3 gives an error card with the second answer red and
            // the third green. With no pick (-1), getRadioButton returns a detached button, so
            // only the correct answer is marked.
            if (question.getSelectedAnswer() != question.getCorrectAnswer()){
                holder.card.setCardBackgroundColor(holder.context.getResources().getColor(R.color.error));
                holder.helpText.setText(R.string.help_text_question_failed);
                holder.helpText.setVisibility(View.VISIBLE);

                // setTextAppearance(int) exists only from API 23; it runs before the colour calls
                // so the style's colour does not replace them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getRadioButton(holder, question.getSelectedAnswer()).setTextAppearance(android.R.style.TextAppearance_DeviceDefault_Medium);
                    getRadioButton(holder, question.getCorrectAnswer()).setTextAppearance(android.R.style.TextAppearance_DeviceDefault_Medium);
                }
                getRadioButton(holder, question.getSelectedAnswer()).setTextColor(holder.context.getResources().getColor(R.color.red));
                getRadioButton(holder, question.getCorrectAnswer()).setTextColor(holder.context.getResources().getColor(R.color.green));

                getRadioButton(holder, question.getSelectedAnswer()).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                getRadioButton(holder, question.getCorrectAnswer()).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            } else {
                holder.card.setCardBackgroundColor(holder.context.getResources().getColor(R.color.correct));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getRadioButton(holder, question.getSelectedAnswer()).setTextAppearance(android.R.style.TextAppearance_DeviceDefault_Medium);
                }
                getRadioButton(holder, question.getSelectedAnswer()).setTextColor(holder.context.getResources().getColor(R.color.green));
                getRadioButton(holder, question.getSelectedAnswer()).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            }
        }

        // Check mode gives unanswered questions a warning card and help text, and answered ones a
        // plain card.
        if (mode == 1) {
            if (!question.isAnswered()) {
                holder.helpText.setText(R.string.help_text_question_empty);
                holder.helpText.setVisibility(View.VISIBLE);
                holder.card.setCardBackgroundColor(holder.context.getResources().getColor(R.color.warning));

                clearAnswers(holder);
            } else {
                holder.helpText.setVisibility(View.GONE);
                holder.card.setCardBackgroundColor(holder.context.getResources().getColor(R.color.cardview_light_background));

                checkAnswer(holder, question.getSelectedAnswer());
            }
        }
    }

    private void clearAnswers(QuestionViewHolder holder) {
        holder.firstRadio.setChecked(false);
        holder.secondRadio.setChecked(false);
        holder.thirdRadio.setChecked(false);
    }

    /**
     * Maps 1 to 3 onto the matching button; any other value checks nothing.
     */
    private void checkAnswer(QuestionViewHolder holder, int num) {
        switch (num) {
            case 1:
                holder.firstRadio.setChecked(true);
                break;
            case 2:
                holder.secondRadio.setChecked(true);
                break;
            case 3:
                holder.thirdRadio.setChecked(true);
                break;
            default:
                Log.e("notSelected", "Item not selected, answer: " + num);
                break;
        }
    }

    /**
     * For a value outside 1 to 3 returns a new button that is in no layout, so styling it changes
     * nothing on screen.
     */
    private RadioButton getRadioButton(QuestionViewHolder holder, int num) {
        switch (num) {
            case 3:
                return holder.thirdRadio;
            case 2:
                return holder.secondRadio;
            case 1:
                return holder.firstRadio;
            default:
                return new RadioButton(holder.context);
        }
    }

    public QuestionViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.test_row, parent, false);
        return new QuestionViewHolder(view);
    }

    /**
     * Only rows bound after this call, and the listeners of rows already bound, see the new mode;
     * cards already shown change only when rebound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Caches the views of one test_row by id so binding need not look them up again, plus the
     * context used for strings and colours.
     */
    class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView questionText, helpText, questionNumberText;
        RadioButton firstRadio, secondRadio, thirdRadio;
        CardView card;
        Context context;

        QuestionViewHolder(View view) {
            super(view);
            this.questionText = view.findViewById(R.id.question_text_view);
            this.helpText = view.findViewById(R.id.help_text_view);
            this.questionNumberText = view.findViewById(R.id.question_number_text_view);
            this.card = view.findViewById(R.id.card_test);
            this.firstRadio = view.findViewById(R.id.first_answer_radio_button);
            this.secondRadio = view.findViewById(R.id.second_answer_radio_button);
            this.thirdRadio = view.findViewById(R.id.third_answer_radio_button);
            this.context = view.getContext();
        }
    }
}
