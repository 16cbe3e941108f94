package com.altavio.modules.view.common.bulletin.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.altavio.R
import com.altavio.base.BaseSupportFragment
import com.altavio.modules.cache.BulletinTemplateCache
import com.altavio.modules.event.bulletin.BulletinTemplateUpdateEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.notification.BulletinTemplate
import com.altavio.modules.service.BulletinService
import com.altavio.modules.view.common.bulletin.adapter.BulletinTemplateAdapter
import com.altavio.utils.DensityUtil
import com.altavio.views.CommonEmptyView
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

class BulletinTemplateFragment : BaseSupportFragment() {

    lateinit var mData: List<BulletinTemplate>
    lateinit var mAdapter: BulletinTemplateAdapter
    lateinit var mLayoutManager: LinearLayoutManager
    var mTemplateType = 0

    companion object {

        fun getInstance(type: Int): BulletinTemplateFragment {
            val fragment = BulletinTemplateFragment()
            val bundle = Bundle()
            bundle.putInt("template_type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(container: View?, bundle: Bundle?) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        EventBus.getDefault().register(this)
        mTemplateType = arguments?.getInt("template_type", 0) ?: 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUIShow(requireView().findViewById(R.id.mRecyclerView))
        initRecycleView()
        loadData()
        BulletinService.THIS.getBulletinTemplate(getBaseActivity())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBulletinTemplateUpdate(eventMessage: BulletinTemplateUpdateEvent) {
        if (view == null) return
        loadData()
    }

    private fun loadData() {
        BulletinTemplateCache.getBulletinTemplatesFromDb(mTemplateType).subscribe(object : DataCallback<List<BulletinTemplate>>() {
            override fun onSubscribe(disposable: Disposable) {
                showUILoading()
            }

            override fun successful(t: List<BulletinTemplate>?, response: Response<*>?) {
                dismissUIShow()
                if (!t.isNullOrEmpty()) {
                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.VISIBLE
                    requireView().findViewById<CommonEmptyView>(R.id.mEmptyView).hide()
                    mAdapter.replaceData(t)
                } else {
                    requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
                    requireView().findViewById<CommonEmptyView>(R.id.mEmptyView).showEmpty(getString(R.string.bulletin_template_list_empty))
                }
            }

            override fun failed(message: String?, call: Call<List<BulletinTemplate>>?) {
                dismissUIShow()
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
                requireView().findViewById<CommonEmptyView>(R.id.mEmptyView).showEmpty(getString(R.string.bulletin_template_list_empty))
            }
        })
    }

    private fun initRecycleView() {
        mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
                .layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
                .addItemDecoration(VerticalDividerItemDecoration.Builder(activity)
                        .color(Color.parseColor("#ffffff")).size(DensityUtil.dip2px(activity, 10f)).build())
        mAdapter = BulletinTemplateAdapter(ArrayList(), requireActivity())
        mAdapter.bindToRecyclerView(requireView().findViewById(R.id.mRecyclerView))
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getLayout(): Int {
        return R.layout.bulletin_template_fragment_layout
    }
}
