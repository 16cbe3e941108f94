package com.altavio.modules.network.response.draft

class DraftBoxCountResponse {
    var count: Int = 0
}
