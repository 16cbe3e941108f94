/*
 * Shows the message summaries and the letter conversations as plain text rows in a ListView. A
 * refresh runs two requests in sequence: autoRefresh fetches the summaries, and refreshComplete
 * fetches the conversations and only then rebuilds items and the adapter strings together. items
 * and the adapter stay index-aligned, so a clicked position indexes items directly. recount
 * fetches the total unread count for the host's tab badge and the "report" count for the report
 * row. EventBus actions trigger both again. Registration happens in onCreateView and ends in
 * onDestroy.
 */
package com.altavio.modules.view.parent.message.fragment

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.common.EventMessage
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.event.redpoint.LetterAddReceiveEvent
import com.altavio.modules.pojo.letter.Conversation
import com.altavio.modules.pojo.message.ui.MessageData
import com.altavio.modules.pojo.message.ui.MessageSectionMultipleItem
import com.altavio.modules.service.LetterService
import com.altavio.modules.service.MessageService
import com.altavio.modules.view.common.letter.activity.LetterListActivity
import com.altavio.modules.view.parent.message.activity.MessageBehaviorActivity
import com.altavio.modules.view.parent.message.activity.MessageBulletinActivity
import com.altavio.modules.view.parent.message.activity.MessageCommentActivity
import com.altavio.modules.view.parent.message.activity.MessageDataCenterActivity
import com.altavio.modules.view.parent.message.activity.MessageRatingActivity
import com.altavio.modules.view.parent.message.activity.MessageSystemActivity
import com.altavio.modules.view.parent.message.ui.IMessageView
import com.altavio.utils.LetuUtils
import com.flyco.tablayout.CommonTabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Parent message tab: the message summaries (system, bulletin, report, ...) then the letter
 * conversations; a long press deletes a conversation. The main screen's tab badge shows the unread
 * count, the report row its own.
 */
class MessageFragment : BaseLoadDataSupportFragment(), IMessageView {
    /**
     * Every item built here carries a non-null messageData, so showRows adds one row per item in
     * the same order. This is what keeps list positions valid as indexes into items.
     */
    private val items = ArrayList<MessageSectionMultipleItem>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun getLayout(): Int = R.layout.message_fragment_layout

