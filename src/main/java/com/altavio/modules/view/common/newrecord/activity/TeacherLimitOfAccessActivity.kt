/*
 * Lets the user pick one teacher visibility option and, for the "class" option, which joined
 * classes it covers, then returns that choice to the screen that opened it. getIntentData reads
 * the options, hint, subscription id and current choice from the intent, and uses saved state only
 * for values that came back empty or zero. initUi builds an empty adapter, and initData fills it
 * once the joined classes are loaded from OrgCache. The adapter reports each pick through
 * selectVisibility into mVisibleData. The confirm menu item checks that choice, publishes it
 * through RxRecordUtils under mSubscribeId and closes the screen.
 */
package com.altavio.modules.view.common.newrecord.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.altavio.R
import com.altavio.constant.C
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.event.record.VisibleTeacherEvent
import com.altavio.modules.pojo.newrecord.NewRecordVisibility
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.view.common.newrecord.adapter.TeacherLimitOfAccessAdapter
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

class TeacherLimitOfAccessActivity : BaseHeadActivity(), TeacherLimitOfAccessAdapter.OnClickListener {

    /**
     * Created in initUi; initData's subscriber and the setAccess and setListener calls in
     * onCreateView need it to exist first.
     */
    private lateinit var mAdapter: TeacherLimitOfAccessAdapter
    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * Key that RxRecordUtils.onNext uses to route the result; it stays 0 when neither the intent
     * nor saved state has it.
     */
    private var mSubscribeId: Int = 0
    /**
     * The current choice: adapter callbacks overwrite it, and the confirm item publishes this same
     * instance.
     */
    private var mVisibleData = VisibleTeacherEvent()
    private var mVisibilities = ArrayList<NewRecordVisibility>()
    private var mHint = ""

