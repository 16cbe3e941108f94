/*
 * Mutable holder pairing a MediaBean list, empty by default, with an isPhotoOriginal flag that
 * starts false.
 */
package com.altavio.modules.event.record

import com.altavio.modules.view.common.selector.bean.MediaBean

class MediaEvent {

    var datas: List<MediaBean> = ArrayList()
    var isPhotoOriginal: Boolean = false
}
