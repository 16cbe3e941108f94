/*
 * Shows the abilities bound to one record in a vertical list. Callers open it through start, which
 * puts the record id in the intent. onCreateView reads the id back, builds the adapter, and only
 * then asks RecordAbilityPresenter for the list. The list arrives through refreshComplete and
 * replaces the adapter data.
 */
package com.altavio.modules.view.teacher.ability.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.pojo.ability.Ability
import com.altavio.modules.view.teacher.ability.adapter.RecordAbilityShowAdapter
import com.altavio.modules.view.teacher.ability.presenter.RecordAbilityPresenter
import com.altavio.modules.view.teacher.ability.ui.IRecordAbilityView
import kotlinx.android.synthetic.main.record_ability_show_activity_layout.*

class RecordAbilityshowActivity : BaseHeadActivity(),IRecordAbilityView {

    // Stays empty when no id was supplied, which skips the load in onCreateView.
    private var mRecordId:String = ""

    private lateinit var mAdapter:RecordAbilityShowAdapter
    private lateinit var mLayoutManager:LinearLayoutManager

    companion object {

        /**
         * The extra key used here must match the one read back in onCreateView.
         */
        fun start(context:Context,recordId:String){
            val intent = Intent(context,RecordAbilityshowActivity::class.java)
            intent.putExtra("record_id",recordId)
            context.startActivity(intent)
        }
    }

    override fun getHeadTitle(): Int = R.string.title_record_ability_show

    override fun getLayout(): Int = R.layout.record_ability_show_activity_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        initUIShow((findViewById<RecyclerView>(R.id.recyclerView).parent as ViewGroup))
        toolBar?.apply {
            setNavigationIcon(R.mipmap.icon_back_green_new)
            setTitleTextColor( ContextCompat.getColor(this@RecordAbilityshowActivity,R.color.black))
        }
        mRecordId = intent.getStringExtra("record_id")

        // This must run before the presenter call, because refreshComplete uses the lateinit
        // mAdapter and would throw if the list arrived first.
        initRecyclerView()

        // With an empty id nothing is requested, and the list stays empty.
        if(mRecordId.isNotEmpty()){
            RecordAbilityPresenter(this).getAbilityBindList(mRecordId)
        }
    }

    private fun initRecyclerView() {
        mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = mLayoutManager
        //设置具有固定大小
        recyclerView.setHasFixedSize(true)
        val list = ArrayList<Ability>()
        // The adapter starts from an empty list, so rows appear only once refreshComplete supplies
        // data.
        mAdapter = RecordAbilityShowAdapter(list)
        mAdapter.bindToRecyclerView(recyclerView)
    }

    override fun refreshComplete(abilityList: List<Ability>) {
        // Replaces the whole list rather than appending to it, so each load shows only the latest
        // result.
        mAdapter.setNewData(abilityList)
    }
}
