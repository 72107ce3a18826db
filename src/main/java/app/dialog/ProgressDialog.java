/*
 * A loading dialog that builds its content, a rotating image, in onCreate when first shown. The
 * layout, view and animation are resolved by name through ResourceUtil. The one-argument
 * constructor applies the same named style as ConfirmDialog; the two-argument one takes any theme.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.ui.ResourceUtil;

public class ProgressDialog extends Dialog {

    private Context context;

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public ProgressDialog(Context context) {
        super(context, ResourceUtil.getResourceId(context, "R.style.X_AlertDialog_Exit"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored context, not getContext(), is used for every resource lookup here.
        setContentView(ResourceUtil.getResourceId(context, "R.layout.x_progress_dialog"));
        ImageView imageView = findViewById(ResourceUtil.getResourceId(context, "R.id.x_loadingimage"));
        Animation operatingAnim = AnimationUtils.loadAnimation(context, ResourceUtil.getResourceId(context, "R.anim.x_loading_rotate_anim"));
        imageView.startAnimation(operatingAnim);
    }
}
