/*
 * Shows a category's sale points as markers on a Google map, with a search box, a marker for the
 * user's position and a camera fitted around it. Selecting the tab leads through
 * checkPermissionForLocation to setupLocationBox, which builds the map asynchronously. When the
 * map is ready, setupMap wires the listeners and performMapSearch starts the first query. Every
 * query goes through performFilterMapSearch to ItemManager, and its callback redraws the markers.
 * The methods share state: geoCenterPoint is the query centre and moves when the camera moves more
 * than 1000 m, initSearch decides whether results reframe the camera, and hasLoadedSalesPoint
 * decides whether selecting the tab again queries.
 */
package com.sylatix.clubpersonal.fragments.category.tabs;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.category.CategoryDetailActivity;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.model.CategoryItem;
import com.sylatix.clubpersonal.model.FilterOption;
import com.sylatix.clubpersonal.model.LocationData;
import com.sylatix.clubpersonal.model.SalePoint;
import com.sylatix.clubpersonal.model.SubCategoryItem;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseSalePoint;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.AppPersonal;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FileHelper;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.LocationHelper;
import com.sylatix.clubpersonal.util.Storage;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for clicks, keyboard actions, text edits, info windows, marker
 * clicks and camera idle; the view listeners are registered in onCreateView and the map listeners
 * in setupMap.
 */
public class MapTabFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraIdleListener {

    /**
     * Tag set on the user's marker; sale point markers carry their sale point id as tag instead.
     */
    private static final String USER_MAP_TAG = "user";
    private static final String TAG = "CATEG_MAP_FRG";
    /**
     * Null until onMapReady runs and set back to null in onDestroyView; most methods check it
     * before use, and checkPermissionForLocation rebuilds the map when it is null.
     */
    private GoogleMap googleMap;
    private MapView mMapView;

    private EditText mSearchText;
    private ImageView mSearchIcon;

    /**
     * Last trimmed query text; onCameraIdle reuses it for re-queries, and updateMapData and the
     * clear action of the icon reset it to empty.
     */
    private String mTextToSearch;

    private LocationData locationData;

    private View view;

    private ProgressBar mSearchProgress;

    private View mBox;

    private Bundle savedInstanceState;

    private CategoryItem mCategoryItem;

    private SubCategoryItem mSubCategoryItem;

    /**
     * Set true when the runnable posted by setupLocationBox runs; while false, showUserMarker asks
     * for location permission and shows a toast when no location is known.
     */
    private boolean initSetup = false;

    /**
     * True after a manual search has answered; it makes the icon show close, and a tap on the icon
     * then clears the text instead of searching.
     */
    private boolean hasSearch = false;

    /**
     * Set true by both the success and the error callback; when false and the map exists,
     * selecting the tab runs a category query.
     */
    private boolean hasLoadedSalesPoint = false;

    /**
     * While true, showUserMarker fits the camera to the user or fallback area; onCameraIdle sets
     * it false so that results from panning don't move the camera again.
     */
    private boolean initSearch = true;

    private Marker userMarker;

    /**
     * Centre sent as latitude and longitude with every query; it is filled lazily in
     * performFilterMapSearch and moved by onCameraIdle.
     */
    private LatLng geoCenterPoint;

    /**
     * Eight reference vertices, filled by buildReferencePolygon; isGeoPointOnPolygon tests against
     * them to choose the near or the far radius.
     */
    private List<LatLng> polygonPoints = new ArrayList<>();

