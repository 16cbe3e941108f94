package com.altavio.modules.event

class UserRelationUpdateEvent
