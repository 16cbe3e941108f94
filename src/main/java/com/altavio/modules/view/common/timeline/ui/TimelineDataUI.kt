/*
 * Empty open Serializable base that gives the different timeline item types one shared supertype.
 */
package com.altavio.modules.view.common.timeline.ui

import java.io.Serializable

open class TimelineDataUI: Serializable{
}
