/*
 * Lets a user pick how they relate to a child after scanning a kith invitation code, then sends
 * the follow request. The code and the guardian flag arrive as intent extras, and the flag
 * configures MineRelationsChooseFragment. Choosing a relation calls followChildrenWithCode with
 * the code, the relation name and the relation type. On success the screen shows a toast, waits
 * 500 ms, posts ScanInviteKithSuccessEvent and finishes; on failure it only shows a toast and
 * leaves the chooser open for another try.
 */
package com.altavio.modules.view.parent.scan.activity

import android.os.Bundle
import android.os.Handler

import androidx.appcompat.widget.Toolbar

import com.melsadex.santu.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.event.ScanInviteKithSuccessEvent
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.Error
import com.altavio.modules.pojo.org.UserRelation
import com.altavio.modules.service.UserRelationService
import com.altavio.modules.view.parent.mine.fragment.MineRelationsChooseFragment

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Response

class ScanInviteKithChooseRelationTypeActivity : BaseHeadActivity() {

    override fun getHeadTitle(): Int = com.altavio.R.string.title_select_relationship

    override fun getLayout(): Int = com.altavio.R.layout.common_fragment_content_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        val code = intent.getStringExtra("code")
        // A missing is_guardian extra defaults to false.
        val isGuardian = intent.getBooleanExtra("is_guardian", false)

        val fragment = MineRelationsChooseFragment.getInstance(isGuardian)
        fragment.setOnRelationChoosedListener(object : MineRelationsChooseFragment.OnRelationChoosedListener {
            override fun onRelationChoosed(relationName: String, relationType: String) {
                // Each choice sends its own request. The loading dialog appears on subscribe and
                // is dismissed on each of the success, failed and error paths.
                UserRelationService.THIS.followChildrenWithCode(code, relationName, relationType)
                        .compose(this@ScanInviteKithChooseRelationTypeActivity.bindToLifecycle())
                        .subscribe(object : DataCallbackWithError<ArrayList<UserRelation>, FollowChildrenError>() {
                            override fun onSubscribe(disposable: Disposable) {
                                this@ScanInviteKithChooseRelationTypeActivity.showLoadingDialog()
                            }

                            override fun successful(data: ArrayList<UserRelation>, response: Response<*>) {
                                this@ScanInviteKithChooseRelationTypeActivity.dismissDialog()
                                this@ScanInviteKithChooseRelationTypeActivity.showToast(getString(com.altavio.R.string.hint_follow_children_success))
                                // After 500 ms the event is posted, and RegisterChildInfoActivity
                                // handles it by finishing itself and opening the main screen. This
                                // screen then finishes.
                                Handler().postDelayed({
                                    EventBus.getDefault().post(ScanInviteKithSuccessEvent())
                                    this@ScanInviteKithChooseRelationTypeActivity.finish()
                                }, 500)
                            }

                            override fun failed(message: String?, call: Call<ArrayList<UserRelation>>) {
                                this@ScanInviteKithChooseRelationTypeActivity.dismissDialog()
                                this@ScanInviteKithChooseRelationTypeActivity.showToast(message)
                            }

                            override fun error(code: Int, error: Error<FollowChildrenError>?) {
                                this@ScanInviteKithChooseRelationTypeActivity.dismissDialog()
                                // The error may be null, in which case null is passed to
                                // showToast.
                                this@ScanInviteKithChooseRelationTypeActivity.showToast(error?.detail)
                            }

                        })
            }
        })

        // The container id comes from com.melsadex.santu.R, while the title and layout use
        // com.altavio.R.
        supportFragmentManager.beginTransaction().add(R.id.content, fragment).commitAllowingStateLoss()
    }

    /**
     * Error payload type for the follow request's DataCallbackWithError; it holds a reason string.
     */
    class FollowChildrenError {
        var reason: String = ""
    }
}
