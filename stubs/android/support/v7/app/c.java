/*
 * Stand-in for the support library's compat activity, under the obfuscated name the app calls.
 * Built on the framework Activity: the given Toolbar becomes the framework action bar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.view.MenuItem;
import android.widget.Toolbar;

public class c extends Activity {

    /** Makes the toolbar this activity's action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar, or null when there is none. */
    public a e() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a(actionBar);
    }

    /** Called when the up arrow is pressed; false leaves it to the framework's navigate-up. */
    public boolean f() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return f();
        }
        return super.onOptionsItemSelected(item);
    }
}
