package com.altavio.common

/**
 * An action-only message, for Kotlin callers where no payload type can be inferred.
 */
fun EventMessage(action: String) = EventMessage<Any>(action)
