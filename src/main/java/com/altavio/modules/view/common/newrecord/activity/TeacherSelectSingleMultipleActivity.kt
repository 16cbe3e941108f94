/*
 * Shows a list of strings in a RecyclerView and lets the user pick one (type "single") or toggle
 * several (type "multiple"). onCreateView reads the list, the current picks, the mode and the
 * subscribe id from the intent, falls back to saved state for the lists, and then builds the
 * adapter. Adapter taps come back through onClick, which edits mSelected and pushes it back to the
 * adapter. The result leaves through RxRecordUtils under mSubscribeId: a single pick is sent at
 * once from onClick, while a multiple selection is sent only when a menu item is chosen.
 */
package com.altavio.modules.view.common.newrecord.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.view.common.newrecord.adapter.TeacherSelectAdapter
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.utils.LetuUtils

class TeacherSelectSingleMultipleActivity: BaseHeadActivity(), TeacherSelectAdapter.OnClickListenter{

    /**
     * Key passed with every result to RxRecordUtils; it is 0 when the intent has no subscribe_id.
     */
    private var mSubscribeId: Int = 0
    private var mData: ArrayList<String>? = null
    private var mSelected: ArrayList<String>? = null
    private var mType: String = SINGLE

    private lateinit var mAdapter: TeacherSelectAdapter
    private lateinit var mLayoutManager: LinearLayoutManager
    
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Only multiple mode gets a complete item, because single mode finishes straight from
        // onClick.
        when(mType){
            MULTIPLE -> menu?.add(R.string.complete)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A tap that LetuUtils.isFastClick reports as fast is consumed without sending anything or
        // closing.
        if(LetuUtils.isFastClick())
            return true

        if(mSelected != null) {
            // Sends the whole selection list, which may be empty, and the screen then closes
            // either way.
            RxRecordUtils.getInstance<ArrayList<String>>().onNext(mSubscribeId, mSelected!!)
        }
        finish()
        return true
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))

        toolBar?.title = intent.getStringExtra("title") ?: ""

        mSubscribeId = intent.getIntExtra("subscribe_id", 0)
        mType = intent.getStringExtra("type")!!

        mData = intent.getStringArrayListExtra("data")
        mSelected = intent.getStringArrayListExtra("selected")

        // Intent values win, and saved lists fill in only what the intent lacks.
        if(savedInstanceState != null){
            if(mData == null)
                mData = savedInstanceState.getStringArrayList("data")
            if(mSelected == null)
                mSelected = savedInstanceState.getStringArrayList("selected")
        }

        // Without data the screen stays empty: no adapter is built, so no onClick can arrive.
        if(mData == null)
            return

        if(mSelected == null)
            mSelected = ArrayList()

        initUI()
        // Rebuilds the menu so onCreateOptionsMenu sees the mType just read.
        invalidateOptionsMenu()
    }

    private fun initUI(){
        mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager

        if(mData != null)
            mAdapter = TeacherSelectAdapter(mData!!, this)
        if(mSelected != null)
            mAdapter.setSelectedItem(mSelected!!)
        mAdapter.bindToRecyclerView(findViewById(R.id.recyclerView))
    }

    override fun getHeadTitle(): Int {
        return 0
    }

    override fun getLayout(): Int {
        return R.layout.teacher_select_single_multiple_activity_layout
    }

    /**
     * Saves both lists so that a recreated screen can restore them when the intent lacks them.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArrayList("data", mData)
        outState.putStringArrayList("selected", mSelected)
        super.onSaveInstanceState(outState)
    }

    override fun onClick(select: String, position: Int) {
        if(mSelected == null) return
        when(mType){
            SINGLE -> {
                // Here mSelected holds at most one entry: ["A"] followed by a tap on "B" becomes
                // ["B"], which is then sent before the screen closes.
                if(mSelected!!.isEmpty())
                    mSelected!!.add(select)
                else
                    mSelected!![0] = select
                mAdapter.setSelectedItem(mSelected!!)
                RxRecordUtils.getInstance<String>().onNext(mSubscribeId, select)
                finish()
            }
            MULTIPLE -> {
                // Toggles the tapped entry: with ["A","B"], tapping "A" leaves ["B"], and tapping
                // "C" then gives ["B","C"]. Only the first equal entry is removed.
                if(mSelected!!.contains(select)){
                    val iterator = mSelected!!.iterator()
                    while (iterator.hasNext()){
                        val next = iterator.next()
                        if(next == select){
                            iterator.remove()
                            break
                        }
                    }
                } else {
                    mSelected!!.add(select)
                }
                mAdapter.setSelectedItem(mSelected!!)
            }
        }

    }

    companion object {

        const val SINGLE = "single"
        const val MULTIPLE = "multiple"

        /**
         * Sets only the data list; onCreateView also reads type (required), subscribe_id, title
         * and selected, which callers add themselves.
         */
        fun getIntent(context: Context, data: ArrayList<String>): Intent {
            val intent = Intent(context, TeacherSelectSingleMultipleActivity::class.java)
            intent.putStringArrayListExtra("data", data)
            return intent
        }
    }
}
