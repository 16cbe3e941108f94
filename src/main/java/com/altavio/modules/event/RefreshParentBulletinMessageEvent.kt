package com.altavio.modules.event

class RefreshParentBulletinMessageEvent(val schoolName: String)
