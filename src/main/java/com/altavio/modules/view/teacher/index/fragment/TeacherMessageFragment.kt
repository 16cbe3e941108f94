/*
 * Shows six inbox rows whose labels come from titles and whose counts live in the parallel counts
 * array; showRows rebuilds every row from both. loadData fetches the absence and received-bulletin
 * counts into slots 1 and 2, and recount sets the badge on tab 2 of the host activity. EventBus
 * events about unread changes run loadData again, but only while a view exists. The fragment
 * registers with EventBus when its view is built and unregisters in onDestroy.
 */
package com.altavio.modules.view.teacher.index.fragment

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView

import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.common.EventMessage
import com.altavio.modules.cache.UserCache
import com.altavio.modules.event.message.TeacherMessageFragmentUnreadCountEvent
import com.altavio.modules.service.MessageService
import com.altavio.modules.service.NotificationService
import com.altavio.modules.view.common.letter.fragment.ConversationFragment
import com.altavio.modules.view.teacher.message.activity.TeacherMessageAbsenceActivity
import com.altavio.modules.view.teacher.message.activity.TeacherMessageBulletinReceiverActivity
import com.altavio.modules.view.teacher.message.activity.TeacherMessageBulletinSendActivity
import com.altavio.modules.view.teacher.message.activity.TeacherMessageCommentActivity
import com.altavio.modules.view.teacher.message.activity.TeacherMessageRatingActivity
import com.altavio.modules.view.teacher.message.activity.TeacherMessageSystemActivity
import com.flyco.tablayout.CommonTabLayout

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Teacher message tab: one row per inbox, opened with the row position, which the inbox sends back
 * when it clears its unread mark. Absences and received bulletins show their unread count; the
 * tab's badge shows all unread notifications of the school. Below the rows, the teacher's conversations.
 */
class TeacherMessageFragment : BaseLoadDataSupportFragment() {

    /**
     * Order matters: a title's index is its list position, its counts slot and the click branch it
     * opens.
     */
    private val titles = intArrayOf(R.string.title_system_message, R.string.absent, R.string.title_recevied_message,
            R.string.title_send_message, R.string.title_comment, R.string.title_rating)
    /**
     * Only slots 1 and 2 are ever written; the rest stay 0 and show no number.
     */
    private val counts = IntArray(titles.size)
    private lateinit var adapter: ArrayAdapter<String>

    override fun getLayout(): Int = R.layout.teacher_message_fragment_layout

    override fun onCreateView(view: View, savedInstanceState: Bundle?) {
        // The view can be rebuilt while the fragment stays registered until onDestroy, and
        // EventBus rejects a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The adapter starts empty; showRows fills it with the bare titles before any count
        // arrives.
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, ArrayList<String>())
        val list = view.findViewById<ListView>(R.id.list)!!
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val context = requireContext()
            when (position) {
                // Rows 0 to 2 pass their position; rows 3 to 5 start without it.
                0 -> TeacherMessageSystemActivity.start(context, position)
                1 -> TeacherMessageAbsenceActivity.start(context, position)
                2 -> TeacherMessageBulletinReceiverActivity.start(context, UserCache.THIS.currentSchoolId, position)
                3 -> TeacherMessageBulletinSendActivity.start(context)
                4 -> TeacherMessageCommentActivity.start(context)
                5 -> TeacherMessageRatingActivity.start(context)
            }
        }
        showRows()
        recount()
        val conversations = ConversationFragment.getInstance(true, UserCache.THIS.currentSchoolId)
        childFragmentManager.beginTransaction().replace(R.id.fl_conversation, conversations).commit()
        conversations.onVisible()
    }

    override fun loadData() {
        val schoolId = UserCache.THIS.currentSchoolId
        loadCount(1, NotificationService.THIS.getUnHandleAbsentsCount(schoolId))
        loadCount(2, NotificationService.THIS.getTeacherReceiveNotificationCount(schoolId))
        recount()
    }

    private fun recount() {
        MessageService.getTeacherAllUnreadCount(UserCache.THIS.currentSchoolId).compose(bindToLifecycle())
                .subscribe({
                    val tabs = activity?.findViewById<CommonTabLayout>(R.id.tabs)
                    // A null activity or a missing tab layout skips the badge; a failed request
                    // leaves it as it was.
                    if (it.count > 0) tabs?.showMsg(2, it.count) else tabs?.hideMsg(2)
                }, {})
    }

    private fun loadCount(position: Int, observable: Observable<Int>) {
        // Counts are applied on the main thread because showRows touches the adapter;
        // bindToLifecycle drops results that arrive after the lifecycle ends, and errors keep the
        // old count.
        observable.observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe({ count ->
                    counts[position] = count
                    showRows()
                }, {})
    }

    private fun showRows() {
        adapter.clear()
        // With counts[1] = 3, the absence row reads its title followed by " (3)".
        titles.forEachIndexed { i, title ->
            adapter.add(if (counts[i] > 0) getString(title) + " (" + counts[i] + ")" else getString(title))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnreadCountChanged(event: TeacherMessageFragmentUnreadCountEvent) {
        // The fragment stays registered without a view; before the first view the lateinit adapter
        // is unset and showRows would throw, so the reload is skipped.
        if (view != null) loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnreadCleared(event: EventMessage<*>) {
        // Any other EventMessage action is ignored.
        if (view != null && ("clear_message_unread_count" == event.action || "clear_message_report_unread" == event.action)) {
            loadData()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
