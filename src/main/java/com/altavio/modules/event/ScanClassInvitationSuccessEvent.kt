package com.altavio.modules.event

class ScanClassInvitationSuccessEvent
