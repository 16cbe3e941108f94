package com.altavio.modules.event

class ScanInviteKithSuccessEvent
