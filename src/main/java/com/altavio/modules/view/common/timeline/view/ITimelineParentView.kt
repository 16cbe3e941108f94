/*
 * Extends the timeline view contract with one empty-children callback.
 */
package com.altavio.modules.view.common.timeline.view

interface ITimelineParentView: ITimelineView {

    fun showEmptyChildren()
}
