/*
 * Stand-in for the design library's Snackbar, under the obfuscated names the app calls: the
 * message is shown to the user as a toast.
 */
package android.support.design.widget;

import android.view.View;
import android.widget.Toast;

public class Snackbar {
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    private final Toast toast;

    private Snackbar(Toast toast) {
        this.toast = toast;
    }

    /** Makes a message for the window that holds the view. */
    public static Snackbar a(View view, CharSequence text, int duration) {
        return new Snackbar(Toast.makeText(view.getContext(), text, duration));
    }

    /**
     * Sets the action. A toast has no button; the app's only action has no listener, for which a
     * Snackbar shows no button either.
     */
    public Snackbar a(String text, View.OnClickListener listener) {
        return this;
    }

    /** Shows the message. */
    public void a() {
        toast.show();
    }
}
