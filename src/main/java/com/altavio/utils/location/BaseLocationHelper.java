/*
 * Holds the context and listener that location helpers share, and gates every startLocation behind
 * the fine-location permission: PermissionHelper is asked first, and only when it is granted does
 * the subclass's requestLocation run with the same interval.
 */
package com.altavio.utils.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.altavio.R;
import com.altavio.utils.PermissionHelper;
import com.nispok.snackbar.Snackbar;

public abstract class BaseLocationHelper implements ILocationHelper{

    /**
     * This may stay null; GaodeLocationHelper checks it before reporting a result.
     */
    private ILocationListener mLocationListener;

    private Context mContext;

    public BaseLocationHelper(Context context){
        this.mContext = context;
    }

    public ILocationListener getLocationListener() {
        return mLocationListener;
    }

    public void setLocationListener(ILocationListener listener) {
        this.mLocationListener = listener;
    }

    public Context getContext() {
        return mContext;
    }

    public void startLocation(final int interval) {

        PermissionHelper.INSTANCE.requestPermission(getContext(), new PermissionHelper.OnPermissionRequest() {

            @Override
            public void allowed() {
                requestLocation(interval);
            }

            @Override
            public void refused() {
                // A refusal shows a Snackbar hint only when the context is an Activity, because
                // show takes an Activity; otherwise the refusal passes silently.
                if(getContext() instanceof Activity)
                    Snackbar.with(getContext()).
                            text(R.string.hint_allow_positioning).show((Activity)getContext());
            }

        }, Manifest.permission.ACCESS_FINE_LOCATION);

    }
}
