/*
 * Shows where a coupon code can be used: a map with the user's position and the sale points, and a
 * box with the online store URL and the provinces it sells to. onCreateView creates the MapView,
 * and onViewCreated asks for location permission and calls setupLocationBox. That loads the map
 * asynchronously and then calls setupMap, which wires the listeners, builds the reference polygon,
 * places the user marker, sets mapReady and notifies CodeItemDetailActivity. updateData picks a
 * layout from the item's contents and draws the sale-point markers, either at once or after
 * polling the activity handler until mapReady is true. The map callbacks, mapReady, builder and
 * mCodeItem are shared across these steps.
 */
package com.sylatix.clubpersonal.fragments.code;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.codes.CodeItemDetailActivity;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.model.Address;
import com.sylatix.clubpersonal.model.CouponCodeDetailItem;
import com.sylatix.clubpersonal.model.LocationData;
import com.sylatix.clubpersonal.model.SalePoint;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

public class UsesTabFragment extends BaseFragment implements View.OnClickListener, GoogleMap.InfoWindowAdapter,
        GoogleMap.OnMarkerClickListener {

    /**
     * Tag given to the user's own marker so that onMarkerClick can tell it apart from sale-point
     * markers and ignore it.
     */
    private static final String USER_MAP_TAG = "user";
    private static final String TAG = "USES_FRG";
    private View view;
    private LinearLayout mEcommerceBox;
    private RelativeLayout mFooterBox;
    private TextView mEcommerceUrlTxt;
    private RelativeLayout mAllSalesPointButton;
    private TextView mProvincesPurchaseTxt;
    private LocationData locationData;
    private MapView mMapView;
    private GoogleMap googleMap;
    private Marker userMarker;
    /**
     * Collects the points the camera must fit. showUserMarker replaces it on every call,
     * addRadioToCoord adds to it, and zoomCamera builds the bounds from it.
     */
    private LatLngBounds.Builder builder;
    /**
     * Becomes true when setupMap finishes, or when map initialization throws. updateData and
     * checkMapReady wait for it before drawing sale points.
     */
    private boolean mapReady = false;
    /**
     * Tag of the sale-point marker whose info window was last opened by a click; an empty string
     * means none is open.
     */
    private String lastMarkerTag = "";
    private Bundle savedInstanceState;
    /**
     * While true, showUserMarker places the marker without permission prompts or toasts.
     * setupLocationBox sets it for the first silent pass and onFragmentSelected clears it.
     */
    private boolean initSetup = false;
    /**
     * Vertices of the reference area, filled by buildReferencePolygon and read by
     * isGeoPointOnPolygon.
     */
    private List<LatLng> polygonPoints = new ArrayList<>();
    /**
     * Set only by updateData. onClick and the has/show helpers dereference it, so they depend on
     * updateData having run first.
     */
    private CouponCodeDetailItem mCodeItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab_detail_uses, container, false);
        // The activity's handler, later used by checkMapReady to schedule its one-second retries.
        handler = ((BaseActivity) getActivity()).getHandler();

        this.savedInstanceState = savedInstanceState;
        mFooterBox = (RelativeLayout) view.findViewById(R.id.footer_box);

        mEcommerceBox = (LinearLayout) view.findViewById(R.id.ecommerce_box);
        mEcommerceBox.setOnClickListener(this);
        mAllSalesPointButton = (RelativeLayout) view.findViewById(R.id.all_sales_points_button);
        mAllSalesPointButton.setOnClickListener(this);
        mEcommerceUrlTxt = (TextView) view.findViewById(R.id.ecommerce_url_txt);
        mProvincesPurchaseTxt = (TextView) view.findViewById(R.id.purchase_txt);
        mMapView = (MapView) view.findViewById(R.id.map_view);
        // MapView needs its host's lifecycle forwarded to it: onCreate here, then onResume,
        // onPause, onLowMemory and onDestroy in the overrides below.
        mMapView.onCreate(savedInstanceState);
        ((ViewGroup.MarginLayoutParams) mFooterBox.getLayoutParams()).setMargins(0, 0, 0, 8);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        viewCreated = true;
        setupFonts(v);
        // Besides the permission request, this call starts the asynchronous map setup.
        checkPermissionForLocation();
    }

    /**
     * Stores the item and, once the view exists, chooses one of four layouts from whether it has
     * sale points and an online store. For example, three sale points plus a URL show the map, a
     * 185 dp footer, the all-points button and the store box. A URL alone hides the map and lets
     * the footer fill the parent. Before the view exists only the item is stored.
     */
    public void updateData(CouponCodeDetailItem item) {
        Log.e(TAG, "updateData!!!!!");
        mCodeItem = item;
        if (viewCreated) {
            boolean hasSalesPoint = hasSalesPoint();
            boolean hasEcommerce = hasEcommerce();
            if (hasSalesPoint && hasEcommerce) {
                Log.e(TAG, "hasSalesPoint && hasEcommerce");
                mMapView.setVisibility(View.VISIBLE);
                mFooterBox.getLayoutParams().height = (int) dpToPx(getContext(), 185);
                mFooterBox.requestLayout();
                mAllSalesPointButton.setVisibility(View.VISIBLE);
                mEcommerceBox.setVisibility(View.VISIBLE);
                showEcommerce();
            } else if (hasSalesPoint && !hasEcommerce) {
                Log.e(TAG, "hasSalesPoint && !hasEcommerce");
                mMapView.setVisibility(View.VISIBLE);
                mAllSalesPointButton.setVisibility(View.VISIBLE);
                mEcommerceBox.setVisibility(View.GONE);
            } else if (!hasSalesPoint && hasEcommerce) {
                Log.e(TAG, "!hasSalesPoint && hasEcommerce");
                mMapView.setVisibility(View.GONE);
                // With the map gone the footer takes the whole height, and the store box gets 14
                // dp side margins and a 16 dp top margin.
                mFooterBox.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                mAllSalesPointButton.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mEcommerceBox.getLayoutParams();
                int top = (int) dpToPx(getContext(), 16);
                int leftRight = (int) dpToPx(getContext(), 14);
                lp.setMargins(leftRight, top, leftRight, 0);
                mEcommerceBox.setVisibility(View.VISIBLE);
                showEcommerce();
            } else {
                // Neither sale points nor a store: the map still shows, with the all-points
                // button, and no markers are drawn below.
                Log.e(TAG, "default!!!!!");
                mMapView.setVisibility(View.VISIBLE);
                mAllSalesPointButton.setVisibility(View.VISIBLE);
                mEcommerceBox.setVisibility(View.GONE);
            }
            // If the map is not ready yet, checkMapReady keeps polling and draws the markers once
            // setupMap has run.
            if (hasSalesPoint) {
                if (mapReady) {
                    showSalesPoint();
                } else {
                    checkMapReady();
                }
            }
            if (hasEcommerce) {
                showEcommerce();
            }
        }
    }

    /**
     * Each lifecycle override forwards to the MapView only when onCreateView has created it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    /**
     * Clears the map's listeners and content before destroying the MapView. Setting view to null
     * is what makes pending checkMapReady retries stop.
     */
    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroy !!!!!!!!!!!! ------------------------");
        if (mMapView != null) {

            if (googleMap != null) {
                googleMap.clear();
                googleMap.setOnMapClickListener(null);
                googleMap.setOnMarkerClickListener(null);
                googleMap.setInfoWindowAdapter(null);
                googleMap.setOnCameraChangeListener(null);
                googleMap = null;
            }

            mMapView.onDestroy();
        }
        unbindDrawables(view);
        view = null;
        super.onDestroyView();
    }

    /**
     * On API 23 and later it asks the activity for location permission, but the map setup runs
     * right after without waiting for the user's answer.
     */
    private void checkPermissionForLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((BaseActivity) getActivity()).checkPermissionForAccessLocation();
        }
        setupLocationBox();
    }

    /**
     * Clearing initSetup means this pass, unlike the first one, may prompt for permission and show
     * a toast when no location is known. The user marker and camera bounds are rebuilt each time
     * the tab is selected.
     */
    @Override
    public void onFragmentSelected() {
        Log.e(TAG, "onFragmentSelected------------------------");
        if (viewCreated) {
            initSetup = false;
            if (googleMap != null) {
                showUserMarker();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (viewCreated) {
            switch (v.getId()) {
                case R.id.all_sales_points_button:
                    toSalesPointList();
                    break;
                case R.id.ecommerce_box:
                    // Same test as hasEcommerce, so a click on the box does nothing unless a store
                    // URL exists.
                    if (mCodeItem.discountEcommerce != null && !mCodeItem.discountEcommerce.url.isEmpty()) {
                        toEcommerce();
                    }
                    break;
            }
        }
    }

    /**
     * Builds the info window body: a bold title, then up to two grey lines split from the snippet
     * at "-". A snippet "R N-P, L" from showSalesPoint gives the lines "R N" and "P, L". A snippet
     * with any other number of hyphens shows the title only, and a second part of one character or
     * less is dropped.
     */
    @Override
    public View getInfoContents(Marker marker) {
        FragmentActivity context = getActivity();

        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        title.setTextColor(getResources().getColor(R.color.colorBlack));
        title.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        title.setGravity(Gravity.LEFT);
        title.setText(marker.getTitle());
        info.addView(title);
        String value = marker.getSnippet();
        if (value != null && !value.isEmpty()) {
            String[] dots = value.split("-");
            if (dots != null && dots.length == 2) {
                if (!dots[0].isEmpty()) {
                    TextView snippet = new TextView(context);
                    snippet.setTextColor(getResources().getColor(R.color.colorGreyMapInfo));
                    snippet.setTypeface(FontsHelper.getInstance().robotoRegularFont);
                    snippet.setText(dots[0]);
                    info.addView(snippet);
                }
                if (dots[1].length() > 1) {
                    TextView snippet = new TextView(context);
                    snippet.setTextColor(getResources().getColor(R.color.colorGreyMapInfo));
                    snippet.setTypeface(FontsHelper.getInstance().robotoRegularFont);
                    snippet.setText(dots[1]);
                    info.addView(snippet);
                }
            }
        }
        return info;
    }

    /**
     * Returning null keeps the default window frame, and the Maps API then asks getInfoContents
     * for the body.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * Toggles a sale point's info window: a first click on marker A shows it, a second click on A
     * hides it and resets the tag, and a click on B then shows B. Each tag is cast to String.
     * Returning true consumes the event, so the map's default click handling (centering, default
     * window) does not run.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.e(TAG, "onMarkerClick!!!");
        String tag = (String) marker.getTag();
        if (!tag.equals(USER_MAP_TAG)) {
            if (!lastMarkerTag.equals(tag)) {
                marker.showInfoWindow();
                lastMarkerTag = tag;
            } else {
                marker.hideInfoWindow();
                lastMarkerTag = "";
            }
        }
        return true;
    }

    /**
     * True only when the item has a store object whose URL is not empty.
     */
    private boolean hasEcommerce() {
        return (mCodeItem.discountEcommerce != null && !mCodeItem.discountEcommerce.url.isEmpty());

    }

    private boolean hasSalesPoint() {
        return mCodeItem.disCountSalePoints.size() > 0;
    }

    /**
     * Draws the sale points if the map is ready, otherwise schedules itself again on the
     * activity's handler.
     */
    private void checkMapReady() {
        Log.e(TAG, "checkMapReady.....");
        if (mapReady) {
            showSalesPoint();
        } else {
            // Retries every 1000 ms with no limit. It stops once mapReady is set, which the
            // failure path in setupLocationBox also does, or once the view has been destroyed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        checkMapReady();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Marks this as the silent first setup, resumes the MapView and requests the map. If
     * initialization throws, mapReady is still set and the activity still notified, so polling
     * stops and showSalesPoint finds no map and draws nothing.
     */
    private void setupLocationBox() {
        Log.e(TAG, "setupLocationBox ....");
        initSetup = true;
        mMapView.onResume();
        try {
            MapsInitializer.initialize(getActivity());
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap mMap) {
                    googleMap = mMap;
                    setupMap();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mapReady = true;
            ((CodeItemDetailActivity) getActivity()).onUsesTabFragmentCreated();
        }

    }

    /**
     * The polygon must be built before showUserMarker, which tests the user's position against it.
     * mapReady and the activity notification happen even when googleMap is null.
     */
    private void setupMap() {
        if (googleMap != null) {
            googleMap.setInfoWindowAdapter(this);
            googleMap.setOnMarkerClickListener(this);
            buildReferencePolygon();
            showUserMarker();
        }
        mapReady = true;
        ((CodeItemDetailActivity) getActivity()).onUsesTabFragmentCreated();
    }

    /**
     * Adds one marker per sale point that has an address; points without one are skipped. Each tag
     * is the sale point's id and the title is the partner name. The snippet has one "-" between
     * the street part and the province part, the format getInfoContents splits on. These markers
     * are not added to builder, so the camera framing ignores them.
     */
    private void showSalesPoint() {
        if (googleMap != null) {
            for (SalePoint item : mCodeItem.disCountSalePoints) {
                Address address = item.address;
                if (address != null) {
                    LatLng coord = new LatLng(address.latitude, address.longitude);
                    Marker currenMarker = googleMap.addMarker(new MarkerOptions().position(coord).icon(FileHelper.getInstance().getMarkerIcon("#16A5B8")));
                    currenMarker.setTag(item.id);
                    currenMarker.setTitle(mCodeItem.partnerName);
                    currenMarker.setSnippet(item.address.route + " " + item.address.number + "-" + item.address.province + ", " + item.address.locality);
                    currenMarker.hideInfoWindow();
                }
            }
        }
    }

    /**
     * Starts a fresh bounds builder and replaces any earlier user marker. With a known location it
     * adds the marker and a square of points around it, at the near radius inside the polygon or
     * the far radius outside. With no location it frames the fixed BS_AS coordinates instead.
     * zoomCamera then fits the bounds. Any Throwable is swallowed, leaving the camera where it
     * was.
     */
    private void showUserMarker() {
        try {

            if (googleMap != null) {

                builder = new LatLngBounds.Builder();

                locationData = ((AppPersonal) getActivity().getApplication()).getLocationData();

                if (this.userMarker != null) {
                    this.userMarker.remove();
                }
                // Radius around the centre point. It is widened to the far radius when the user is
                // outside the reference polygon.
                double alertDistance = ConstantsUtil.LOCALE_NEAR_RADIO;
                if (locationData != null) {
                    LatLng ll = new LatLng(locationData.latitude, locationData.longitude);
                    userMarker = googleMap.addMarker(new MarkerOptions().position(ll).icon(FileHelper.getInstance().bitmapDescriptorFromVector(getActivity(), R.drawable.ic_user_map)));
                    userMarker.setTag(USER_MAP_TAG);
                    builder.include(userMarker.getPosition());

                    if (!isGeoPointOnPolygon(ll)) {
                        alertDistance = ConstantsUtil.LOCALE_FAR_RADIO;
                    }

                    addRadioToCoord(userMarker.getPosition(), alertDistance);
                } else {
                    LatLng ll = new LatLng(ConstantsUtil.BS_AS_LAT, ConstantsUtil.BS_AS_LONG);
                    addRadioToCoord(ll, alertDistance);

                    // Outside the first setup it asks for permission again on API 23 and later. It
                    // shows the not-found toast only when permission is granted and location is
                    // enabled; every other case gets the disabled toast.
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

                zoomCamera();
            }

        } catch (Throwable e) {
        }
    }

    /**
     * Adds four points at alertDistance north, south, east and west of the centre to builder. The
     * camera then fits a box twice that distance across. LocationHelper.moveToPoint's result is
     * used as a latitude for north and south and as a longitude for east and west. builder must
     * already exist, which showUserMarker ensures.
     */
    private void addRadioToCoord(LatLng gpData, double alertDistance) {
        try {
            LatLng north = new LatLng(LocationHelper.moveToPoint(gpData.latitude, gpData.longitude, alertDistance, "NORTH"), gpData.longitude);
            LatLng south = new LatLng(LocationHelper.moveToPoint(gpData.latitude, gpData.longitude, alertDistance, "SOUTH"), gpData.longitude);
            LatLng east = new LatLng(gpData.latitude, LocationHelper.moveToPoint(gpData.latitude, gpData.longitude, alertDistance, "EAST"));
            LatLng west = new LatLng(gpData.latitude, LocationHelper.moveToPoint(gpData.latitude, gpData.longitude, alertDistance, "WEST"));

            builder.include(north);
            builder.include(south);
            builder.include(east);
            builder.include(west);
        } catch (Throwable e) {
        }
    }

    /**
     * Clearing first keeps the list at exactly eight vertices when setupMap runs more than once.
     */
    private void buildReferencePolygon() {
        // Vertices must stay in this order (P1 to P8) because containment is tested along
        // consecutive edges.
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

    /**
     * With geodesic set to true, PolyUtil treats each edge as a great-circle segment rather than a
     * straight line on the map projection.
     */
    private boolean isGeoPointOnPolygon(LatLng testLocation) {
        return PolyUtil.containsLocation(testLocation, polygonPoints, true);
    }

    /**
     * Fits the bounds into a box the full screen width wide and the screen height less 308 dp
     * tall, with no padding. On a 1920 px tall screen where dpToPx(308) comes to 924, the fitting
     * height is 996 px. Failures, including an empty builder, are swallowed.
     */
    private void zoomCamera() {
        try {
            if (googleMap != null && builder != null) {
                LatLngBounds bounds = builder.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int paddingTop = (int) dpToPx(getContext(), 308);
                int height = getResources().getDisplayMetrics().heightPixels - paddingTop;
                int padding = 0;
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                googleMap.moveCamera(cu);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Fills the URL and a list of provinces in the form "A, B y C.": each province but the last
     * gets ", " appended, and the last step cuts at the final comma and adds " y ", the name and a
     * period. Two provinces give "A, " and then "A y B.". One province is shown trimmed and
     * without a period, and none gives empty text. The caller must ensure discountEcommerce is not
     * null.
     */
    private void showEcommerce() {
        Log.e(TAG, "showommerce !!!");
        mEcommerceUrlTxt.setText(mCodeItem.discountEcommerce.url);
        if (mCodeItem.discountEcommerce.provinces.size() > 0) {
            String provinces = "";
            if (mCodeItem.discountEcommerce.provinces.size() == 1) {
                provinces = mCodeItem.discountEcommerce.provinces.get(0).trim();
            } else {
                for (int i = 0; i < mCodeItem.discountEcommerce.provinces.size(); i++) {
                    if (i == (mCodeItem.discountEcommerce.provinces.size() - 1)) {
                        provinces = provinces.substring(0, provinces.lastIndexOf(",")) + " y " + mCodeItem.discountEcommerce.provinces.get(i) + ".";
                    } else {
                        provinces += mCodeItem.discountEcommerce.provinces.get(i) + ", ";
                    }
                }
            }
            mProvincesPurchaseTxt.setText(provinces);
        } else {
            mProvincesPurchaseTxt.setText("");
        }
    }

    /**
     * Uses the TextView fields assigned in onCreateView, so it has to run after it, as it does
     * from onViewCreated.
     */
    private void setupFonts(View v) {
        TextView allSalesPuntsTxt = (TextView) v.findViewById(R.id.all_sales_points_txt);
        allSalesPuntsTxt.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        mEcommerceUrlTxt.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        TextView availTxt1 = (TextView) v.findViewById(R.id.purchase_title1);
        availTxt1.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        TextView availTxt2 = (TextView) v.findViewById(R.id.purchase_title2);
        availTxt2.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        mProvincesPurchaseTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }

    /**
     * Navigation is handled by CodeItemDetailActivity. If the host is a different activity the
     * cast fails, the Throwable is swallowed and the click does nothing.
     */
    private void toSalesPointList() {
        try {
            ((CodeItemDetailActivity) getActivity()).toSalesPointList();
        } catch (Throwable e) {
        }
    }

    /**
     * Passes the store URL to the host activity. As with toSalesPointList, a host of another type
     * makes the click a no-op.
     */
    private void toEcommerce() {
        try {
            ((CodeItemDetailActivity) getActivity()).toEcommerce(mCodeItem.discountEcommerce.url);
        } catch (Throwable e) {
        }
    }
}
