/*
 * Lets a parent pick which children a story note is for, then passes the note and its files to a
 * background upload queue and closes. onCreateView reads the note, the file paths and the
 * original-quality flag from the launching intent, and shows a fragment preselected with the
 * note's users. Tapping the menu action with at least one child selected asks for storage
 * permissions. It then turns the files into a pair of path lists through UploadScheduleService on
 * an io thread. Back on the main thread, it posts the note as JSON, the paths and the chosen users
 * in an EventBus event, and finishes.
 */
package com.altavio.modules.view.parent.user;

import android.Manifest;
import androidx.fragment.app.FragmentTransaction;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.network.param.NoteSubmit;
import com.altavio.modules.view.common.slientupload.AddScheduleParam;
import com.altavio.modules.view.common.slientupload.AddScheduleParamExtra;
import com.altavio.modules.view.common.slientupload.UploadScheduleService;
import com.altavio.modules.view.parent.user.fragment.ChildrenChooseFragment;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.PermissionHelper;
import com.altavio.utils.UmengUtils;
import com.nispok.snackbar.Snackbar;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChildrenChooseActivity extends BaseHeadActivity {
    private ChildrenChooseFragment mChildrenChooseFragment;
    private NoteSubmit mNoteSubmit;

    /**
     * Holds the first path list from the latest export; onNext replaces the reference instead of
     * filling this initial list.
     */
    private List<String> mBakUploadFile = new ArrayList<>();
    private List<String> mFiles;
    private boolean mIsOriginal;

    @Override
    public int getHeadTitle() {
        return R.string.choose_children;
    }

    @Override
    public int getLayout() {
        return R.layout.child_choose_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {
        mNoteSubmit = (NoteSubmit) getIntent().getSerializableExtra("note_submit");
        mFiles = (List<String>) getIntent().getSerializableExtra("files");
        mIsOriginal = getIntent().getBooleanExtra("is_original",false);
        mChildrenChooseFragment = ChildrenChooseFragment.getInstance((ArrayList<Integer>) mNoteSubmit.users);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.child_fl_main, mChildrenChooseFragment);
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected does not check which item was tapped, so any selected item runs
        // the finish flow.
        menu.add(R.string.hint_finish).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the permission dialog, so the upload
        // service is started repeatedly.
        LetuUtils.startUploadScheduleService(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean shouldReturn = false;
        // A rapid repeat tap is consumed without uploading, so the export does not start twice.
        if (LetuUtils.isFastClick()) {
            // Do Nothing
            shouldReturn = true;
        } else if (mChildrenChooseFragment.getSelectedUsers().size() == 0) {
            showToast(getString(R.string.hint_please_choose_child));
            shouldReturn = super.onOptionsItemSelected(item);
        } else {
            UmengUtils.umengPoint(this, "parent_children_choose_done");

            // The upload is asynchronous: the activity closes later, in onNext, and only when the
            // export fully succeeds.
            uploadStory();
            shouldReturn = super.onOptionsItemSelected(item);
        }
        return shouldReturn;
    }

    private void uploadStory() {
        RxPermissions permissions = new RxPermissions(this);
        // RxPermissions emits a single Boolean, which is true only if both permissions are
        // granted.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .flatMap(new Function<Boolean, ObservableSource<Pair<List<String>, List<String>>>>() {
                    @Override
                    public ObservableSource<Pair<List<String>, List<String>>> apply(Boolean aBoolean) throws Exception {
                        // A refusal is turned into an error so that onError shows the permission
                        // snackbar instead of the export-failure toast.
                        if (!aBoolean) {
                            throw new PermissionHelper.PermissionRefusedException();
                        }
                        // Every onNext and onError path dismisses this dialog, whether the result
                        // is success, a partial export or an error.
                        showLoadingDialog(getString(R.string.hint_upload_file_exporting));

                        UmengUtils.umengPoint(ChildrenChooseActivity.this, "parChildrenChooseConfirm");

                        // The export runs on the io scheduler and results are observed on the main
                        // thread, so the dialog, toast and finish calls below run on the UI
                        // thread.
                        return UploadScheduleService.THIS.bakUploadFilePathsObservable(ChildrenChooseActivity.this, mFiles)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .subscribe(new Observer<Pair<List<String>, List<String>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Pair<List<String>, List<String>> filePair) {
                        mNoteSubmit.latitude = 0d;
                        mNoteSubmit.longitude = 0d;

                        // 格式化时间
                        mNoteSubmit.happened_at = DateTimeUtils.formatYyyyMMddHHmmToUTC(mNoteSubmit.happened_at);

                        // 赋值给暂存文件列表
                        mBakUploadFile.clear();
                        mBakUploadFile = filePair.first;

                        // Success needs one exported path per input file. For example, 3 files in
                        // and 3 paths out posts the event, but 2 paths out of 3 shows the failure
                        // toast and keeps the screen open.
                        if (mBakUploadFile.size() == mFiles.size()) {
                            // 把参数放到事件总线发出去
                            AddScheduleParam param = new AddScheduleParam();
                            // 定义业务类型
                            param.buinessType = "story";
                            // 添加上传文件
                            param.files = mBakUploadFile;
                            param.isOriginal = mIsOriginal;

                            // 添加附加数据
                            AddScheduleParamExtra addScheduleExtra = new AddScheduleParamExtra();
                            addScheduleExtra.data = GsonHelper.THIS.getGson().toJson(mNoteSubmit);
                            addScheduleExtra.files = mBakUploadFile;
                            addScheduleExtra.tags = mNoteSubmit.choosedTags;
                            // The selection is read when the export finishes, not when the button
                            // was tapped.
                            addScheduleExtra.userIds = mChildrenChooseFragment.getSelectedUsers();
                            // The second list of the pair travels with the upload as sourceFiles,
                            // next to the exported paths.
                            addScheduleExtra.sourceFiles = filePair.second;

                            param.extra = addScheduleExtra;

                            // 发布事件
                            EventMessage<AddScheduleParam> eventAddSchedule = new EventMessage<>("upload.schedule.add", param);
                            // Only subscribers that handle the "upload.schedule.add" action act on
                            // this; nothing here waits for the upload itself.
                            EventBus.getDefault().post(eventAddSchedule);

                            dismissDialog();
                            finish();
                        } else {
                            // 文件导出失败
                            dismissDialog();
                            showToast(getString(R.string.hint_upload_file_export_fail));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();

                        // Only a permission refusal gets the snackbar; any other failure,
                        // including one from the export, shows the generic export-failure toast.
                        if (e instanceof PermissionHelper.PermissionRefusedException) {
                            Snackbar.with(ChildrenChooseActivity.this).text(R.string.hint_allow_relate_permission).show(ChildrenChooseActivity.this);
                        } else {
                            showToast(getString(R.string.hint_upload_file_export_fail));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The analytics helper is released before the base class tears the activity down.
        UmengUtils.release();
        super.onDestroy();
    }
}