    /**
     * Replaces both fields on every adapter callback, so the last pick wins.
     */
    override fun selectVisibility(access: String, classIds: ArrayList<Int>) {
        mVisibleData.access = access
        mVisibleData.classIds = classIds
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {

        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolBar?.setTitleTextColor(Color.parseColor("#212121"))

        // The order matters: the hint must be read before initUi shows it, and initUi must build
        // mAdapter before initData and setAccess use it.
        getIntentData(savedInstanceState)
        initUi(mHint)
        initData(mVisibilities)
        mAdapter.setAccess(mVisibleData.access)
        mAdapter.setListener(this)
    }

    /**
     * Intent values come first, and saved state only fills a field that is still zero or empty.
     * For example, with an intent subscription id of 5 and a saved id of 7, the id stays 5.
     */
    private fun getIntentData(savedInstanceState: Bundle?) {
        mSubscribeId = intent.getIntExtra(SUBSCRIBE_ID, 0)
        mVisibilities = intent.getSerializableExtra(TEACHER_VISIBILITIES) as ArrayList<NewRecordVisibility>
        mHint = intent.getStringExtra(HINT)
        mVisibleData.access = intent.getStringExtra(DEFAULT_ACCESS)
        mVisibleData.classIds = intent.getIntegerArrayListExtra(SELECT_CLASS_IDS)
        if (savedInstanceState != null) {
            if (mSubscribeId == 0) {
                mSubscribeId = savedInstanceState.getInt(SUBSCRIBE_ID, 0)
            }
            if (mVisibilities.isEmpty()) {
                mVisibilities = savedInstanceState.getSerializable(TEACHER_VISIBILITIES) as ArrayList<NewRecordVisibility>
            }
            if (mHint.isEmpty()) {
                mHint = savedInstanceState.getString(HINT)
            }
            if (mVisibleData.access.isEmpty()) {
                mVisibleData.access = savedInstanceState.getString(DEFAULT_ACCESS)
            }
            if (mVisibleData.classIds.isEmpty()) {
                mVisibleData.classIds = savedInstanceState.getIntegerArrayList(SELECT_CLASS_IDS)
            }
        }
    }

    /**
     * Writes the five values under the same keys getIntentData reads back after the activity is
     * recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(SUBSCRIBE_ID, mSubscribeId)
        outState.putSerializable(TEACHER_VISIBILITIES, mVisibilities)
        outState.putString(HINT, mHint)
        outState.putString(DEFAULT_ACCESS, mVisibleData.access)
        outState.putIntegerArrayList(SELECT_CLASS_IDS, mVisibleData.classIds)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(R.string.ok)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Consumes every click, but publishes only when the choice passes both checks below; fast
     * repeat clicks are ignored.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (LetuUtils.isFastClick()) {
            return true
        }

        // "optional" counts as no choice made.
        if (mVisibleData.access.isEmpty() || mVisibleData.access == "optional") {
            showToast(getString(R.string.hint_please_select))
            return true
        }

        // The "class" option needs at least one class selected.
        if (mVisibleData.access == "class" && mVisibleData.classIds.isEmpty()) {
            showToast(getString(R.string.hint_please_select_classes))
            return true
        }
        // Publishes before finish so the subscriber gets the choice while this screen closes.
        RxRecordUtils.getInstance<VisibleTeacherEvent>().onNext(mSubscribeId, mVisibleData)
        finish()
        return true
    }

    override fun getHeadTitle(): Int {
        return R.string.title_select_visible_permission
    }

    override fun getLayout(): Int {
        return R.layout.teacher_limit_of_access_activity_layout
    }

    private fun initUi(hint: String) {
        // The hint row is shown only when the hint is not empty.
        findViewById<TextView>(R.id.hintText).visibility = if (StringUtils.isEmpty(hint)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.hintText).text = hint
        val list = ArrayList<MultiItemEntity>()
        // Starts empty; initData replaces the data once the classes are loaded.
        mAdapter = TeacherLimitOfAccessAdapter(list)
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.recycler).setHasFixedSize(true)

        mAdapter.bindToRecyclerView(findViewById(R.id.recycler))
    }

    /**
     * Reads the joined classes on the io scheduler and builds the list on the main thread. It
     * keeps the order of the given options, and only the "class" option gets children.
     */
    private fun initData(visibilities: ArrayList<NewRecordVisibility>) {
        Observable.create<List<OrgClass>> {
            it.onNext(OrgCache.THIS.myJoinedClasses)
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { orgClasses ->
            val list = ArrayList<MultiItemEntity>()
            visibilities.forEach {
                val item = it.toVisibility()
                when (item.value) {
                    "class" -> {
                        // the class option lists the joined classes as its children
                        orgClasses.forEach {
                            item.addSubItem(it)
                        }
                        list.add(item)
                    }
                    else -> {
                        list.add(item)
                    }
                }
            }
            // When classes are preselected, the adapter gets their ids before the data is set, and
            // every expandable item is opened.
            if (mVisibleData.classIds.isNotEmpty()) {
                mAdapter.setClassIds(mVisibleData.classIds)
                mAdapter.setNewData(list)
                mAdapter.expandAll()
            } else {
                mAdapter.setNewData(list)
            }
        }
    }

    /**
     * Copies the display name, description and raw value; the value is what the menu checks
     * compare with "optional" and "class".
     */
    fun NewRecordVisibility.toVisibility(): Visibility {
        val visibility = Visibility()
        visibility.name = this.getTextName()
        visibility.description = this.getTextDescription()
        visibility.value = this.value
        return visibility
    }

    /**
     * One expandable list row whose sub-items are OrgClass entries; its item type tells the
     * multi-type adapter which layout to use.
     */
    class Visibility : AbstractExpandableItem<OrgClass>(), Serializable, MultiItemEntity {
        var name: String = ""
        var description: String = ""
        var value: String = ""

        override fun getLevel(): Int {
            return 90004
        }

        override fun getItemType(): Int {
            return C.MultiAdapterType.VISIBILITY
        }
    }

    /**
     * These keys serve both the intent extras and the saved instance state.
     */
    companion object {
        private const val SUBSCRIBE_ID = "subscribe_id"
        private const val TEACHER_VISIBILITIES = "teacher_visibilities"
        private const val HINT = "hint"
        private const val DEFAULT_ACCESS = "default_access"
        private const val SELECT_CLASS_IDS = "select_class_ids"

        /**
         * Builds an explicit intent for this activity and adds no extras itself.
         */
        fun getIntent(context: Context): Intent {
            return Intent(context, TeacherLimitOfAccessActivity::class.java)
        }
    }
}
