/*
 * Runs one multiple-choice test screen: on creation it downloads a JSON question bank, picks up to
 * 30 random questions, optionally translates them, and lists them for the user to answer. Three
 * AsyncTasks run in a fixed chain, each starting the next from its onPostExecute on the main
 * thread: DownloadTestTask, SetupTestTask, then TranslateTestTask, which fills the static
 * questions list that QuestionAdapter was built on. A failure in the download or translate stage
 * cancels it, and onCancelled shows a toast and closes the activity. The floating button grades
 * the answers, stores the TestResult in ResultsDatabase and shows the score row and share action,
 * while leaving the screen asks for confirmation first.
 */
package es.galrano.testdeconducir;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import es.galrano.driverly.R;
import es.galrano.testdeconducir.adapter.QuestionAdapter;
import es.galrano.testdeconducir.data.Question;
import es.galrano.testdeconducir.data.ResultsDatabase;
import es.galrano.testdeconducir.data.TestResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    FloatingActionButton fab;
    QuestionAdapter questionAdapter;
    a.a.a.a.b adapter;
    ProgressDialog progressDialog;
    /**
     * The list passed to QuestionAdapter in onCreate; the translate task refills it with clear and
     * addAll instead of assigning a new list.
     */
    public static List<Question> questions;
    /**
     * Only its fails count is set here, by the floating button; the share menu reads hits, fails
     * and suitability from it afterwards.
     */
    TestResult score = new TestResult();
    MenuItem shareItem;
    ResultsDatabase resultsDatabase;
    AlertDialog.Builder dialogBuilder;
    /**
     * Set once the test has been graded; selects which exit message onBackPressed shows.
     */
    boolean finished = false;

    /**
     * Second stage: random selection on a background thread, then hand-off to translation.
     */
    private class SetupTestTask extends AsyncTask<JSONArray, Float, List<Question>> {
        /**
         * Upper bound on how many questions a test gets; fewer are picked if the bank is smaller.
         */
        private final int questionCount = 30;

        /**
         * Parses every JSON object into a Question, then draws questionCount of them without
         * repetition by removing each pick from the pool. If the bank has fewer than 30,
         * nextInt(0) throws once the pool is empty and the loop stops, so 12 entries yield all 12
         * questions in random order. A malformed entry aborts parsing before any draw, and the
         * result is then empty.
         */
        protected List<Question> pickRandomQuestions(JSONArray... jsonArrays) {
            JSONArray jsonQuestionsArray = jsonArrays[0];
            List<Question> givenQuestions = new ArrayList<>();
            List<Question> chosenQuestions = new ArrayList<>();
            try {
                for (int i = 0; i < jsonQuestionsArray.length(); i++) {
                    givenQuestions.add(Question.fromJson(jsonQuestionsArray.getJSONObject(i)));
                }
                for (int i = 0; i < questionCount; i++) {
                    try {
                        int randomPointer = (new Random()).nextInt(givenQuestions.size());
                        chosenQuestions.add(givenQuestions.get(randomPointer));
                        // Removing the pick keeps it from being drawn twice and shrinks the range
                        // of the next nextInt.
                        givenQuestions.remove(randomPointer);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return chosenQuestions;
        }

        /**
         * Hands the chosen list to the translation stage; called from onPostExecute, so the next
         * task is started from the main thread.
         */
        protected void startTranslation(List<Question> questionsSet) {
            super.onPostExecute(questionsSet);
            new TranslateTestTask().execute(questionsSet);
        }

        @Override
        protected List<Question> doInBackground(JSONArray... params) {
            return pickRandomQuestions(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Runs instead of onPostExecute if the task is cancelled; the activity is closed
            // because no test can be shown.
            Log.e("SetTestCancelled","Set Test Cancelled");
            progressDialog.hide();
            Toast.makeText(TestActivity.this, "Error setting your Test", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        protected void onPostExecute(List<Question> questions) {
            startTranslation(questions);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getText(R.string.setting_test));
            progressDialog.show();
        }
    }

    /**
     * First stage: fetches the question bank as JSON while the spinner dialog shows.
     */
    private class DownloadTestTask extends AsyncTask<String, Void, JSONArray> {

        /**
         * Reads the whole response body line by line, joining the lines without separators, and
         * parses it as one JSON array. On a network or parse error the task cancels itself, so
         * onCancelled runs instead of onPostExecute and the returned empty array is never passed
         * on.
         */
        protected JSONArray fetchQuestions(String... strings) {
            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            StringBuilder stringBuilder;
            JSONArray jQuestions = new JSONArray();

            try {
                URL url = new URL("http://questions.example/");
                URLConnection connection = url.openConnection();

                inputStream = connection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                stringBuilder = new StringBuilder(2048);

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                jQuestions = new JSONArray(stringBuilder.toString());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("IOError",""+e.getMessage());
                this.cancel(true);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("jsonError",""+e.getMessage());
                this.cancel(true);
            } finally {
                // Closed here so that a read failing partway does not leave the stream open.
                try {
                    if (bufferedReader != null) bufferedReader.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return jQuestions;
        }

        /**
         * Starts the random selection on the downloaded array.
         */
        protected void onQuestionsLoaded(JSONArray jaQuestions) {
            super.onPostExecute(jaQuestions);
            new SetupTestTask().execute(jaQuestions);
            progressDialog.hide();
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            return fetchQuestions(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e("DownloadCancelled","Download Cancelled");
            progressDialog.hide();
            Toast.makeText(TestActivity.this, "Error getting the questions from Internet", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        protected void onPostExecute(JSONArray questions) {
            onQuestionsLoaded(questions);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getText(R.string.getting_test));
            progressDialog.show();
        }
    }

    /**
     * Third stage: optional translation under a horizontal progress bar, ending in the shared
     * questions list.
     */
    private class TranslateTestTask extends AsyncTask<List<Question>, Float, List<Question>>{

        /**
         * Turns each key/value pair into URL-encoded key=value joined by &, so {sl: es, tl: en}
         * becomes sl=es&tl=en; pair order follows the JSONObject key iterator.
         */
        public String buildQueryString(JSONObject jData) throws UnsupportedEncodingException, JSONException {
            StringBuilder sbParams = new StringBuilder();
            Iterator<String> iterator = jData.keys();
            boolean first = true;
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = jData.get(key);
                if (first)
                    first = false;
                else
                    sbParams.append("&");
                sbParams.append(URLEncoder.encode(key, "UTF-8"));
                sbParams.append("=");
                sbParams.append(URLEncoder.encode(value.toString(), "UTF-8"));
            }
            return sbParams.toString();
        }

        /**
         * Translates from Spanish to the device language, one POST request per question. If the
         * device language is already es, the input list is returned unchanged. Each request sends
         * the question and its three answers joined by " / " and splits the result field of the
         * reply on the same separator, keeping the original correct-answer index. A question whose
         * request throws, including a reply that splits into fewer than four parts, is kept
         * untranslated; a non-200 response instead ends the loop and returns the whole
         * untranslated input.
         */
        protected List<Question> translateQuestions(List<Question>... params){
            List<Question> translatedQuestions = new ArrayList<>();
            String targetLanguageTag = Locale.getDefault().getLanguage();

            if(targetLanguageTag.equals("es")){
                publishProgress(100f);
                translatedQuestions=params[0];
            }else {
                // At most 30 questions, the same count SetupTestTask picks.
                for (int i = 0; i < Math.min(30, params[0].size()); i++) {
                    Question selectedQuestion = params[0].get(i);
                    HttpURLConnection conn = null;
                    try {
                        JSONObject jData = new JSONObject();
                        jData.put("sl", "es");
                        jData.put("tl", targetLanguageTag);
                        jData.put("p", "1");
                        // The separator must come back intact in the translation, since the reply
                        // is split on it into exactly these four fields.
                        jData.put("q", selectedQuestion.getText()+" / "
                                +selectedQuestion.getFirstAnswer()+" / "
                                +selectedQuestion.getSecondAnswer()+" / "
                                +selectedQuestion.getThirdAnswer());
                        URL url=new URL("http://translate.example/gtr.php");
                        conn = (HttpURLConnection) url.openConnection();
                        // 15-second limits bound the time spent on each of the up to 30 requests.
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        writer.write(buildQueryString(jData));
                        writer.flush();
                        writer.close();
                        os.close();
                        if(conn.getResponseCode()==200){
                            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            StringBuffer buffer = new StringBuffer("");
                            // Only the first line of the reply is read, and the JSON result is
                            // parsed from that single line.
                            String line = reader.readLine();
                            if(line!=null)
                                buffer.append(line);
                            reader.close();
                            JSONObject jResult = new JSONObject(buffer.toString());
                            String[] stringResult=jResult.getString("result").split(" / ");
                            translatedQuestions.add(new Question(stringResult[0],stringResult[1],
                                    stringResult[2],stringResult[3],selectedQuestion.getCorrectAnswer()));
                            // Integer arithmetic: i = 15 gives 50 and the last index, 29, gives
                            // 96; the dialog is dismissed once the list is done.
                            publishProgress((float) (i*100/30));
                        }
                        else
                        {
                            publishProgress(100f);
                            // Questions already translated in earlier iterations are dropped in
                            // favour of the full original list.
                            return params[0];
                        }
                    } catch (Exception e) {
                        Log.e("Unstranslatable", "can't translate");
                        translatedQuestions.add(selectedQuestion);
                    } finally {
                        // Releases the connection and its streams on every path, the early
                        // return included.
                        if (conn != null) conn.disconnect();
                    }
                }
            }
            return translatedQuestions;
        }
        /**
         * Fills the shared list emptied in onPreExecute, calls notifyDataSetChanged on the
         * recycler's adapter, then removes the progress bar.
         */
        protected void onTranslationDone(List<Question> translatedQuestions) {
            super.onPostExecute(translatedQuestions);
            questions.addAll(translatedQuestions);
            adapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }

        protected void updateProgress(Float... params) {
            // Progress arrives as a 0..100 float and is rounded for the bar, whose max is set to
            // 100 in onPreExecute.
            progressDialog.setProgress(Math.round(params[0]));
            super.onProgressUpdate(params);
        }

        @Override
        protected List<Question> doInBackground(List<Question>... params) {
            return translateQuestions(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e("TransTestCancelled","Translate Test Cancelled");
            progressDialog.dismiss();
            Toast.makeText(TestActivity.this, "Error translating your Test", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        protected void onPostExecute(List<Question> result) {
            onTranslationDone(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the spinner dialog made in onCreate with a determinate 0..100 bar; the old
            // instance, only hidden so far, is dismissed first so that its window does not leak.
            progressDialog.dismiss();
            progressDialog = new ProgressDialog(TestActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMessage(getText(R.string.translating_test));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();
            // Emptied here so the addAll in onTranslationDone leaves exactly the new set in the
            // list.
            questions.clear();
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            updateProgress(values);
        }
    }

    /**
     * Grades the test only when every question has an answer: stores the failure count, saves the
     * result, switches the question adapter to mode 2 and shows the score row and the share item.
     * Otherwise it warns with a snackbar and switches to mode 1.
     */
    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(allAnswered()){
                score.setFails(countFailed());
                // Saved before the results are shown, so countAll in the share text already
                // includes this test.
                resultsDatabase.insert(score);
                finished=true;
                questionAdapter.setMode(2);
                adapter.notifyDataSetChanged();
                View includedRow = findViewById(R.id.include_test_done_row);
                includedRow.setVisibility(View.VISIBLE);
                TextView hits = includedRow.findViewById(R.id.hits_row_rv);
                TextView fails = includedRow.findViewById(R.id.fails_row_rv);
                TextView suitable = includedRow.findViewById(R.id.suitable_row_rv);
                hits.setText(String.format(getString(R.string.hits),score.getHits()));
                fails.setText(String.format(getString(R.string.fails), score.getFails()));
                // A suitable result passes an empty string into the template and an unsuitable one
                // passes the "no" text, so one format string yields both messages.
                if(score.isSuitable()){suitable.setText(String.format(getString(R.string.suitable),""));}
                else{suitable.setText(String.format(getString(R.string.suitable),getString(R.string.no)));}
                // shareItem comes from onCreateOptionsMenu, which has to have run before the
                // button is pressed.
                shareItem.setVisible(true);
                if(getSupportActionBar() != null){
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                }
                fab.hide();
            }
            else
            {
                Snackbar.make(view, getText(R.string.error_empty_questions), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                questionAdapter.setMode(1);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Returns true for an empty list, because the loop then finds no unanswered question.
     */
    private boolean allAnswered() {
        for (Question question:questions){
            if(!question.isAnswered()){
                return false;
            }
        }
        return true;
    }

    /**
     * Counts questions whose selected answer differs from the correct one; the grading path calls
     * allAnswered first, so every question has a selection.
     */
    private int countFailed(){
        int count = 0;
        for(Question question:questions){
            if(question.getSelectedAnswer() != question.getCorrectAnswer()){count++;}
        }
        return count;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the same exit confirmation as the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The shared builder gets its message on each call, so a dialog built after grading shows
        // the finished-test text.
        if(finished){dialogBuilder.setMessage(R.string.exit_test_done);}
        else{dialogBuilder.setMessage(R.string.exit_test_undone);}
        dialogBuilder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        setSupportActionBar(findViewById(R.id.toolbar));
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(fabClickListener);
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        // Created before the adapter and the download task so every stage works on this one list.
        questions = new ArrayList<>();
        recyclerView = findViewById(R.id.test_recycler);
        questionAdapter = new QuestionAdapter(questions);
        adapter = new a.a.a.a.b(questionAdapter);
        adapter.a(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Starts the Download, Setup, Translate chain; AsyncTask runs onPreExecute right away on
        // this thread, so the spinner created above appears immediately.
        new DownloadTestTask().execute();
        resultsDatabase = new ResultsDatabase(this);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getText(R.string.exit_test_title)).setIcon(R.drawable.ic_warning_black_48dp).setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        if(getSupportActionBar() != null){
        // The test number is the count of stored results plus one, so with 4 saved tests this one
        // is titled 5.
        getSupportActionBar().setTitle(String.format(String.valueOf(getText(R.string.test_activity_title)),(resultsDatabase.countAll()+1)));}
        // Locks the screen to its current orientation family, reverse included, so a
        // portrait/landscape switch does not recreate the activity and run onCreate, with its
        // download, again.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_test, menu);
        shareItem = menu.findItem(R.id.action_share);
        return true;
    }

    @Override
    protected void onDestroy() {
        dialogBuilder.create().dismiss();
        // Dismissed so a progress dialog still showing when the activity ends does not leak its
        // window.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The share template receives hits, fails, the number of stored tests and the "not" text
        // when the result is unsuitable.
        if (id == R.id.action_share) {
            String notString = "";
            if(!score.isSuitable()){notString = (String) getText(R.string.not);}
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT,
                    String.format(String.valueOf(getText(R.string.share_text)),
                            score.getHits(),
                            score.getFails(),
                            resultsDatabase.countAll(),
                            notString));
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_to)));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
