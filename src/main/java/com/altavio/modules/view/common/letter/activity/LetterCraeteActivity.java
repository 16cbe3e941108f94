/*
 * Screen for writing a letter in a conversation, with a text box and up to four pictures chosen
 * through an embedded MediaItemFragment. The conversation id and a type flag come from the
 * launching Intent, and type 1 opens the picture picker at once. Tapping Send checks that
 * something was entered, uploads the chosen files and then creates the letter with the returned
 * media ids. On the main thread it then closes the screen or reports the error, posting an
 * EventBus message each time it closes.
 */
package com.altavio.modules.view.common.letter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnTextChanged;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallbackWithError;
import com.altavio.modules.network.error.CreateLetterError;
import com.altavio.modules.network.model.LetterModel;
import com.altavio.modules.pojo.letter.Letter;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.service.LetterService;
import com.altavio.modules.view.common.media.fragment.MediaItemFragment;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.RxQiniu;
import com.altavio.utils.SpannableUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.UmengUtils;
import com.thefinestartist.utils.ui.KeyboardUtil;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class LetterCraeteActivity extends BaseHeadActivity {
  static final int SKIP_PICTURE = 1;

  @BindView(R.id.bulletin_et_content) EditText mContentText;

  @OnTextChanged(value = R.id.bulletin_et_content, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
  void afterTextChanged(Editable s) {
    SpannableUtils.removeSpanStyle(s);
  }

  @Override
  public int getHeadTitle() {
    // The title depends on the role UserCache reports: one string for parents and another for
    // every other role.
    return UserCache.THIS.currentRoleIsParent() ? R.string.title_letter_create : R.string.title_letter_create_teacher;
  }

  public static Intent getOpenIntent(Context context) {
    return new Intent(context, LetterCraeteActivity.class);
  }

  MediaItemFragment mMediaItemFragment;

  int mConversationId;
  int mType;

  @Override
  public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {
    // Both extras default to 0 when they are absent. The conversation id is sent with the create
    // request later.
    mConversationId = getIntent().getIntExtra("conversation_id", 0);
    mType = getIntent().getIntExtra("type", 0);
    mMediaItemFragment = new MediaItemFragment();
    mMediaItemFragment.setMaxSelector(4);
    // Tapping the fragment's add slot opens the picker and hides the keyboard on the content box.
    mMediaItemFragment.setOnMediaAdd(new MediaItemFragment.OnMediaAdd() {
      @Override
      public void onMediaAdd() {
        mMediaItemFragment.takePictures();
        KeyboardUtil.hide(mContentText);
      }
    });
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.add(R.id.bulletin_fl_medias, mMediaItemFragment);
    // Commits synchronously, so the fragment is attached before openPiture may call takePictures
    // on it in the next line.
    ft.commitNowAllowingStateLoss();
    openPiture();
    mContentText.requestFocus();
  }

  private void openPiture() {
    // Only type 1 opens the picker on entry. Any other value, including the default 0, leaves the
    // text box to take focus.
    if (mType == 1) {
      mMediaItemFragment.takePictures();
      KeyboardUtil.hide(mContentText);
    }
  }

  @Override
  public int getLayout() {
    return R.layout.letter_create_layout;
  }


  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the media-selection result is forwarded, to the fragment that holds the picked list.
    // Other request codes are ignored here.
    switch (requestCode) {
      case C.RequestCode.MEDIA_SELECT:
        mMediaItemFragment.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(R.string.send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // createComplete runs for the selected item, and then the base class handles the item.
    createComplete();
    return super.onOptionsItemSelected(item);
  }

  /**
   * 信息创建完毕
   */
  private void createComplete() {
    // Sending is blocked only when there is neither text nor media, and either one alone is
    // enough. For example, an empty text box with one picture goes on to the upload.
    if (mMediaItemFragment.getMedias().isEmpty() && StringUtils.isEmpty(mContentText.getText().toString())) {
      showToast(getString(R.string.hint_bulletin_please_input_content));
    } else {

      // Collects the url of each chosen media item, in the fragment's order, for the upload.
      List<String> files = new ArrayList<>();
      for (MediaBean mediaBean : mMediaItemFragment.getMedias()) {
        files.add(mediaBean.url);
      }
      // The analytics event name follows the build role: one name for parent and one for teacher.
      if (LetuUtils.isCurrentBuildRoleParent()) {
        UmengUtils.umengPoint(this, "parent_letter_create");
      } else {
        UmengUtils.umengPoint(this, "teacher_letter_create");
      }

      // Each of the three callbacks below dismisses this loading dialog.
      showLoadingDialog();

      // The upload runs on the io scheduler, and flatMap turns its media list into the create
      // request. The text is therefore read from the box when the upload finishes, not when Send
      // was tapped.
      RxQiniu.THIS.uploadFile("letter", files, false).flatMap(new Function<List<Media>, ObservableSource<Letter.LetterData>>() {
        @Override
        public ObservableSource<Letter.LetterData> apply(@NonNull List<Media> medias) throws Exception {
          LetterModel.LetterCreateBody body = new LetterModel.LetterCreateBody();
          body.text = mContentText.getText().toString();
          // Each uploaded media becomes one file entry with its media id and type, in the order
          // the upload returned them.
          for (Media media : medias) {
            LetterModel.LetterFlie letterFlie = new LetterModel.LetterFlie();
            letterFlie.file_id = media.media_id;
            letterFlie.type = media.type;
            body.files.add(letterFlie);
          }
          return LetterService.THIS.createLetter(mConversationId, body);
        }
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                                                                                             DataCallbackWithError<Letter.LetterData, CreateLetterError>() {
        @Override
        public void successful(Letter.LetterData letterData, Response response) {
          // The completion event is posted at once. The activity finishes only when the toast's
          // delayed Runnable runs.
          dismissDialog();
          showToastDelay(getString(R.string.hint_create_success), new Runnable() {
            @Override public void run() {
              finish();
            }
          });
          EventBus.getDefault().post(new EventMessage("letter.create.completely"));
        }

        @Override
        public void failed(String message, Call<Letter.LetterData> call) {
          dismissDialog();
          showToast(message);
        }

        @Override
        public void error(int code, final com.altavio.modules.network.error.Error<CreateLetterError> error) {
          dismissDialog();
          // For HTTP 400 the body is parsed into error, and a toast shows only when it lists
          // errors. The screen closes only for error codes 101 or 43. For example, code 101 shows
          // the detail, posts letter.create.error and finishes, while any other code leaves the
          // screen open.
          if (code == 400) {
            parseErrorContent(error, CreateLetterError.class);
            if (error != null && error.errors != null && !error.errors.isEmpty()) {
              showToastDelay(error.detail, new Runnable() {
                @Override
                public void run() {
                  if (error.code == 101 || error.code == 43) {
                    EventBus.getDefault().post(new EventMessage("letter.create.error"));
                    finish();
                  }
                }
              });
            }
          } else if (code == 404) {
            // A 404 or 403 always closes the screen after the toast and posts the same error
            // event. Any other status only dismisses the dialog.
            showToastDelay(MainApplication.getInstance().getString(R.string.http_error_message_not_found), new Runnable() {
              @Override
              public void run() {
                EventBus.getDefault().post(new EventMessage("letter.create.error"));
                finish();
              }
            });
          } else if (code == 403) {
            showToastDelay(MainApplication.getInstance().getString(R.string.http_error_message_not_forbidden), new Runnable() {
              @Override
              public void run() {
                EventBus.getDefault().post(new EventMessage("letter.create.error"));
                finish();
              }
            });
          }
        }
      });

    }
  }

}
