/*
 * Shows a two-column grid of users, passed in with a code through the launching intent, and lets
 * the user select several before submitting. start() packs the code and the list into the intent,
 * and onCreateView reads them back. It then builds the presenter and wires up the adapter.
 * Selection callbacks dim or restore the confirm button. Tapping confirm sends the selected users
 * and the code to the presenter, whose completion callback shows a success alert and closes the
 * screen.
 */
package com.altavio.modules.view.parent.checkcode.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.parent.checkcode.presenter.CheckCodePickUpChildrenPresenter
import com.altavio.modules.view.parent.checkcode.ui.ICheckCodePickChildrenView
import com.altavio.modules.view.parent.user.adapter.ChildrenMultiChooseAdapter
import com.altavio.utils.dialog.EtuAlert

import kotlinx.android.synthetic.main.check_code_choose_children_layout.*

import java.io.Serializable

/**
 * 签到码选择
 */
class CheckCodeChooseChildrenActivity : BaseHeadActivity(), ICheckCodePickChildrenView {

    /**
     * Code read from the "code" extra; it is sent with every confirm request.
     */
    var mCode = ""
    lateinit var presenter: CheckCodePickUpChildrenPresenter
    private var mData = ArrayList<SectionEntity<User>>()

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        mCode = intent.getStringExtra("code")
        // The list arrives as the Serializable put in by start(); the unchecked cast assumes its
        // items are SectionEntity<User>.
        mData = intent.getSerializableExtra("user_list") as ArrayList<SectionEntity<User>>
        initUIShow(checkCodeChooseChildRvList)
        checkCodeChooseChildRvList.layoutManager = GridLayoutManager(this, 2)
        // The presenter receives this activity as its view, so its results come back through
        // checkInComplete.
        presenter = CheckCodePickUpChildrenPresenter(this)
        initAdapter(mData)
    }

    private fun initAdapter(data: ArrayList<SectionEntity<User>>) {
        val adapter = ChildrenMultiChooseAdapter(data)
        adapter.setOnUserSelectedListener(object : ChildrenMultiChooseAdapter.OnUserSelectedListener {
            override fun onUserSelected(selected: Boolean, userId: Int, isUserListEmpty: Boolean) {
                // An alpha of 60 out of 255 only dims the button when nothing is selected; clicks
                // still reach the listener, and the emptiness check there stops the request.
                if (isUserListEmpty) {
                    confirmView.background.alpha = 60
                } else {
                    confirmView.background.alpha = 255
                }
            }
        })
        adapter.bindToRecyclerView(checkCodeChooseChildRvList)
        confirmView.setOnClickListener {
            // Copies the adapter's selection at click time into a new ArrayList for the presenter.
            val users = adapter.selectedUsers.toCollection(ArrayList())
            if (users.isNotEmpty()) {
                presenter.postSignOut(users, mCode)
            } }
    }

    /**
     * This is the view callback the presenter uses when the sign-out finishes. The activity closes
     * only when the alert emits while it is still showing.
     */
    override fun checkInComplete() {
        EtuAlert.showSuccessful(this, getString(R.string.hint_scan_student_pickup_success))
                .subscribe {
                    if (it.isShowing) {
                        it.dismiss()
                        finish()
                    }
        }
    }

    override fun getHeadTitle(): Int = R.string.title_pickup_child

    override fun getLayout(): Int = R.layout.check_code_choose_children_layout

    companion object {

        fun start(context: Context, code: String, result: ArrayList<SectionEntity<User>>): Unit {
            val starter = Intent(context, CheckCodeChooseChildrenActivity::class.java)
            starter.putExtra("code", code)
            // The cast makes putExtra store the list as Serializable under "user_list", the key
            // onCreateView reads back.
            starter.putExtra("user_list", result as Serializable)
            context.startActivity(starter)
        }
    }
}
