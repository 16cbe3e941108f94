/*
 * Screen contract for choosing a kith relation type; it adds nothing to IBaseView.
 */
package com.altavio.modules.view.parent.mine.ui

import com.altavio.base.IBaseView

interface IMineKithRelationTypeView : IBaseView {
}
