/*
 * Stand-in for the design library's FloatingActionButton: a plain image button, under the
 * obfuscated name the app calls to hide it.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hides the button. */
    public void a() {
        setVisibility(GONE);
    }
}
