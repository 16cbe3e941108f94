/*
 * Loading controller typed to EmptyLayout and MaterialDialog that can also hand back its owning
 * BaseActivity.
 */
package com.altavio.base;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadaren.emptylayout.EmptyLayout;
import com.altavio.views.ILoadingController;

public interface IBaseView extends ILoadingController<EmptyLayout, MaterialDialog>  {
    BaseActivity getBaseActivity();
}
