package es.galrano.testdeconducir;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import es.galrano.driverly.R;
import es.galrano.testdeconducir.adapter.TestsDoneAdapter;
import es.galrano.testdeconducir.data.ResultsDatabase;

/**
 * Launcher: lists the saved results, newest first, and its fab starts a new test.
 */
public class MainActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ResultsDatabase resultsDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // The helper is made before the first onResume, which always follows onCreate and reads
        // every saved result through it.
        resultsDatabase = new ResultsDatabase(this);
        recyclerView = findViewById(R.id.tests_done_recycler);
        // Set once here; onResume only swaps the adapter, so the list keeps this layout manager
        // each time the screen comes back.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, TestActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again each time the screen comes back, so a test just finished shows at the top.
        recyclerView.setAdapter(new TestsDoneAdapter(resultsDatabase.getAll()));
    }
}