    /**
     * Bounds accumulator, recreated on each showUserMarker call and read by zoomCamera.
     */
    private LatLngBounds.Builder builder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab_category_map, container, false);
        // The host must be a BaseActivity; its handler runs the delayed runnables in
        // setupLocationBox and checkPermissionForLocation.
        handler = ((BaseActivity) getActivity()).getHandler();

        this.savedInstanceState = savedInstanceState;

        mSearchText = (EditText) view.findViewById(R.id.search_text);
        mSearchText.setOnEditorActionListener(this);
        mSearchText.addTextChangedListener(this);

        mSearchIcon = (ImageView) view.findViewById(R.id.search_icon);

        mMapView = (MapView) view.findViewById(R.id.map_view);
        // MapView needs its lifecycle forwarded by hand: onCreate here, onResume in
        // setupLocationBox and onDestroy in onDestroyView.
        mMapView.onCreate(savedInstanceState);

        mBox = view.findViewById(R.id.me_box);

        mSearchProgress = view.findViewById(R.id.search_progress);

        ((ImageView) view.findViewById(R.id.search_icon)).setOnClickListener(this);
        ((RelativeLayout) view.findViewById(R.id.me_button)).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears markers and detaches every map listener before destroying the MapView, so map
        // callbacks stop reaching this fragment; nulling googleMap makes the next selection
        // rebuild the map.
        Log.e(TAG, "onDestroyView !!!!!!!!!!!! ------------------------");
        if (mMapView != null) {
            if (googleMap != null) {
                googleMap.clear();
                googleMap.setOnMapClickListener(null);
                googleMap.setOnMarkerClickListener(null);
                googleMap.setInfoWindowAdapter(null);
                googleMap.setOnCameraIdleListener(null);
                googleMap = null;
            }
            mMapView.onDestroy();
        }
        unbindDrawables(view);
        view = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated !!!!!!!!!!!! ------------------------");
        // viewCreated gates clicks, onFragmentSelected and updateMapData, so none of them touch
        // views before they exist.
        viewCreated = true;
        setupFonts();
        ((CategoryDetailActivity) getActivity()).onMapTabFragmentCreated();
        // Opened on this tab (TAB_INDEX), the pager selected it before this view existed.
        if (getUserVisibleHint()) {
            onFragmentSelected();
        }
    }

    /**
     * Switches to a new category, drops any subcategory and marks the data as not loaded, so the
     * next tab selection re-queries; the stored text is cleared only once the view exists.
     */
    public void updateMapData(CategoryItem categoryItem) {
        mCategoryItem = categoryItem;
        mSubCategoryItem = null;
        hasLoadedSalesPoint = false;
        if (viewCreated) {
            Log.e(TAG, "updateMapData prepare for cateogry: " + mCategoryItem.name + "------------------------");
            mTextToSearch = "";
        }
    }

    private void checkPermissionForLocation() {
        // On M and later the activity handles the runtime permission; on older versions permission
        // is granted at install, so the "me" box is shown directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((BaseActivity) getActivity()).checkPermissionForAccessLocation();
        } else {
            mBox.setVisibility(View.VISIBLE);
        }
        // When no map exists yet, the flags are reset and the map is built; the search with the
        // current text runs once the map is ready. When the map exists but nothing has loaded, a
        // plain category query runs instead.
        if (googleMap != null) {
            if (viewCreated && !hasLoadedSalesPoint) {
                initSetup = false;
                final CategoryDetailActivity activity = (CategoryDetailActivity) getActivity();
                if (activity != null) {
                    // Hiding the activity's search view is posted with a 1 ms delay, so it runs
                    // after the current message is handled rather than inside it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.showSearchView(false);
                        }
                    }, 1);
                }
                performCategoryMapSeach();
            }
        } else {
            hasLoadedSalesPoint = false;
            initSearch = true;
            setupLocationBox();
        }
    }

    @Override
    public void onLeaveFragment() {
        Log.e(TAG, "onLeaveFragment------------------------");
        // Leaving the tab hides the progress and cancels the pending sale-point request through
        // its shared request code.
        cancelAllRequest();
    }

    @Override
    public void onFragmentSelected() {
        Log.e(TAG, "onFragmentSelected-------------------------------------------------------------------------------");
        if (viewCreated) {
            // Analytics failures are swallowed so that they cannot stop the location check below.
            try {
                ((CategoryDetailActivity) getActivity()).logVisitMapEvent();
            } catch (Throwable t) {
                //do nothing
            }
            checkPermissionForLocation();
        }
    }

    @Override
    public void onClick(View v) {
        if (viewCreated) {

            switch (v.getId()) {
                case R.id.search_icon:
                    onIconAction(v);
                    break;
                case R.id.me_button:
                    nearToMe();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action runs a manual search and consumes the event; returning
        // false for other actions keeps the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performMapSearch(v, true);
            return true;
        }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Any edit turns the icon back to search and clears hasSearch, so the next tap on the icon
        // searches instead of clearing.
        mSearchIcon.setImageResource(R.drawable.ic_search);
        hasSearch = false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().length() == 0) {
            mSearchIcon.setImageResource(R.drawable.ic_search);
            hasSearch = false;
        }
    }

    @Override
    public View getInfoWindow(Marker arg0) {
        // Returning null keeps the map's default window frame, and the map then asks
        // getInfoContents for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {

            LinearLayout info = new LinearLayout(activity);
            info.setOrientation(LinearLayout.VERTICAL);

            TextView title = new TextView(activity);
            title.setTextColor(getResources().getColor(R.color.colorBlack));
            title.setTypeface(FontsHelper.getInstance().robotoBoldFont);
            title.setGravity(Gravity.LEFT);
            title.setText(marker.getTitle());

            info.addView(title);


            String content = marker.getSnippet();
            if (content != null && !content.isEmpty()) {

                String[] infoContent = content.split("-");
                if (infoContent != null && infoContent.length == 3) {

                    if (!infoContent[0].isEmpty()) {
                        TextView address = new TextView(activity);
                        address.setTextColor(getResources().getColor(R.color.colorGreyMapInfo));
                        address.setTypeface(FontsHelper.getInstance().robotoRegularFont);
                        address.setText(infoContent[0]);
                        info.addView(address);
                    }

                    // The city line is added only when that part has more than one character.
                    if (infoContent[1].length() > 1) {
                        TextView city = new TextView(activity);
                        city.setTextColor(getResources().getColor(R.color.colorGreyMapInfo));
                        city.setTypeface(FontsHelper.getInstance().robotoRegularFont);
                        city.setText(infoContent[1]);
                        info.addView(city);
                    }

                    int discounts = Integer.valueOf(infoContent[2]);

                    // A count of zero or less adds no discount line; exactly one uses the singular
                    // text and more than one the "all" text.
                    if (discounts > 0) {
                        TextView discountQuantity = new TextView(activity);
                        discountQuantity.setTextColor(getResources().getColor(R.color.colorPrimary));
                        discountQuantity.setTypeface(FontsHelper.getInstance().robotoBoldFont);
                        discountQuantity.setPadding(0, 10, 0, 0);
                        if (discounts > 1) {
                            String text = getResources().getString(R.string.sale_point_all_discount);
                            discountQuantity.setText(text);
                        } else {
                            String text = getResources().getString(R.string.sale_point_discount);
                            discountQuantity.setText(text);
                        }
                        info.addView(discountQuantity);
                    }

                }
            }
            return info;
        }
        // Without an attached activity no view can be built; a null result makes the map use its
        // default contents.
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.e(TAG, "onMarkerClick!!!");
        marker.showInfoWindow();
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        try {
            Log.e(TAG, "onInfoWindowClick");
            // The tag is the sale point id set when the marker was added in
            // performFilterMapSearch.
            String id = (String) marker.getTag();
            String title = marker.getTitle();
            Log.e(TAG, "onInfoWindowClick point id: +  " + id);
            toDiscountsForSalePoint(id, title);
        } catch (Throwable e) {
            //do nothing
        }
    }

    @Override
    public void onCameraIdle() {
        try {
            LatLng current = googleMap.getCameraPosition().target;

            if (geoCenterPoint == null) {
                geoCenterPoint = current;
            }
            float[] results = new float[1];
            Location.distanceBetween(geoCenterPoint.latitude, geoCenterPoint.longitude, current.latitude, current.longitude, results);
            float distanceInMeters = results[0];

            if (distanceInMeters > 1000) {
                geoCenterPoint = current;

                FilterOption option = new FilterOption();
                option.requestCode = "REQ_SALES_POINT";

                Log.e(TAG, "CATEGORY : " + mCategoryItem.name + "ID: " + mCategoryItem.id);
                option.categoryId = mCategoryItem.id;

                if (mSubCategoryItem != null) {
                    option.subCategoryId = mSubCategoryItem.id;
                }

                if (mTextToSearch != null && !mTextToSearch.isEmpty()) {
                    option.text = mTextToSearch;
                }
                initSearch = false;
                performFilterMapSearch(option, false);

            }
        } catch (Throwable t) {
            //Do nothing
        }
    }

    private void setupLocationBox() {

        // Runs 100 ms later on the activity's handler. The runnable hides the keyboard, marks
        // initSetup, resumes the MapView and initialises Maps before asking for the map
        // asynchronously.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                Log.e(TAG, "setupLocationBox!!! ....");
                hideSoftKeyboard(view);
                initSetup = true;
                mMapView.onResume();

                try {
                    MapsInitializer.initialize(getActivity());

                    mMapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap mMap) {
                            googleMap = mMap;
                            mMapView.setVisibility(View.VISIBLE);
                            setupMap();
                            // The first query is not manual, so the icon keeps showing search; the
                            // query still uses whatever text the box holds.
                            performMapSearch(null, false);
                        }
                    });


                } catch (Exception e) {
                    Log.e(TAG, "Error on loading map: " + (e.getMessage() != null ? e.getMessage() : ""));
                    e.printStackTrace();
                }
            }
        }, 100);

    }

    /**
     * Queries only by category, with no subcategory or text; it reuses the current geoCenterPoint.
     */
    private void performCategoryMapSeach() {

        if (googleMap != null) {

            FilterOption option = new FilterOption();
            option.requestCode = "REQ_SALES_POINT";

            Log.e(TAG, "CATEGORY : " + mCategoryItem.name + "ID: " + mCategoryItem.id);
            option.categoryId = mCategoryItem.id;

            performFilterMapSearch(option, false);


        }
    }

    /**
     * Registers this fragment as the adapter and listeners. The polygon is built before
     * showUserMarker because that method tests the user's position against it to choose the
     * radius.
     */
    private void setupMap() {

        if (googleMap != null) {
            try {
                ((CategoryDetailActivity) getActivity()).logRenderMapEvent();
            } catch (Exception e) {
                //DO NOTHING
            }
            googleMap.setInfoWindowAdapter(this);
            googleMap.setOnMarkerClickListener(this);
            googleMap.setOnInfoWindowClickListener(this);
            googleMap.setOnCameraIdleListener(this);
            buildReferencePolygon();
            showUserMarker();
        }
        ((CategoryDetailActivity) getActivity()).onMapTabFragmentCreated();
    }

    /**
     * The icon acts as search or as clear, depending on hasSearch. Clearing resets the text but
     * sends no query, so the markers stay until the next query.
     */
    private void onIconAction(View v) {
        try {
            if (!hasSearch) {
                mSearchIcon.setImageResource(R.drawable.ic_search);
                performMapSearch(v, true);
            } else {
                mSearchText.setText("");
                mTextToSearch = "";
                hasSearch = false;
                mSearchIcon.setImageResource(R.drawable.ic_search);
            }
        } catch (Throwable e) {
            //do nothing
        }
    }

    /**
     * Called only after a manual search has answered, so the icon becomes a close button.
     */
    private void onSearched() {
        try {
            hasSearch = true;
            mSearchIcon.setImageResource(R.drawable.ic_close_search);
        } catch (Throwable e) {
            //do nothing
        }
    }

    /**
     * Reads and trims the box text, logs it and builds the filter; empty text leaves option.text
     * unset. Any exception, for example a missing category, is swallowed and no request is sent.
     */
    private void performMapSearch(View v, final boolean manualSearch) {

        try {
            if (v != null) {
                hideSoftKeyboard(v);
            }
            mTextToSearch = mSearchText.getText().toString().trim();
            Log.e(TAG, "searchText: " + mTextToSearch);
            logSearchEvent(mTextToSearch);

            FilterOption option = new FilterOption();
            option.requestCode = "REQ_SALES_POINT";

            option.categoryId = mCategoryItem.id;

            if (mSubCategoryItem != null) {
                option.subCategoryId = mSubCategoryItem.id;
            }

            if (mTextToSearch != null && !mTextToSearch.isEmpty()) {
                option.text = mTextToSearch;
            }

            performFilterMapSearch(option, manualSearch);
        } catch (Throwable e) {
            //do nothing
        }

    }


    /**
     * Swaps the icon for the progress bar, centres the query on geoCenterPoint and cancels any
     * earlier request with the same code before issuing this one. Success replaces all markers; an
     * error keeps the old sale point markers but redraws the user marker. Both paths restore the
     * icon and mark the data as loaded.
     */
    private void performFilterMapSearch(FilterOption option, final boolean manualSearch) {
        try {
            mSearchIcon.setVisibility(View.GONE);
            mSearchProgress.setVisibility(View.VISIBLE);

            if (geoCenterPoint == null) {
                geoCenterPoint = getInitialGeoPoint();
            }

            option.latitude = geoCenterPoint.latitude;
            option.longitude = geoCenterPoint.longitude;

            ItemManager.getInstance().cancelRequest("REQ_SALES_POINT");
            ItemManager.getInstance().getSalesPoint(option, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse response) {
                    try {
                        mSearchIcon.setVisibility(View.VISIBLE);
                        mSearchProgress.setVisibility(View.GONE);
                        if (googleMap != null) {
                            // clear also removes the user's marker, which is why showUserMarker
                            // follows.
                            googleMap.clear();
                        }
                        showUserMarker();
                        hasLoadedSalesPoint = true;
                        if (manualSearch) {
                            onSearched();
                        }
                        ResponseSalePoint salePointResponse = (ResponseSalePoint) response;
                        if (salePointResponse.salePoints.size() > 0) {
                            for (SalePoint salePoint : salePointResponse.salePoints) {
                                LatLng latLng = new LatLng(salePoint.address.latitude, salePoint.address.longitude);
                                // Each sale point gets a pin in one fixed colour at its address
                                // coordinates.
                                Marker mMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(FileHelper.getInstance().getMarkerIcon("#16A5B8")));
                                mMarker.setTag(salePoint.id);
                                mMarker.setTitle(salePoint.partnerName);
                                // Tag, title and snippet form the contract that getInfoContents
                                // and onInfoWindowClick parse; the snippet's '-' separators must
                                // stay in step with the split there.
                                mMarker.setSnippet(salePoint.address.route + " " + salePoint.address.number + "-" + salePoint.address.province + ", " + salePoint.address.locality + "-" + salePoint.discountQuantity);
                                mMarker.hideInfoWindow();
                            }
                        }
                    } catch (Throwable t) {
                        //Do nothing
                    }
                }

                @Override
                public void onErrorRequest(BaseResponse response) {
                    try {
                        Log.e(TAG, "errorResponse:" + response.message);
                        mSearchIcon.setVisibility(View.VISIBLE);
                        mSearchProgress.setVisibility(View.GONE);
                        // Marking as loaded on error too means that reselecting the tab does not
                        // retry automatically.
                        hasLoadedSalesPoint = true;
                        showUserMarker();
                        if (manualSearch) {
                            onSearched();
                        }
                    } catch (Throwable t) {
                        //Do nothing
                    }
                }
            });

        } catch (Throwable e) {
            //do nothing
        }

    }

    /**
     * Starts a fresh bounds builder and replaces the user marker with one at the application's
     * stored location. While initSearch is set, the bounds take the position plus a box of the
     * near radius inside the polygon or the far radius outside it, or, without a location, the
     * fallback point with the near radius. LatLngBounds.Builder.build throws on an empty builder,
     * so zoomCamera is called only on that initSearch path, where points were added.
     */
    private void showUserMarker() {
        try {
            if (googleMap != null) {
                builder = new LatLngBounds.Builder();
                if (userMarker != null) {
                    userMarker.remove();
                }
                // The location is read fresh from the application on each call, so a fix that
                // arrives later appears on the next redraw.
                locationData = ((AppPersonal) getActivity().getApplication()).getLocationData();
                if (locationData != null) {
                    mBox.setVisibility(View.VISIBLE);
                    LatLng position = new LatLng(locationData.latitude, locationData.longitude);
                    userMarker = googleMap.addMarker(new MarkerOptions().position(position).icon(FileHelper.getInstance().bitmapDescriptorFromVector(getActivity(), R.drawable.ic_user_map)));
                    userMarker.setTag(USER_MAP_TAG);
                    if (initSearch) {
                        builder.include(userMarker.getPosition());
                        // The view radius is the near one inside the reference polygon and the far
                        // one outside it.
                        double radius = ConstantsUtil.LOCALE_NEAR_RADIO;
                        if (!isGeoPointOnPolygon(position)) {
                            radius = ConstantsUtil.LOCALE_FAR_RADIO;
                        }
                        addRadioToCoord(userMarker.getPosition(), radius);
                    }
                } else {
                    mBox.setVisibility(View.GONE);
                    // Without a known location, the view is centred on the fixed fallback point
                    // with the near radius.
                    if (initSearch) {
                        final LatLng location = new LatLng(ConstantsUtil.BS_AS_LAT, ConstantsUtil.BS_AS_LONG);
                        addRadioToCoord(location, ConstantsUtil.LOCALE_NEAR_RADIO);
                    }
                    // The permission prompt and the toast appear only before setupLocationBox's
                    // runnable has run; after that, a missing location is silent.
                    if (!initSetup) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((BaseActivity) getActivity()).checkPermissionForAccessLocation();
                        }
                        if (Storage.getInstance().hasPermissionForLocation()) {
                            if (Storage.getInstance().hasLocationEnable()) {
                                ((BaseActivity) getActivity()).showToastMEssage(R.string.geo_position_map_not_found);
                            } else {
                                ((BaseActivity) getActivity()).showToastMEssage(R.string.geo_position_disable);
                            }
                        } else {
                            ((BaseActivity) getActivity()).showToastMEssage(R.string.geo_position_disable);
                        }
                    }
                }
                if (initSearch) {
                    zoomCamera();
                }
            }
        } catch (Throwable t) {
            //Do Nothing
        }
    }

    private LatLng getInitialGeoPoint() {
        // Prefers the user's stored location and falls back to the fixed constant point when there
        // is none.
        locationData = ((AppPersonal) getActivity().getApplication()).getLocationData();
        LatLng latLng;
        if (locationData != null) {
            latLng = new LatLng(locationData.latitude, locationData.longitude);
        } else {
            latLng = new LatLng(ConstantsUtil.BS_AS_LAT, ConstantsUtil.BS_AS_LONG);
        }
        return latLng;
    }

    /**
     * Fills the eight vertices in order; containsLocation treats the list as a closed ring.
     */
    private void buildReferencePolygon() {
        // rebuilt on every map setup, so start from an empty outline
        polygonPoints.clear();
        polygonPoints.add(new LatLng(ConstantsUtil.P1_REF_LAT, ConstantsUtil.P1_REF_LONG));
        polygonPoints.add(new LatLng(ConstantsUtil.P2_REF_LAT, ConstantsUtil.P2_REF_LONG));
        polygonPoints.add(new LatLng(ConstantsUtil.P3_REF_LAT, ConstantsUtil.P3_REF_LONG));
        polygonPoints.add(new LatLng(ConstantsUtil.P4_REF_LAT, ConstantsUtil.P4_REF_LONG));
        polygonPoints.add(new LatLng(ConstantsUtil.P5_REF_LAT, ConstantsUtil.P5_REF_LONG));
        polygonPoints.add(new LatLng(ConstantsUtil.P6_REF_LAT, ConstantsUtil.P6_REF_LONG));
        polygonPoints.add(new LatLng(ConstantsUtil.P7_REF_LAT, ConstantsUtil.P7_REF_LONG));
        polygonPoints.add(new LatLng(ConstantsUtil.P8_REF_LAT, ConstantsUtil.P8_REF_LONG));
    }

    private boolean isGeoPointOnPolygon(LatLng geoPoint) {
        // The third argument is geodesic, so edges are taken as great-circle segments.
        return PolyUtil.containsLocation(geoPoint, polygonPoints, true);

    }

    /**
     * Moves the point by radio in each compass direction through LocationHelper, keeping only
     * latitude for north and south and only longitude for east and west. It includes the four
     * border points, so the bounds cover a box around coord.
     */
    private void addRadioToCoord(LatLng coord, double radio) {
        try {
            double newLatNorth = LocationHelper.moveToPoint(coord.latitude, coord.longitude, radio, "NORTH");
            LatLng borderNorth = new LatLng(newLatNorth, coord.longitude);
            double newLatSouth = LocationHelper.moveToPoint(coord.latitude, coord.longitude, radio, "SOUTH");
            LatLng borderSouth = new LatLng(newLatSouth, coord.longitude);
            double newLonEast = LocationHelper.moveToPoint(coord.latitude, coord.longitude, radio, "EAST");
            LatLng borderEast = new LatLng(coord.latitude, newLonEast);
            double newLonWest = LocationHelper.moveToPoint(coord.latitude, coord.longitude, radio, "WEST");
            LatLng borderWest = new LatLng(coord.latitude, newLonWest);

            builder.include(borderNorth);
            builder.include(borderSouth);
            builder.include(borderEast);
            builder.include(borderWest);
        } catch (Throwable t) {
            //do nothing
        }
    }

    private void zoomCamera() {
        try {
            // A null builder or map skips the zoom; exceptions from build are swallowed.
            if (googleMap != null && builder != null) {
                LatLngBounds bounds = builder.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                // The fitting area is the full screen width by the screen height minus dpToPx of
                // 190. For example, with a screen 2160 px high and 570 returned, the height is
                // 1590.
                int paddingHeight = (int) dpToPx(getContext(), 190);
                int height = getResources().getDisplayMetrics().heightPixels - paddingHeight;
                int padding = 0; // offset from edges of the map in pixels
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                // moveCamera jumps without animation; the resulting idle event is what sets
                // geoCenterPoint on the first pass.
                googleMap.moveCamera(cu);
            }
        } catch (Throwable t) {
            //Do nothing
        }

    }

    /**
     * Animates to the user's location at zoom 15 and does nothing without a map or coordinates. If
     * the animation ends more than 1000 m away, onCameraIdle re-queries.
     */
    private void nearToMe() {

        try {
            locationData = ((AppPersonal) getActivity().getApplication()).getLocationData();
            if (googleMap != null && locationData != null && locationData.latitude != null && locationData.longitude != null) {
                Log.e(TAG, "locationData.latitude: " + locationData.latitude);
                Log.e(TAG, "locationData.longitude: " + locationData.longitude);
                LatLng locationPosition = new LatLng(locationData.latitude, locationData.longitude);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(locationPosition)
                        .zoom(15).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        } catch (Throwable e) {
            //do nothing
        }
    }

    private void setupFonts() {
        ((TextView) view.findViewById(R.id.me_button_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);

        mSearchText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

    }

    private void cancelAllRequest() {
        // The progress bar may be null if the view was never created.
        if (mSearchProgress != null) {
            mSearchProgress.setVisibility(View.GONE);
        }
        ItemManager.getInstance().cancelRequest("REQ_SALES_POINT");
    }

    private void logSearchEvent(String text) {
        try {
            Bundle params = new Bundle();
            // The event and parameter names are kept as they stand.
            params.putString("TextoDeBusqueda", text);
            logEvent("A_Buscador", params);
        } catch (Throwable t) {
            //do nothing
        }

    }

    /**
     * Hands the id and title to the activity; it fails quietly if the host is not a
     * CategoryDetailActivity.
     */
    private void toDiscountsForSalePoint(String id, String title) {
        try {
            ((CategoryDetailActivity) getActivity()).toDiscountsForSalePoint(id, title);
        } catch (Throwable t) {
            //Do nothing
        }
    }
}
