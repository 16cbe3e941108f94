/*
 * Hosts the add-child form fragment in a headed activity and puts an always-visible save action in
 * the toolbar menu. Tapping save validates the fragment, sends its params through
 * UserService.addChild composed with bindToLifecycle(), and shows a loading dialog on
 * subscription. On success it posts the created User as an EventBus event and closes the screen
 * shortly after. Any failure dismisses the dialog and may show a toast. The fragment field must be
 * set in onCreateView before the save item can work.
 */
package com.altavio.modules.view.parent.mine.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.melsadex.santu.R
import com.altavio.MainApplication
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.ChildSameNameError
import com.altavio.modules.network.error.Error
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.UserService
import com.altavio.modules.view.parent.mine.fragment.MineChildAddFragment
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

class MineChildAddActivity : BaseHeadActivity() {

    /**
     * Lateinit and read by the save listener; reading it before onCreateView assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var addChildFragment: MineChildAddFragment

    override fun getLayout(): Int {
        return com.altavio.R.layout.common_fragment_content_layout
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        addChildFragment = MineChildAddFragment()
        // Replaces whatever is in the R.id.content container with the form, so it holds a single
        // fragment.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.content, addChildFragment)
                .commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(com.altavio.R.string.hint_save)
                .setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener Item@{
                    // An invalid form still returns true, so the click counts as handled, but no
                    // request is sent.
                    if (!addChildFragment.verifyData()) {
                        return@Item true
                    }
                    UserService.THIS.addChild(addChildFragment.getAddChildParams()).compose(bindToLifecycle()).subscribe(object : DataCallbackWithError<User,ChildSameNameError>(){
                        override fun onSubscribe(disposable: Disposable) {
                            // The loading dialog appears on subscription, before any network
                            // result, and each outcome callback below dismisses it.
                            showLoadingDialog()
                        }

                        override fun successful(data: User, response: Response<*>) {
                            dismissDialog()
                            // Waits 500 ms on the main looper, then posts
                            // "mine.children.add.success" carrying the new User to subscribers and
                            // finishes the activity.
                            Handler(Looper.getMainLooper()).postDelayed({
                                EventBus.getDefault().post(EventMessage("mine.children.add.success", data))
                                finish()
                            }, 500)
                        }

                        override fun failed(message: String?, call: Call<User>) {
                            dismissDialog()
                            showToast(message)
                        }

                         override fun error(code: Int, error: Error<ChildSameNameError>?) {
                            dismissDialog()
                            // Only error code 100 shows the same-name toast; any other code, or a
                            // null error, just closes the dialog.
                            if (error!=null && error.code==100){
                                showToast(MainApplication.getInstance().getString(com.altavio.R.string.error_same_name))
                            }
                         }
                    })
                    // Returns true at once because the request runs asynchronously; the callbacks
                    // above handle its result.
                    true
                })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun getHeadTitle(): Int {
        return com.altavio.R.string.add_child
    }
}
