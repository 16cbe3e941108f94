/*
 * Hosts BookShelfFragment in the content container under a book-shelf toolbar and adds two
 * overflow-menu items. Search opens BookSearchActivity; scan opens BookScanActivity with source
 * "add_bookshelf", but only when OrgCache lists children with a guardian. Both items ignore clicks
 * that LetuUtils.isFastClick flags and log a count event before starting. A toolbar back-to-top
 * request is forwarded to the fragment. Because mFragment is lateinit, onBackToContentTop relies
 * on onCreateView having already run.
 */
package com.altavio.modules.view.parent.book.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.view.parent.book.fragment.BookShelfFragment
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.IBackToContentTopView

class BookShelfActivity : BaseHeadActivity(), IBackToContentTopView {

    lateinit var mFragment: BookShelfFragment
    private var userId: Int = 0

    /**
     * Returns 0 because onCreateView sets the toolbar title directly from a string.
     */
    override fun getHeadTitle(): Int {
        return 0
    }

    override fun getLayout(): Int {
        return R.layout.common_fragment_content_layout
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolbar.title = getString(R.string.title_book_shelf)

        // Replaces the three-dot overflow icon with the add icon, so the menu opens from an add
        // button.
        toolbar.overflowIcon = ContextCompat.getDrawable(this, R.mipmap.icon_add_new)

        mFragment = BookShelfFragment.getInstanceWithoutHeader(false)
        // commitAllowingStateLoss lets the add go through even after state has been saved, but
        // then the transaction is not kept across a restore.
        supportFragmentManager.beginTransaction().add(com.melsadex.santu.R.id.content, mFragment).commitAllowingStateLoss()
        // Registers this activity as the handler for the toolbar's back-to-top action.
        setBackToContentTop(com.melsadex.santu.R.id.toolbar, this)



    }


    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        //解决强制显示出图标的问题
        if (menu != null) {
            // The simple-name check limits the reflective call to MenuBuilder.
            // setOptionalIconsVisible is looked up and made accessible by reflection, and any
            // failure is swallowed, so the menu then opens without icons.
            if (menu.javaClass.simpleName == "MenuBuilder") {
                try {
                    val method = menu.javaClass.getDeclaredMethod("setOptionalIconsVisible", Boolean::class.javaPrimitiveType)
                    method.setAccessible(true)
                    method.invoke(menu, true)
                } catch (e: Exception) {
                }

            }
        }
        return super.onMenuOpened(featureId, menu)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null){
            // Items are added without ids and handled only by their own listeners. Returning false
            // leaves the click unconsumed.
            menu.add(getString(R.string.menu_book_shelf_search)).setIcon(R.mipmap.icon_search_new).setOnMenuItemClickListener(object: MenuItem.OnMenuItemClickListener{
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    if (LetuUtils.isFastClick()){
                        return false
                    }
                    statisticCountEvent("bookSearch_click", "source", "bookShelf")
                    val intent = BookSearchActivity.getIntent(this@BookShelfActivity)
                    startActivity(intent)
                    return false
                }

            })
            menu.add(getString(R.string.menu_book_shelf_scan)).setIcon(R.mipmap.icon_scan_new).setOnMenuItemClickListener(object: MenuItem.OnMenuItemClickListener{
                override fun onMenuItemClick(item: MenuItem?): Boolean {
                    if (LetuUtils.isFastClick()){
                        return false
                    }
                    // Scanning a book onto the shelf needs at least one child with a guardian.
                    // Otherwise the listener shows a hint and consumes the click.
                    if (OrgCache.THIS.myChildrenWithGuardian.isEmpty()) {
                        showToast(getString(R.string.hint_book_scan_no_child))
                        return true
                    }
                    statisticCountEvent("bookScan_click", "source", "bookShelf")
                    val bookScanIntent = BookScanActivity.getBookScanIntent(this@BookShelfActivity, "add_bookshelf")
                    startActivity(bookScanIntent)
                    return false
                }
            })
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onBackToContentTop() {
        mFragment.onBackToContentTop()
    }
}
