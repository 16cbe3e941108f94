/*
 * Runs parent searches by text or by tag and reports the outcome to one IParentSearchView. Each
 * entry point hands SearchService a fresh SearchCallback that records the keyword, which is null
 * for tags, and whether the call is a refresh. On success, the callback stops loading, writes the
 * keyword onto the result, and picks between load-more, empty state and refresh. On failure, it
 * stops loading and shows the message as a toast.
 */
package com.altavio.modules.view.parent.search.presenter;

import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.search.parent.ParentSearch;
import com.altavio.modules.service.SearchService;
import com.altavio.modules.view.parent.search.ui.IParentSearchView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Presenter for parent search by text or by tag, each with a refresh and a load-more variant.
 * userIds limits the search to those children.
 */
public class ParentSearchPresenter {

    private IParentSearchView mSearchView;

    public ParentSearchPresenter(IParentSearchView searchView) {
        mSearchView = searchView;
    }

    public void refreshParentTextSearch(String searchText, String userIds, int page) {
        // The text calls pass the service the same boolean that the callback receives as its
        // refresh flag.
        SearchService.THIS.parentSearchByText(true, searchText, userIds, page, new SearchCallback(searchText, true));
    }

    public void loadMoreParentTextSearch(String searchText, String userIds, int page) {
        SearchService.THIS.parentSearchByText(false, searchText, userIds, page, new SearchCallback(searchText, false));
    }

    public void refreshParentTagSearch(int tagId, String userIds, int page) {
        // Tag searches record a null keyword, which successful() then writes onto the result.
        SearchService.THIS.parentSearchByTag(tagId, userIds, page, new SearchCallback(null, true));
    }

    public void loadMoreParentTagSearch(int tagId, String userIds, int page) {
        SearchService.THIS.parentSearchByTag(tagId, userIds, page, new SearchCallback(null, false));
    }

    private class SearchCallback extends DataCallback<ParentSearch> {
        private final String mKeyword;
        private final boolean mRefresh;

        SearchCallback(String keyword, boolean refresh) {
            mKeyword = keyword;
            mRefresh = refresh;
        }

        @Override
        public void successful(ParentSearch data, Response response) {
            mSearchView.stopLoad();
            // The result carries back the text it was searched with. For tag searches, the keyword
            // is null.
            data.keyword = mKeyword;
            // An empty load-more page still goes to loadMoreComplete. Only a refresh can show the
            // empty state.
            if (!mRefresh) {
                mSearchView.loadMoreComplete(data);
            } else if (data.isEmpty()) {
                mSearchView.showEmpty();
            } else {
                mSearchView.refreshComplete(data);
            }
        }

        @Override
        public void failed(String message, Call<ParentSearch> call) {
            mSearchView.stopLoad();
            mSearchView.showToast(message);
        }
    }
}
