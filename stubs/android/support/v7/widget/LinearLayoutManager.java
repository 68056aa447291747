/*
 * Stand-in for the support library's LinearLayoutManager. The stand-in RecyclerView always lays
 * its rows out one under another, which is what this manager asks for.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
