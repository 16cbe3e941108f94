/*
 * Connects the two bound fields of ProgressImageView to views found by id under a source view, and
 * clears them again in unbind. The one-argument constructor searches the target itself.
 */
package com.altavio.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;

public class ProgressImageView_ViewBinding  implements Unbinder {
    private ProgressImageView target;

    public ProgressImageView_ViewBinding(ProgressImageView target) {
        this(target, target);
    }

    public ProgressImageView_ViewBinding(ProgressImageView target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or the view has another type.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.progress_iv_image, "field 'imageView'", SquareImageView.class);
        target.progressImage = Utils.findRequiredViewAsType(source, R.id.progress_tv_progress, "field 'progressImage'", ImageView.class);
    }

    public void unbind() {
        ProgressImageView target = this.target;
        // The first unbind clears target, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
        target.progressImage = null;
    }
}
