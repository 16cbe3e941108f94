/*
 * A form field for choosing a location: it shows a title and a text row, and tapping it opens
 * AddressSearchActivity while subscribing to Geo results from RxRecordUtils under the field's
 * viewId. Each Geo received sets the text to name·city and stores its id in mGeoId, which getData
 * returns. It also writes the id and text back into the draft's LocationAttribute.
 * createRecordView sets up the title, empty text and viewId from a template field, and
 * fillContentFromDraft restores a saved choice. The click handler exists only after startActivity
 * has run.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.altavio.R
import com.altavio.modules.pojo.Geo
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.view.common.address.activity.AddressSearchActivity
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.statistic.statisticCountEvent

@Suppress("PrivatePropertyName")
class LocationSelectorView(context: Context) : BaseRecordView<Int>(context) {

    init {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.record_view_normal_view_layout, null)
        addView(view)
    }

    /**
     * The chosen geo id. It stays 0 until a draft or a picked Geo supplies one.
     */
    private var mGeoId = 0

    override fun showAsterisk(show: Boolean): BaseRecordView<Int> {
        val asterisk = findViewById<TextView>(R.id.asterisk)
        asterisk.visibility = if (show) View.VISIBLE else View.INVISIBLE
        return this
    }

    override fun isAsteriskVisible(): Boolean {
        val asterisk = findViewById<TextView>(R.id.asterisk)
        return asterisk.visibility == View.VISIBLE
    }

    /**
     * Presence is judged by the text on screen, not by mGeoId, so restored draft text alone counts
     * as data.
     */
    override fun hasData(): Boolean {
        val itemText: TextView = findViewById(R.id.itemText)
        return itemText.text.isNotEmpty()
    }

    /**
     * The error stays on the title until text arrives from a draft or a pick, which clears it.
     */
    override fun requestError(error: String) {
        val itemTitle: TextView = findViewById(R.id.itemTitle)
        itemTitle.requestFocus()
        itemTitle.error = error
    }

    fun setTitle(text: String): LocationSelectorView {
        val itemTitle: TextView = findViewById(R.id.itemTitle)
        itemTitle.text = text
        return this
    }

    fun setText(text: String): LocationSelectorView {
        val itemText: TextView = findViewById(R.id.itemText)
        itemText.text = text
        return this
    }

    override fun getData(): Int {
        return mGeoId
    }

    override fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {
        setTitle(templateField.name)
        setText("")
        viewId = templateField.id
        showAsterisk(templateField.required)
    }

    override fun fillContentFromDraft(draftField: RecordDraft.DraftField) {
        // A missing payload is replaced by an empty LocationAttribute so later picks have an
        // object to write into. A present payload restores text and id only when its title is
        // non-empty.
        val attribute = draftField.data as RecordDraft.LocationAttribute?
        if (attribute == null) {
            draftField.data = RecordDraft.LocationAttribute()
        } else {
            if (StringUtils.isNotEmpty(attribute.title)) {
                setText(attribute.title)
                val itemTitle: TextView = findViewById(R.id.itemTitle)
                itemTitle.error = null
                mGeoId = attribute.geo_id
                mDataChangeListener?.onDataChanged(mGeoId)
            }
        }
        initDraftField(draftField)
    }

    override fun startActivity() {
        setOnClickListener {
            // Taps that isFastClick flags return before any subscription or activity launch.
            if (LetuUtils.isFastClick()) return@setOnClickListener
            statisticCountEvent("locationPage_view")
            // The subscription is made before the activity starts. The same viewId is sent as the
            // subscribe_id extra, so both sides use one key.
            RxRecordUtils.getInstance<Geo>().add(viewId)
                    .subscribe { geo ->
                        setModified(true)
                        val itemText = findViewById<TextView>(R.id.itemText)
                        // A Geo with name "Park" and city "Lyon" shows as "Park·Lyon".
                        itemText.text = "${geo.name}·${geo.city}"
                        val text = findViewById<TextView>(R.id.itemText).text
                        if (text.isNotEmpty()) {
                            val itemTitle: TextView = findViewById(R.id.itemTitle)
                            itemTitle.error = null
                        }
                        mGeoId = geo.id
                        // After the listener is told, the draft's LocationAttribute, if both
                        // draftField and its data exist, gets the same id and the displayed text.
                        mDataChangeListener?.onDataChanged(mGeoId)
                        (draftField?.data as RecordDraft.LocationAttribute?)?.geo_id = mGeoId
                        (draftField?.data as RecordDraft.LocationAttribute?)?.title = findViewById<TextView>(R.id.itemText).text.toString()
                    }
            val intent = Intent(context, AddressSearchActivity::class.java)
            intent.putExtra("subscribe_id", viewId)
            context.startActivity(intent)
        }

    }

}
