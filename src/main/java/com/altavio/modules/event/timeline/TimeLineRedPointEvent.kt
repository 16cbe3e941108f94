/*
 * Empty class with no fields or methods, so only its type carries meaning.
 */
package com.altavio.modules.event.timeline

class TimeLineRedPointEvent
