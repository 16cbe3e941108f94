/*
 * Shows the parent's "mine" screen: a profile header, counts of children and followed people, and
 * rows that open the account, children, followed, order-record, interest and feedback screens.
 * loadData creates a MinePresenter, which reports back through the IMineView notify methods; each
 * of these writes into a view looked up by id. The toolbar's invite item opens a two-entry dialog.
 * Each entry sets inviteGuardian, then goes to the QR screen when the cached guardian-children
 * list has exactly one child, or to a multi-choice screen otherwise. The multi-choice result
 * returns as a MineChildrenChoosedEvent on EventBus and also ends in gotoInviteQrPage, so
 * inviteGuardian must be set before either path starts.
 */
package com.altavio.modules.view.parent.mine.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.afollestad.materialdialogs.MaterialDialog
import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.common.EventMessage
import com.altavio.modules.cache.UserCache
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.event.MineChildrenChoosedEvent
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.common.account.activity.AccountActivity
import com.altavio.modules.view.common.discovery.activity.MyInterestingActivity
import com.altavio.modules.view.common.lesson.activity.LessonOrderRecordActivity
import com.altavio.modules.view.parent.mine.activity.MineFollowedChildrenActivity
import com.altavio.modules.view.parent.mine.activity.MineInviteDescriptActivity
import com.altavio.modules.view.parent.mine.activity.MineInviteQrActivity
import com.altavio.modules.view.parent.mine.activity.MineMyChildrenActivity
import com.altavio.modules.view.parent.mine.presenter.MinePresenter
import com.altavio.modules.view.parent.mine.ui.IMineView
import com.altavio.modules.view.parent.user.activity.ChildrenChooseMultiActivity
import com.altavio.receiver.JpushDataControl
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.SquareImageView

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseLoadDataSupportFragment(), IMineView {
    override fun getLayout(): Int {
        return R.layout.mine_layout
    }

    /**
     * A new presenter is built on every call, including reloads triggered by onProfileUpdate, and
     * it is handed this fragment as its IMineView.
     */
    override fun loadData() {
        MinePresenter(this).loadData()
    }

    override fun onCreateView(container: View, bundle: Bundle?) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registration is guarded because onViewCreated runs again whenever the view is recreated
        // while the fragment instance lives on, and EventBus throws if the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Both init methods call requireView, so they can only run from this point, once the view
        // exists.
        initToolbar()
        initVersion()
        this.requireView().findViewById<LinearLayout>(R.id.mineLlAccount).setOnClickListener {
            //统计账号信息点击事件
            statisticCountEvent(this,"accountinfo_click")
            startActivity(Intent(activity as Context, AccountActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.mineMyChildrenLlLayout)
            .setOnClickListener {
                //统计我的孩子点击事件
                statisticCountEvent(this,"mykids_click")
                val intent = Intent(
                    activity as Context, MineMyChildrenActivity::class
                        .java
                )
                startActivity(intent)
            }
        requireView().findViewById<LinearLayout>(R.id.mineMyFollowedLlLayout)
            .setOnClickListener {
                val intent = Intent(
                    activity as Context, MineFollowedChildrenActivity::class
                        .java
                )
                startActivity(intent)
            }
        requireView().findViewById<TextView>(R.id.mineTvFeedBack).setOnClickListener {
            //统计意见反馈点击事件
            statisticCountEvent(this,"feedback_click")
            sendEmail()
        }
        requireView().findViewById<TextView>(R.id.mineTvPayRecord).setOnClickListener {
            val intent = Intent(
                activity as Context,
                LessonOrderRecordActivity::class.java
            )
            activity?.startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.mineTvInteresting).setOnClickListener {
            // The extra pair tags the event with its source screen, as the invite entries below
            // also do.
            statisticCountEvent(this,"activity_click", "source", "Me")
            // The intent is built from the context returned by
            // JpushDataControl.getCurrentActivity, but it is started from this fragment's own
            // activity.
            activity?.startActivity(
                MyInterestingActivity.getIntent(JpushDataControl.getCurrentActivity() as Context)
            )
        }
    }

    override fun onDestroy() {
        // This pairs with the register call in onViewCreated; unregistering in onDestroy keeps the
        // fragment receiving events while its view is torn down and rebuilt.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initVersion() {
        val info = activity?.packageManager?.getPackageInfo(activity?.packageName, 0)
        val tvVersion = requireView().findViewById<TextView>(R.id.mineTvVersion)
        // The label is the hint_version string, a space and versionName, so a hint of "Version"
        // and a versionName of 2.3.1 give "Version 2.3.1".
        tvVersion.text = StringBuilder()
            .append(getString(R.string.hint_version))
            .append(" ")
            .append(info?.versionName)
            .toString()
    }

    private fun initToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.parent_tab_mine)
        // The item is added with only a title; the lambda's final true marks the click as handled,
        // and SHOW_AS_ACTION_ALWAYS keeps it on the toolbar instead of in the overflow menu.
        requireView().findViewById<Toolbar>(R.id.toolbar).menu.add(R.string.title_invite)
            .setOnMenuItemClickListener { item ->
                var activity = activity
                if (activity != null) {
                    MaterialDialog.Builder(activity)
                        .items(getString(R.string.title_invite_guardian), getString(R.string.title_invite_relatives)).itemsCallback(
                        object : MaterialDialog.ListCallback {
                            override fun onSelection(
                                mDialog: MaterialDialog?,
                                selectView: View?,
                                which: Int,
                                text: CharSequence?
                            ) {
                                // which is the index into the two items passed to items(): 0 is
                                // the guardian invite and 1 is the relatives invite.
                                when (which) {
                                    0 -> {
                                        //统计邀请家长点击事件
                                        statisticCountEvent(this@MineFragment,"inviteGuardian_click", "source", "Me")
                                        val firstGuardian = UserCache.THIS.firstInviteGuardian
                                        inviteGuardian = true
                                        // firstGuardian is compared with == true, so both null and
                                        // false fall through to choosing children. When it is
                                        // true, the description screen opens, with inviteGuardian
                                        // already set to true for any later QR step.
                                        if (firstGuardian == true) {
                                            MineInviteDescriptActivity.start(activity, true)
                                        } else {
                                            var children = UserRelationsCache.THIS.myGuardianChildren
                                            // Exactly one child skips the choice, so a single
                                            // child with id 7 sends the list [7]. Zero children or
                                            // several children both open the chooser with the full
                                            // list.
                                            if (children.size == 1) {
                                                gotoInviteQrPage(ArrayList(children.map { o: User -> o.id }))
                                            } else {
                                                gotoChooseChildrenPage(ArrayList(children))
                                            }
                                        }
                                    }
                                    1 -> {
                                        statisticCountEvent(this@MineFragment,"inviteOther", "source", "Me")
                                        inviteGuardian = false
                                        var children = UserRelationsCache.THIS.myGuardianChildren
                                        if (children.size == 1) {
                                            gotoInviteQrPage(ArrayList(children.map { o: User -> o.id }))
                                        } else {
                                            gotoChooseChildrenPage(ArrayList(children))
                                        }
                                    }
                                }
                            }
                        }).show()

                }
                true
            }.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

    }

    override fun notifyMyProfile(profile: User) {
        profile.displayUserAvatar(requireView().findViewById<SquareImageView>(R.id.mineIvAvatar));
        requireView().findViewById<TextView>(R.id.mineTvName).text = profile.name
    }

    override fun notifyMyChildrenCount(count: Int) {
        requireView().findViewById<TextView>(R.id.mineTvMyChildrenCount).text = count.toString()
    }

    override fun notifyMyFollowedChildrenCount(count: Int) {
        requireView().findViewById<TextView>(R.id.mineTvFollowedChildrenCount).text = count.toString()
    }

    override fun notifyMyFollowedKithCount(count: Int) {
        requireView().findViewById<TextView>(R.id.mineTvFollowedKithCount).text = count.toString()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChildrenChoose(event: MineChildrenChoosedEvent) {
        gotoInviteQrPage(event.multiChoosed)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileUpdate(event: EventMessage<Any>) {
        // The view check skips the reload once the view is gone, because the notify methods call
        // requireView, which throws without a view.
        if (event.action == "user_profile_update" && view != null) {
            loadData()
        }
    }

    /**
     * Written by the dialog callback and read by gotoInviteQrPage; it stays false until a dialog
     * entry has been chosen.
     */
    var inviteGuardian = false

    fun gotoInviteQrPage(childrenIds: ArrayList<Int>) {
        val intent = Intent(
            activity as Context, MineInviteQrActivity::class
                .java
        )
        // ArrayList<Int> is Serializable, so this uses the Serializable overload of putExtra; the
        // receiving screen must read the extra back under the same keys.
        intent.putExtra("child_ids", childrenIds)
        intent.putExtra("is_guardian", inviteGuardian)
        startActivity(intent)
    }

    fun gotoChooseChildrenPage(children: ArrayList<User>) {
        var intent = Intent(
            activity as Context, ChildrenChooseMultiActivity::class
                .java
        )
        // HashMap is Serializable, so the wrapped list travels as a single "data" extra.
        val data = HashMap<String, Serializable>()
        data[""] = children
        intent.putExtra("data", data)
        startActivity(intent)
    }

    private fun sendEmail() {
        val info = activity?.packageManager?.getPackageInfo(activity?.packageName, 0)
        val uri = Uri.parse("mailto:feedback@support.example")
        // ACTION_SENDTO with a mailto URI offers only apps that handle email, and the chooser lets
        // the user pick one of them.
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        // The body is pre-filled with a problem-description prompt, the device model, the Android
        // release and the parent-edition app version.
        intent.putExtra(Intent.EXTRA_TEXT, "问题描述:\n\n手机型号:" + Build.MODEL + "\n系统型号:Android " + Build.VERSION.RELEASE + "\n" + "版本:家长版 v" + info?.versionName)
        startActivity(Intent.createChooser(intent, ""))
    }
}
