/*
 * Opens a screen that passes a child id and a school id to the component named by componentName.
 * startActivity carries them as the intent extras child_id and school_id. componentProps reads
 * them back, using 0 when an extra is missing, and puts them into the props bundle as childId and
 * schoolId.
 */
package com.altavio.modules.view.parent.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altavio.base.BaseReactActivity;

public class CampusAbsenceActivity extends BaseReactActivity {

    public static void startActivity(Context context, int child_id, int school_id) {
        Intent intent = new Intent(context, CampusAbsenceActivity.class);
        intent.putExtra("child_id", child_id);
        intent.putExtra("school_id", school_id);
        context.startActivity(intent);
    }

    @Override
    public String componentName() {
        return "CreateAbsenceApp";
    }

    @Override
    public void componentProps(Bundle bundle) {
        int childId = getIntent().getIntExtra("child_id", 0);
        int schoolId = getIntent().getIntExtra("school_id", 0);

        bundle.putInt("childId", childId);
        bundle.putInt("schoolId", schoolId);
    }


}
