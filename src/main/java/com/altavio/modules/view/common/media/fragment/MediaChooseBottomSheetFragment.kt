/*
 * Shows a bottom sheet that lets the user pick media either from local storage or from the school
 * cloud album. The already selected MediaBean list arrives as the "medias" argument and is handed
 * to whichever picker is chosen. Both pickers are started on the host activity with
 * C.RequestCode.MEDIA_SELECT, so the result reaches the host activity and not this fragment, which
 * dismisses itself straight away.
 */
package com.altavio.modules.view.common.media.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.altavio.R
import com.altavio.constant.C
import com.altavio.modules.view.common.media.activity.ChooseStoryMediaActivity
import com.altavio.modules.view.common.selector.bean.MediaBean
import com.altavio.modules.view.teacher.album.activity.SchoolAlbumChooseActivity
import com.altavio.utils.statistic.statisticCountEvent

class MediaChooseBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.media_choose_bottom_fragment_layout, container, false)
        // With no arguments the sheet dismisses, though onViewCreated still runs with an empty
        // list.
        if (arguments == null) {
            dismiss()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing "medias" argument becomes an empty list, so the pickers always get a non-null
        // list.
        val medias = (arguments?.getSerializable("medias") as ArrayList<MediaBean>?)?:ArrayList()
        initUI()
        setClickListener(medias)
    }

    private fun initUI() {
        view!!.findViewById<TextView>(R.id.fromLocalTV).setText(R.string.choose_from_local)
        view!!.findViewById<TextView>(R.id.fromCloudTV).setText(R.string.choose_from_cloud)
    }

    private fun setClickListener(medias: ArrayList<MediaBean>) {
        view!!.findViewById<TextView>(R.id.fromLocalTV).setOnClickListener {
            // Local picking passes the list as "selected_media", while the cloud album gets it as
            // "medias".
            var intent = Intent(activity, ChooseStoryMediaActivity::class.java)
            intent.putExtra("selected_media", medias)
            activity?.startActivityForResult(intent, C.RequestCode.MEDIA_SELECT)
            dismiss()

        }
        view!!.findViewById<TextView>(R.id.fromCloudTV).setOnClickListener {
            statisticCountEvent("chooseFromPhotoAlbum")
            var iIntent = Intent(activity, SchoolAlbumChooseActivity::class.java)
            iIntent.putExtra("medias", medias)
            activity?.startActivityForResult(iIntent, C.RequestCode.MEDIA_SELECT)
            dismiss()
        }
        view!!.findViewById<TextView>(R.id.cancelView).setOnClickListener {
            dismiss()
        }
    }

}
