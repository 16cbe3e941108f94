package com.altavio.modules.pojo.school.album

import com.altavio.modules.network.PagingResponse

/**
 * 幼稚园云相册返回
 */
class SchoolAlbumResponse : PagingResponse<SchoolAlbumFile>()
