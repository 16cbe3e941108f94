/*
 * Lists the teachers of one class, leaving out the class creator, so the current user can pick one
 * to take over the class. onCreateView reads the class id, builds the presenter and adapter, fills
 * the list through initData and then wires the item click. A tap asks for confirmation, and only
 * the positive button sends the request through KlassTransferPresenter. The presenter reports back
 * through transferSuccess, which broadcasts a change event and closes the screen.
 */
package com.altavio.modules.view.teacher.klass.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.teacher.klass.adapter.KlassTransferAdapter
import com.altavio.modules.view.teacher.klass.presenter.KlassTransferPresenter
import com.altavio.modules.view.teacher.klass.ui.IKlassTransferView
import com.altavio.utils.dialog.EtuDialog

import org.greenrobot.eventbus.EventBus

class KlassTransferActivity : BaseHeadActivity(), IKlassTransferView {
    override fun getHeadTitle() = R.string.title_transfer_class

    override fun getLayout() = R.layout.class_transfer_activity_layout

    /**
     * Stays 0 when neither the intent nor the saved state carries a class id, and 0 is still
     * passed on to the cache lookup.
     */
    var mClassId = 0
    lateinit var mAdapter: KlassTransferAdapter
    lateinit var mPresenter: KlassTransferPresenter
    lateinit var mLayoutManager: LinearLayoutManager
    /**
     * The same list object is handed to the adapter, so initData appends to it and then passes it
     * back to the adapter.
     */
    var mDatas = ArrayList<User>()

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)

        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))

        // The intent extra wins, and the saved value is only a fallback when the extra is missing
        // or 0.
        mClassId = intent.getIntExtra("class_id", 0)

        if (savedInstanceState != null && mClassId == 0) {
            mClassId = savedInstanceState.getInt("class_id")
        }

        // The presenter receives this view so it can later call transferSuccess.
        mPresenter = KlassTransferPresenter(this)

        mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager

        mAdapter = KlassTransferAdapter(mDatas)

        mAdapter.bindToRecyclerView(findViewById(R.id.recyclerView))

        // Must run after mAdapter is assigned, because initData calls setNewData on it.
        initData(mClassId)

        onItemClick()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("class_id", mClassId)
        super.onSaveInstanceState(outState)
    }

    private fun initData(classId: Int) {
        //此班级
        val klassCache = OrgCache.THIS.getClassById(classId)
        // If the cache returns no teachers, nothing is added and the adapter receives an empty
        // list.
        val myClassTeacherByClassId = OrgCache.THIS.getMyClassTeacherByClassId(classId)
        myClassTeacherByClassId?.forEach {
            // the class creator is not offered as a transfer target
            klassCache?.apply {
                // return@forEach skips only this teacher and keeps iterating. For example,
                // teachers 3, 5 and 8 with created_by 5 leave 3 and 8. When the class is not
                // cached, nobody is skipped.
                if (it.id == created_by) {
                    return@forEach
                }
            }
            mDatas.add(it)
        }
        mAdapter.setNewData(mDatas)
    }

    private fun onItemClick() {
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val user = mAdapter.getItem(position)
            if (user != null) {
                // Dismissing or cancelling sends nothing. Confirming sends the class id and the
                // chosen user's id, and the dialog closes without waiting for the result.
                EtuDialog.Builder(this)
                        .content(getString(R.string.will_lose_administration_after_transfered, user.name))
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .onNegative { materialDialog, dialogAction, view -> materialDialog.dismiss() }
                        .onPositive { materialDialog, dialogAction, view ->
                            mPresenter.putTransferClass(mClassId, user.id)
                            materialDialog.dismiss()
                        }.show()
            }
        }
    }

    /**
     * newCreatorId is not used here. Other screens listening on EventBus for this message can
     * refresh, and finish returns to the caller.
     */
    override fun transferSuccess(newCreatorId: Int) {
        EventBus.getDefault().post(EventMessage("class.creator.changed"))
        finish()
    }

    companion object {

        /**
         * Stores the id under the same key that onCreateView reads.
         */
        fun start(context: Context, classId: Int) {
            val intent = Intent(context, KlassTransferActivity::class.java)
            intent.putExtra("class_id", classId)
            context.startActivity(intent)
        }
    }

}
