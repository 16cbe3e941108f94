/*
 * Lets the user pick a place for a record. After location permission and a location fix, it
 * reverse-geocodes each photo point with AMap, then asks GeoService for nearby places and lists
 * both; typing switches to a paged text search. A serial counter drops replies from searches that
 * a newer one has replaced. Choosing a row, or the none option in the header, returns the Geo as
 * the activity result, also pushes it to RxRecordUtils under the subscribe id from the intent,
 * then finishes. The search item appears only after a location fix succeeds.
 */
package com.altavio.modules.view.common.address.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.constant.C;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.Geo;
import com.altavio.modules.service.GeoService;
import com.altavio.modules.view.common.address.adapter.AddressItemAdapter;
import com.altavio.modules.view.common.address.adapter.AddressItemAdapter.AddressSectionEntity;
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils;
import com.altavio.utils.PermissionHelper;
import com.altavio.utils.SpannableUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.location.GaodeLocationHelper;
import com.altavio.utils.location.ILocationListener;
import com.altavio.utils.location.Point;
import com.orhanobut.logger.Logger;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class AddressSearchActivity extends BaseHeadActivity implements ILocationListener {

    @BindView(R.id.address_lv_list)
    RecyclerView mRecyclerView;
    AddressItemAdapter mAdapter;
    /**
     * Backing list for mAdapter; notifyAdapter rebuilds it in place, so the adapter must keep this
     * same instance.
     */
    ArrayList<AddressSectionEntity> mEntities = new ArrayList<>();
    @BindView(R.id.address_et_text)
    EditText mSearchText;
    @BindView(R.id.address_search_layout)
    LinearLayout mSearchLayout;
    @BindView(R.id.address_iv_clear)
    ImageView mClearImage;
    GaodeLocationHelper mGaodeLocationHelper;
    /**
     * Points passed in by the caller under photo_location; null or empty skips straight to the
     * nearby search.
     */
    ArrayList<Point> mPhotoLocation;
    private double mLongitude;
    private double mLatitude;
    private String mCity;
    /**
     * Places resolved from photo points, shown above the nearby results only while the search box
     * is empty.
     */
    ArrayList<Geo> mPhotoGeos = new ArrayList<>();
    /**
     * Current nearby or text-search results; replaced by a fresh search, appended to by load-more.
     */
    ArrayList<Geo> mSearchGeos = new ArrayList<>();
    GeocodeSearch mGeocodeSearch;
    /**
     * True while the search bar is open; drives the back key and which menu item is shown.
     */
    boolean mShowSearch = false;
    boolean isLocationSuccess = false;
    /**
     * One-based page of the text search; load-more raises it and rolls it back on a failure that
     * is still current.
     */
    int mCurrentPage = 1;
    Geo mSelectedGeo;
    /**
     * Null when the location fix gave no country, so the service gets no overseas flag.
     */
    private Boolean isOverseas = null;
    private int mSubscribeId = 0;
    /**
     * Raised by each fresh search; a reply whose captured value no longer matches this is ignored.
     */
    private int mSearchSerial = 0;
    /**
     * Raw formatted addresses already taken from photo points, used by hasPhotoGeo to skip
     * duplicates.
     */
    private ArrayList<String> mPhotoAddresses = new ArrayList<>();

    /**
     * Creates the location helper on the first grant and reuses it on retries; a refusal only
     * shows a hint.
     */
    void requestLocation(){
        PermissionHelper.INSTANCE.requestPermission(this, new PermissionHelper.OnPermissionRequest() {
            @Override
            public void allowed() {
                if (mGaodeLocationHelper == null) {
                    mGaodeLocationHelper = new GaodeLocationHelper(AddressSearchActivity.this);
                    mGaodeLocationHelper.setLocationListener(AddressSearchActivity.this);
                }
                mGaodeLocationHelper.requestLocation(0);
            }

            @Override
            public void refused() {
                PermissionHelper.INSTANCE.showRefusedHint(getString(R.string.hint_allow_location_permission), AddressSearchActivity.this);
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @OnClick(R.id.address_iv_clear)
    void clearText(){
        mSearchText.setText("");
    }

    @Override
    public void onBackPressed() {
        // Back closes the search bar first, and leaves the screen only when the bar is already
        // closed.
        if (mShowSearch) {
            hideSearch();
        } else {
            super.onBackPressed();
        }
    }

    @OnTextChanged(value = R.id.address_et_text, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void searchTextChanged(Editable editable){
        // An empty box reverts to the nearby list; any text restarts the text search from page
        // one, so each edit sends a request.
        if (StringUtils.isEmpty(editable.toString())) {
            mClearImage.setVisibility(View.GONE);
            searchAround();
        } else {
            mClearImage.setVisibility(View.VISIBLE);
            refreshSearchByText();
        }
        // Strips span styling from the edited text after the search has been started.
        SpannableUtils.removeSpanStyle(editable);
    }

    /**
     * With an empty box the list is the photo header and photo places (if any), the nearby header,
     * then the results; with text, only the results are shown, with no headers. A row is marked
     * selected when its latitude and longitude both exactly equal those of mSelectedGeo.
     */
    void notifyAdapter(){
        boolean showLatest = StringUtils.isEmpty(mSearchText.getText().toString());
        mEntities.clear();
        if (!mPhotoGeos.isEmpty() && showLatest) {
            mEntities.add(new AddressSectionEntity(true, getString(R.string.address_photo_location)));
            for (Geo photoGeo : mPhotoGeos) {
                mEntities.add(new AddressSectionEntity(photoGeo, mSelectedGeo != null && photoGeo.latitude == mSelectedGeo.latitude && photoGeo.longitude == mSelectedGeo.longitude));
            }
        }
        if (showLatest) {
            mEntities.add(new AddressSectionEntity(true, getString(R.string.address_around_location)));
        }
        for (Geo searchGeo : mSearchGeos) {
            mEntities.add(new AddressSectionEntity(searchGeo, mSelectedGeo != null && searchGeo.latitude == mSelectedGeo.latitude && searchGeo.longitude == mSelectedGeo.longitude));
        }
        mAdapter.notifyDataSetChanged();
    }

    void searchAround(){
        showUILoading();
        // Pre-increment, so this request owns a new serial and any earlier search or load-more
        // reply becomes stale.
        final int serial = ++mSearchSerial;
        GeoService.THIS.searchAround(mLongitude, mLatitude, mCity, isOverseas, 1).subscribe(new DataCallback<PagingResponse<Geo>>() {
            @Override
            public void successful(PagingResponse<Geo> response, Response response1) {
                if (serial != mSearchSerial) {
                    return;
                }
                dismissUIShow();
                mSearchGeos.clear();
                // The nearby list is a single page, so load-more is turned off.
                mAdapter.setEnableLoadMore(false);
                mSearchGeos.addAll(response.results);
                notifyAdapter();
            }

            @Override
            public void failed(String tips, Call<PagingResponse<Geo>> call) {
                dismissDialog();
                showErrorUIShow(tips, getString(R.string.hint_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchAround();
                    }
                });
            }
        });
    }

    void refreshSearchByText(){
        showUILoading();
        mCurrentPage = 1;
        final int serial = ++mSearchSerial;
        GeoService.THIS.searchByText(mSearchText.getText().toString(), mCity, isOverseas, mCurrentPage).subscribe(new DataCallback<PagingResponse<Geo>>() {
            @Override
            public void successful(PagingResponse<Geo> response, Response response1) {
                if (serial != mSearchSerial) {
                    return;
                }
                dismissUIShow();
                mSearchGeos.clear();
                // More pages exist when the total count exceeds what has been loaded; e.g. with a
                // page size of 20 and a count of 45, page 1 gives 45 > 20, so load-more stays on.
                mAdapter.setEnableLoadMore(response.count > mCurrentPage * C.Page.PAGE_SIZE);
                mSearchGeos.addAll(response.results);
                notifyAdapter();
            }

            @Override
            public void failed(String tips, Call<PagingResponse<Geo>> call) {
                showErrorUIShow(tips, getString(R.string.hint_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshSearchByText();
                    }
                });
            }
        });
    }

    void loadMoreSearchByText(){
        mCurrentPage++;
        // Captures the serial without raising it: a text or nearby search started meanwhile makes
        // this reply stale, while load-more itself does not cancel the current search.
        final int serial = mSearchSerial;
        GeoService.THIS.searchByText(mSearchText.getText().toString(), mCity, isOverseas, mCurrentPage).subscribe(new DataCallback<PagingResponse<Geo>>() {
            @Override
            public void successful(PagingResponse<Geo> response, Response response1) {
                if (serial != mSearchSerial) {
                    return;
                }
                mAdapter.loadMoreEnd();
                mAdapter.loadMoreComplete();
                // Continuing the example: with a page size of 20, a count of 45 and page 3, 45 <=
                // 60, so load-more is turned off and this last page is still appended.
                if (response.count <= mCurrentPage * C.Page.PAGE_SIZE) {
                    mAdapter.setEnableLoadMore(false);
                }
                mSearchGeos.addAll(response.results);
                notifyAdapter();
            }

            @Override
            public void failed(String tips, Call<PagingResponse<Geo>> call) {
                if (serial == mSearchSerial) {
                    // Undoes the page bump only for a current request, so the next load-more asks
                    // for the same page again.
                    mCurrentPage--;
                    mAdapter.loadMoreFail();
                }
                showToast(tips);
            }
        });
    }

    @Override
    public void finish() {
        // Hides the keyboard before closing so it does not stay up over the previous screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
        super.finish();
    }

    private void showSearch(){
        mShowSearch = true;
        mSearchLayout.setVisibility(View.VISIBLE);
        // Clears the navigation icon and title so the search layout takes the toolbar;
        // invalidateOptionsMenu then rebuilds the menu with the cancel item.
        getToolbar().setNavigationIcon(null);
        getToolbar().setTitle("");
        invalidateOptionsMenu();
        Logger.v(String.valueOf(mSearchText.requestFocus()));
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideSearch(){
        mShowSearch = false;
        mSearchLayout.setVisibility(View.GONE);
        // Clearing the text fires searchTextChanged, which restarts the nearby search.
        mSearchText.setText("");
        // Restores the back arrow, which closes the screen.
        getToolbar().setNavigationIcon(R.mipmap.icon_return);
        getToolbar().setTitle(R.string.story_location);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        invalidateOptionsMenu();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu depends on state: cancel while searching, a search icon only after a location
        // fix, and nothing otherwise.
        if (mShowSearch) {
            menu.add("cancel").setTitle(R.string.cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            if (isLocationSuccess) {
                // The title is overwritten with the literal search, which onOptionsItemSelected
                // matches.
                menu.add(R.string.hint_search).setTitle("search").setIcon(R.mipmap.icon_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are told apart by title, so these strings must match the ones set in
        // onCreateOptionsMenu.
        if (getString(R.string.cancel).equals(item.getTitle())) {
            hideSearch();
        } else if ("search".equals(item.getTitle())) {
            if (mShowSearch) {
                hideSearch();
            } else {
                showSearch();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the location helper, which exists only if permission was granted.
        if (mGaodeLocationHelper != null) {
            mGaodeLocationHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        // Reads the caller's extras: the subscribe id (default 0), the photo points, a start
        // position (default 0,0 until a fix replaces it) and the previously selected Geo used for
        // row highlighting.
        mSubscribeId = getIntent().getIntExtra("subscribe_id", 0);
        //页面基础信息传递
        mPhotoLocation = (ArrayList<Point>) getIntent().getSerializableExtra("photo_location");
        mLatitude = getIntent().getDoubleExtra("latitude", 0);
        mLongitude = getIntent().getDoubleExtra("longitude", 0);
        mSelectedGeo = (Geo) getIntent().getSerializableExtra("selected_geo");

        mAdapter = new AddressItemAdapter(R.layout.address_item_layout, R.layout.address_item_header_layout, mEntities);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AddressSectionEntity entity = mEntities.get(position);
                // Header rows carry no Geo and are ignored.
                if (entity.isHeader) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
                Intent intent = new Intent();
                intent.putExtra("is_none", false);
                Geo geo = entity.t;
                intent.putExtra("geo", geo);
                setResult(RESULT_OK, intent);
                // Besides the activity result, the choice is sent through RxRecordUtils to
                // listeners under mSubscribeId.
                RxRecordUtils.getInstance().onNext(mSubscribeId, geo);
                finish();
            }
        });
        // Load-more always continues the text search; searchAround turns it off so it cannot fire
        // for the nearby list.
        mAdapter.setEnableLoadMore(true);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreSearchByText();
            }
        });
        mAdapter.setHeaderView(initHeaderView());
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(Color.parseColor("#D9D9D9")).margin(0, 0).size(1).build());
        initUIShow(mRecyclerView);
        // Loading stays visible until location and the first search finish; requestLocation starts
        // that chain.
        showUILoading();
        requestLocation();
    }

    /**
     * Builds the header row that offers no location: it returns an empty Geo with is_none true,
     * through both the result intent and RxRecordUtils.
     */
    private View initHeaderView(){
        View view = LayoutInflater.from(this).inflate(R.layout.address_search_item_none, null);
        ((TextView)view.findViewById(R.id.address_tv_none)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("is_none", true);
                Geo geo = new Geo();
                intent.putExtra("geo", geo);
                setResult(RESULT_OK, intent);
                RxRecordUtils.getInstance().onNext(mSubscribeId, geo);
                finish();
            }
        });
        return view;
    }

    @Override
    public void onLocationSuccess(Point point) {
        // Stores the fix, including the city used to scope both searches, then resolves photo
        // points, which ends by calling searchAround.
        isLocationSuccess = true;
        mLongitude = point.longitude;
        mLatitude = point.latitude;
        mCity = point.city;
        if (StringUtils.isNotEmpty(point.country)) {
            isOverseas = point.isOverseas();
        } else {
            isOverseas = null;
        }
        loadPhotoLocation(0);
        // Rebuilds the menu so the search icon appears now that location has succeeded.
        invalidateOptionsMenu();
    }

    @Override
    public void onLocationFailed() {
        // Hides the search icon and offers a retry that asks for permission and location again.
        isLocationSuccess = false;
        showErrorUIShow(getString(R.string.hint_request_location_failed), getString(R.string.hint_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocation();
            }
        });
        invalidateOptionsMenu();
    }

    /**
     * Reverse-geocodes photo points one at a time, moving on by recursing with position + 1. The
     * listener is replaced on each call so it sees the current position. A point that fails to
     * resolve is skipped and the chain still moves on.
     */
    private void loadPhotoLocation(final int position) {
        if (mPhotoLocation == null || mPhotoLocation.isEmpty()) {
            searchAround();
        } else {
            if (mGeocodeSearch == null) {
                mGeocodeSearch = new GeocodeSearch(this);
            }
            mGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    // Only rCode 1000 adds a place; other codes skip this point, but the chain
                    // still advances.
                    if (rCode == 1000) {
                        String poiName = regeocodeResult.getRegeocodeAddress().getNeighborhood();
                        String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        if (StringUtils.isNotEmpty(addressName) && !hasPhotoGeo(addressName)) {
                            Geo geo = new Geo();
                            // the neighborhood may be missing from the formatted address
                            int poiIndex = poiName == null || poiName.isEmpty() ? -1 : addressName.indexOf(poiName);
                            // The neighborhood and everything after it are cut from the address;
                            // e.g. the formatted string North Road 5 Lake Park with neighborhood
                            // Lake Park gives the address "North Road 5 " and the name Lake Park.
                            geo.address = poiIndex >= 0 ? addressName.substring(0, poiIndex) : addressName;
                            geo.name = poiName;
                            // A place is kept only if its address or name is non-empty, and its
                            // raw string is recorded for duplicate checks.
                            if (StringUtils.isNotEmpty(geo.address) || StringUtils.isNotEmpty(geo.name)) {
                                mPhotoGeos.add(geo);
                                mPhotoAddresses.add(addressName);
                            }
                        }
                    }
                    // The last point hands over to searchAround, so the nearby list loads after
                    // all photo points.
                    if (position == mPhotoLocation.size() - 1) {
                        searchAround();
                    } else {
                        loadPhotoLocation(position + 1);
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                }
            });
            Point point = mPhotoLocation.get(position);
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(point.latitude, point.longitude), 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            mGeocodeSearch.getFromLocationAsyn(regeocodeQuery);
        }
    }

    /**
     * 判断已经获取到的图片地址列表中是否存在该地址
     *
     * @param address 查询到的地址信息
     * @return true位已存在，反之为false
     */
    private boolean hasPhotoGeo(String address) {
        // First matches the exact formatted strings already taken.
        if (mPhotoAddresses.contains(address)) {
            return true;
        }
        for (int i = 0; i < mPhotoGeos.size(); i++) {
            Geo geo = mPhotoGeos.get(i);
            // address + name rebuilds the formatted string when the neighborhood ended it.
            if (address.equals(geo.address + geo.name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getHeadTitle() {
        return R.string.title_add_location;
    }

    @Override
    public int getLayout() {
        return R.layout.address_search_layout;
    }
}
