/*
 * Shows the ability standards as a sectioned list and opens the search screen from it. getData
 * loads the standards and, on an IO thread, turns each one that has knowledges into a header entry
 * and an item entry. On the main thread it hands them to the adapter or shows an empty message.
 * The activity registers with the default EventBus in onCreateView and unregisters in onDestroy;
 * while registered, it closes itself when "ability.has.been.selected" is posted. Leaving by
 * toolbar or back posts "ability.show.list.activity.finish" first.
 */
package com.altavio.modules.view.teacher.ability.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.ability.AbilityStandard
import com.altavio.modules.pojo.ability.response.AbilityStandardResponse
import com.altavio.modules.service.AbilityService
import com.altavio.modules.view.teacher.ability.adapter.AbilityStandardAdapter
import com.altavio.utils.statistic.statisticCountEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.ability_standard_activity_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response
import java.util.Collections

class AbilityStandardActivity : BaseHeadActivity() {

    private lateinit var mAdapter: AbilityStandardAdapter

    /**
     * Delivered on the main thread; any other action on the bus is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun abilityHasBeenSelectedEvent(message: EventMessage<*>){
        if (message.action == "ability.has.been.selected") {
            finish()
        }
    }

    companion object {
        /**
         * Only builds the intent; starting the activity is left to the caller.
         */
        fun getIntent(context: Context): Intent {
            return Intent(context, AbilityStandardActivity::class.java)
        }
    }

    override fun getLayout(): Int {
        return R.layout.ability_standard_activity_layout
    }

    override fun getNavigationClick(): View.OnClickListener {
        return object :View.OnClickListener{
            override fun onClick(v: View?) {
                EventBus.getDefault().post(EventMessage<String>("ability.show.list.activity.finish"))
                finish()
            }
        }
    }

    /**
     * Posts the same event as the toolbar navigation, so both ways out send the finish action
     * before this screen closes.
     */
    override fun onBackPressed() {
        EventBus.getDefault().post(EventMessage<String>("ability.show.list.activity.finish"))
        finish()
        super.onBackPressed()
    }

    override fun getHeadTitle(): Int {
        return 0
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // The check avoids registering twice, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        initUIShow(recyclerView.parent as ViewGroup)
        initRecyclerView()
        initAdapter()
        getData()
        onClick()
    }

    private fun onClick() {
        searchLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                statisticCountEvent(this@AbilityStandardActivity, "standard_search")
                AbilitySearchActivity.start(this@AbilityStandardActivity)
            }
        })
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)
    }

    private fun initAdapter() {
        mAdapter = AbilityStandardAdapter(ArrayList())
        mAdapter.bindToRecyclerView(recyclerView)
    }

    private fun getData() {
        showUILoading()
        AbilityService.THIS.getAbilityStandard()
            .observeOn(Schedulers.io())
            .map(Function<List<AbilityStandardResponse>, ArrayList<SectionEntity<AbilityStandard>>> { listAbility->
                val result = ArrayList<SectionEntity<AbilityStandard>>()
                // Standards with no knowledges are dropped, and each remaining one yields two
                // entries, so 3 standards with one empty give 4 entries.
                listAbility.forEach { standardResponse ->
                    if (standardResponse.knowledges.isNotEmpty()){
                        // Section header followed by the standard's own item
                        val data = object : SectionEntity<AbilityStandard>(true, ""){}
                        // The header is made with empty header text and carries its standard in t,
                        // converted by a separate call from the item entry.
                        data.t = standardResponse.toAbilityStandard()
                        result.add(data)

                        result.add(object :SectionEntity<AbilityStandard>(standardResponse.toAbilityStandard()){})
                    }
                }
                return@Function result
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DataCallback<ArrayList<SectionEntity<AbilityStandard>>>(){
                override fun successful(
                    t: ArrayList<SectionEntity<AbilityStandard>>?,
                    response: Response<*>?
                ) {
                    dismissUIShow()
                    // A null result changes nothing; an empty one clears the old rows and shows
                    // the empty message.
                    if(t != null){
                        if (t.isNotEmpty()){
                            hideEmptyAbility()
                            mAdapter.setNewData(t)
                        }else{
                            mAdapter.setNewData(Collections.emptyList())
                            showEmptyAbility()
                        }
                    }
                }

                override fun failed(
                    message: String?,
                    call: Call<ArrayList<SectionEntity<AbilityStandard>>>?
                ) {
                    // A failure only dismisses loading and shows the message; the list and the
                    // empty layout keep their previous state.
                    dismissUIShow()
                    if(message != null){
                        showToast(message)
                    }
                }
            })
    }

    /**
     * Styles the empty layout every time before showing the no-ability hint.
     */
    private fun showEmptyAbility() {
        emptyLayout.setTextSize(17.toFloat())
        emptyLayout.setBackgroundColor(Color.WHITE)
        emptyLayout.setTextColor(Color.parseColor("#757575"))
        emptyLayout.hideBackground()
        emptyLayout.showEmpty(getString(R.string.hint_none_ability_system))
    }

    private fun hideEmptyAbility() {
        emptyLayout.hide()
    }

    override fun onDestroy() {
        // Paired with the registration in onCreateView, so the bus stops delivering events to a
        // destroyed activity.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

}
