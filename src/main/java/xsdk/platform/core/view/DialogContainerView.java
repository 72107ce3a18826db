/*
 * A LinearLayout with no added behaviour; its two constructors let it be built in code or inflated
 * from a layout with attributes.
 */
package xsdk.platform.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The box of a login dialog; LoginActivity hides the keyboard on touches outside it.
 */
public class DialogContainerView extends LinearLayout {

    public DialogContainerView(Context context) {
        super(context);
    }

    public DialogContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
