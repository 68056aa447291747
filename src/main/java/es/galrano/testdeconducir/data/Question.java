/*
 * Holds one multiple-choice question: its text, two or three answer texts, the number of the
 * correct answer and the number the user picked. Answers are numbered 1 to 3 and -1 means nothing
 * picked yet; a third answer equal to the text "null" marks a question with only two answers.
 */
package es.galrano.testdeconducir.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Question {
    private String text, firstAnswer, secondAnswer, thirdAnswer;
    private int correctAnswer, selectedAnswer;

    /**
     * Defaults: no third answer, answer 1 correct, nothing picked.
     */
    public Question(){
        this.text = "";
        this.firstAnswer = "";
        this.secondAnswer = "";
        this.thirdAnswer = "null";
        this.correctAnswer = 1;
        this.selectedAnswer = -1;
    }

    public Question(String text, String firstAnswer, String secondAnswer,
                    String thirdAnswer, int correctAnswer) {
        this.text = text;
        this.firstAnswer = firstAnswer;
        this.secondAnswer = secondAnswer;
        this.thirdAnswer = thirdAnswer;
        this.correctAnswer = correctAnswer;
        this.selectedAnswer = -1;
    }

    /**
     * Reads keys question, first_answer, second_answer, third_answer and answer. On a missing key
     * or wrong type the error is logged and the fields read so far are kept, the rest left at
     * their defaults, so a partly filled question is returned rather than null.
     */
    public static Question fromJson(JSONObject jsonObject) {
        Question question = new Question();
        try {
            question.text = jsonObject.getString("question");
            question.firstAnswer = jsonObject.getString("first_answer");
            question.secondAnswer = jsonObject.getString("second_answer");
            question.thirdAnswer = jsonObject.getString("third_answer");
            question.correctAnswer = jsonObject.getInt("answer");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("jsonError", "" + e.getMessage());
        }

        return question;
    }

    /**
     * No range check; any value is stored as given.
     */
    public void setSelectedAnswer(int answer) {
        this.selectedAnswer = answer;
    }

    public boolean isAnswered() {
        return selectedAnswer != -1;
    }

    public boolean hasThirdAnswer() {
        return !thirdAnswer.equals("null");
    }

    public String getText() {
        return text;
    }

    public String getFirstAnswer() {
        return firstAnswer;
    }

    public String getSecondAnswer() {
        return secondAnswer;
    }

    public String getThirdAnswer() {
        return thirdAnswer;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }

    public int getSelectedAnswer() {
        return selectedAnswer;
    }
}