    override fun onCreateView(view: View, savedInstanceState: Bundle?) {
        // The check keeps a second register call from throwing when the view is created again for
        // the same fragment instance.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, ArrayList<String>())
        val list = view.findViewById<ListView>(R.id.list)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> open(position) }
        list.setOnItemLongClickListener { _, _, position, _ ->
            val data = items[position].messageData
            // Only letter rows can be deleted. The long press is consumed by returning true
            // whether or not a delete starts.
            if (items[position].itemType == MessageSectionMultipleItem.TYPE_LETTER && data != null) {
                // The id sent is the conversation id that letter() copied into MessageData.id. On
                // success, the row at the pressed position is removed.
                LetterService.THIS.deleteConversation(data.id).compose(bindToLifecycle())
                        .subscribe({ deleteConversationSuccess(position) }, { showError(it.message ?: "") })
            }
            true
        }
        // The badge and the report count are requested as soon as the view exists, separately from
        // the list load.
        recount()
    }

    override fun loadData() = autoRefresh()

    override fun autoRefresh() {
        // First step of a refresh: the message summaries. Their results are handed to
        // refreshComplete, which completes the second step.
        MessageService.getMessageList().compose(bindToLifecycle())
                .subscribe({ refreshComplete(it.results) }, { showError(it.message ?: "") })
    }

    private fun open(position: Int) {
        val data = items[position].messageData ?: return
        val context = requireContext()
        // Letter rows are routed by their item type, because letter() sets no type on the
        // MessageData. Other rows are routed by data.type, and a type not listed does nothing.
        when (if (items[position].itemType == MessageSectionMultipleItem.TYPE_LETTER) "letter" else data.type) {
            "system" -> MessageSystemActivity.start(context, position)
            "bulletin" -> MessageBulletinActivity.start(context, UserCache.THIS.currentSchoolId, position)
            "report" -> MessageDataCenterActivity.start(context, position)
            "behavior" -> MessageBehaviorActivity.start(context)
            "comment" -> MessageCommentActivity.start(context)
            "rating" -> MessageRatingActivity.start(context)
            "letter" -> LetterListActivity.openLetterListAcitivity(context, data.title, data.id, true)
        }
    }

    override fun refreshComplete(data: List<MessageData>) {
        LetterService.THIS.getMyConversationList(UserCache.THIS.currentSchoolId, 1, LetuUtils.isCurrentBuildRoleTeacher(), 0).compose(bindToLifecycle())
                .subscribe({ conversations ->
                    items.clear()
                    // items is cleared only after the conversation request succeeds, so a failure
                    // leaves the old rows in place. Summaries come first, then one letter row per
                    // conversation.
                    data.forEach { items.add(MessageSectionMultipleItem(MessageSectionMultipleItem.TYPE_DEFAULT, it)) }
                    conversations.results.forEach { items.add(MessageSectionMultipleItem(MessageSectionMultipleItem.TYPE_LETTER, letter(it))) }
                    // With no conversations, a placeholder row carrying the empty hint is appended
                    // after the summaries.
                    if (conversations.results.isEmpty()) showEmpty()
                    showRows()
                }, { showError(it.message ?: "") })
    }

    /**
     * Maps a conversation to a row. The title is the child's name from OrgCache, or empty if the
     * student is not cached. The content is the last letter summary, or empty.
     */
    private fun letter(conversation: Conversation.ConversationData) = MessageData().apply {
        id = conversation.id
        title = OrgCache.THIS.getUserCacheById(conversation.student_id)?.childName ?: ""
        content = conversation.last_letter_summary ?: ""
        unread_count = conversation.unread_letter_count
    }

    private fun showRows() {
        adapter.clear()
        items.forEach { item ->
            val data = item.messageData
            // Example: the title "System" with unread_count 3 shows "System (3)". A count of 0 or
            // less shows the bare title.
            if (data != null) adapter.add(if (data.unread_count > 0) data.title + " (" + data.unread_count + ")" else data.title)
        }
    }

    /**
     * Adds to items only. The row appears when showRows runs afterwards.
     */
    override fun showEmpty() {
        items.add(MessageSectionMultipleItem(MessageSectionMultipleItem.TYPE_LETTERS_IS_EMPTY,
                MessageData().apply { title = getString(R.string.hint_empty_campus_conversation_parent) }))
    }

    /**
     * The subscriptions pass an empty string when the throwable has no message, and that string
     * produces no toast.
     */
    override fun showError(message: String) {
        stop()
        if (message.isNotEmpty()) showToast(message)
    }

    override fun stop() {
    }

    /**
     * Writes the count into the first summary row whose type is "report", then redraws. If that
     * row has not loaded yet, the value is dropped. A later list refresh replaces it with the
     * server's own row data.
     */
    override fun refreshDataCenterUnreadCount(unreadCount: Int) {
        items.firstOrNull { it.itemType == MessageSectionMultipleItem.TYPE_DEFAULT && it.messageData?.type == "report" }
                ?.messageData?.unread_count = unreadCount
        showRows()
    }

    private fun showBadge(unreadCount: Int) {
        // Nothing happens if the fragment has no host activity or the host has no such tab bar.
        // The badge goes on the tab at index 2.
        val tabs = activity?.findViewById<CommonTabLayout>(R.id.tabs) ?: return
        if (unreadCount > 0) tabs.showMsg(2, unreadCount) else tabs.hideMsg(2)
    }

    /**
     * itemPosition is the pressed list position, which is valid as an items index because rows and
     * items stay aligned. Afterwards, the badge and the report count are fetched again.
     */
    override fun deleteConversationSuccess(itemPosition: Int) {
        items.removeAt(itemPosition)
        showRows()
        recount()
    }

    private fun recount() {
        // The first call's count feeds the tab badge, and the "report" call's count feeds the
        // report row. Errors are ignored, so the previous values stay.
        MessageService.getAllUnreadCount("").compose(bindToLifecycle())
                .subscribe({ showBadge(it.unread_count) }, {})
        MessageService.getAllUnreadCount("report").compose(bindToLifecycle())
                .subscribe({ refreshDataCenterUnreadCount(it.unread_count) }, {})
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageChanged(event: EventMessage<*>) {
        // The fragment stays registered until onDestroy, so events can arrive while it has no
        // view. Refreshing then would touch views that do not exist.
        if (view == null) return
        // Letter arrivals, cleared unread marks and red-point refresh actions all reload both the
        // list and the counts.
        if (event is LetterAddReceiveEvent || event.action == "clear_message_unread_count" || event.action == "clear_message_report_unread"
                || event.action == "parent.main.refresh.message.red.point" || event.action == "red_point") {
            autoRefresh()
            recount()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
