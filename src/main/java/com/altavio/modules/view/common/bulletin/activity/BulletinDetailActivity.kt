/*
 * Shows a single bulletin fetched from BulletinService by the id passed in the Intent. The content
 * list and the receiver list are filled only when the response arrives, and the receiver list
 * stays hidden unless the caller asked for receivers and some exist. Callers start it through
 * openBulletinDetailActivity, which sets both extras.
 */
package com.altavio.modules.view.common.bulletin.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.bulletin.BulletinResultWrapper
import com.altavio.modules.pojo.notification.Bulletin
import com.altavio.modules.service.BulletinService
import com.altavio.modules.view.common.bulletin.adapter.BulletinDetailGuardianInfoAdapter
import com.altavio.modules.view.common.bulletin.adapter.BulletinMessageAdapter
import retrofit2.Call
import retrofit2.Response

/**
 * One bulletin, loaded by "bulletin_id". With "show_receivers" (the sender's view) the guardians it
 * went to are listed with their read state.
 */
class BulletinDetailActivity : BaseHeadActivity() {

    override fun getHeadTitle(): Int = R.string.title_bulletin_detail

    override fun getLayout(): Int = R.layout.bulletin_detail_activity_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // A missing id falls back to 0, and that 0 is still sent to the server.
        val bulletinId = intent.getIntExtra("bulletin_id", 0)
        val showReceivers = intent.getBooleanExtra("show_receivers", false)
        val contentList = findViewById<RecyclerView>(R.id.bulletinDetailRvContent)
        val receiverList = findViewById<RecyclerView>(R.id.bulletinDetailRvReceivers)
        contentList.layoutManager = LinearLayoutManager(this)
        receiverList.layoutManager = LinearLayoutManager(this)
        // Hidden until the response shows there are receivers to list.
        receiverList.visibility = View.GONE

        // bindToLifecycle ties the request to this activity, so the callback does not run on a
        // screen that has gone away.
        BulletinService.THIS.getBulletinById(bulletinId)
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<BulletinResultWrapper>() {
                    override fun successful(data: BulletinResultWrapper?, response: Response<*>?) {
                        // A response without a bulletin leaves both lists empty.
                        val bulletin = data?.bulletin ?: return
                        // The content adapter gets a one-element list, so the single bulletin
                        // reuses the list-item layout.
                        BulletinMessageAdapter(arrayListOf<Bulletin>(bulletin), this@BulletinDetailActivity)
                                .bindToRecyclerView(contentList)
                        // The receiver list needs both the flag from the caller and a non-empty
                        // receivers list.
                        if (showReceivers && !bulletin.receivers.isNullOrEmpty()) {
                            receiverList.visibility = View.VISIBLE
                            BulletinDetailGuardianInfoAdapter(bulletin.receivers).bindToRecyclerView(receiverList)
                        }
                    }

                    // On failure only a toast appears; nothing is retried.
                    override fun failed(message: String?, call: Call<BulletinResultWrapper>?) {
                        showToast(message)
                    }
                })
    }

    companion object {
        @JvmStatic
        fun openBulletinDetailActivity(context: Context, bulletinId: Int, showReceivers: Boolean) {
            context.startActivity(Intent(context, BulletinDetailActivity::class.java)
                    .putExtra("bulletin_id", bulletinId)
                    .putExtra("show_receivers", showReceivers))
        }
    }
}
