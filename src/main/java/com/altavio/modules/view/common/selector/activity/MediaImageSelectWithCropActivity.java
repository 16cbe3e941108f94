package com.altavio.modules.view.common.selector.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altavio.base.BaseActivity;
import com.altavio.modules.view.common.selector.fragment.BaseMediaFragment;
import com.altavio.modules.view.common.selector.fragment.ImageFragment;
import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Picks one local picture and crops it to the given aspect ratio. The cropped file's path goes back
 * under "result_file_path".
 */
public class MediaImageSelectWithCropActivity extends BaseActivity {

    public static Intent createIntent(Context context, int cropWidth, int cropHeight) {
        Intent intent = new Intent(context, MediaImageSelectWithCropActivity.class);
        intent.putExtra("crop_width", cropWidth);
        intent.putExtra("crop_height", cropHeight);
        return intent;
    }

    @Override
    public int getLayout() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseMediaFragment fragment = BaseMediaFragment.getInstance(null, new ImageFragment(), false)
                .setWithCrop(true, getIntent().getIntExtra("crop_width", 1), getIntent().getIntExtra("crop_height", 1));
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE || resultCode != RESULT_OK) {
            return;
        }
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (result == null || result.getUri() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result_file_path", result.getUri().getPath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
