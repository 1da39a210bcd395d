/*
 * Shows where a discount can be used: a map with the user and the partner's sale points, an
 * online-store box with a summary of provinces, or both. The host activity passes data through
 * updateData, which picks the layout and whether a map is needed, and onFragmentSelected either
 * refreshes an existing map or loads one asynchronously after a short delay. Once the map is
 * ready, setupMap registers this fragment as marker listener and info-window adapter, rebuilds the
 * reference polygon and places the markers. showUserMarker resets a shared LatLngBounds.Builder,
 * addRadioToCoord extends it and zoomCamera fits the camera to it.
 */
package com.sylatix.clubpersonal.fragments.discount;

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
import com.sylatix.clubpersonal.activity.items.DiscountItemDetailActivity;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.model.DiscountDetailItem;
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

/**
 * One instance serves as the click listener for the footer views, the info-window adapter and the
 * marker click listener of the map.
 */
public class UsesTabFragment extends BaseFragment implements View.OnClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnMarkerClickListener {

    private static final String TAG = "USES_FRG";
    private MapView mMapView;
    private View view;
    private GoogleMap googleMap;
    private Marker userMarker;
    private String lastMarkerTag = "";
    /**
     * True during the first map setup, so showUserMarker skips the permission check and the
     * location toast on that pass; false when an already loaded map is refreshed.
     */
    private boolean initSetup = false;

    /**
     * Tag set on the user marker; sale point markers carry their sale point id as tag instead.
     */
    private static final String USER_MAP_TAG = "user";
    private LocationData locationData;
    private DiscountDetailItem mDataItem;
    private Bundle savedInstanceState;

    /**
     * Filled by buildReferencePolygon and read by isGeoPointOnPolygon; it stays empty until the
     * map has been set up once.
     */
    private List<LatLng> polygonPoints = new ArrayList<LatLng>();

    private RelativeLayout mFooterBox;
    private LinearLayout mEcommerceBox;
    private RelativeLayout mAllSalesPointButton;
    private TextView mProvincesPurchaseTxt;
    private TextView mEcommerceUrlTxt;
    /**
     * Cached by updateData so setupMap knows whether to add sale point markers; hasToShowMap is
     * read by checkPermissionForLocation to show or hide the map.
     */
    private boolean hasSalesPoint = false;
    private boolean hasToShowMap = false;

    /**
     * Recreated on every showUserMarker call, so bounds from a previous location never carry over
     * into the next zoomCamera.
     */
    private LatLngBounds.Builder builder;

    public UsesTabFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_tab_detail_uses, container, false);
        this.savedInstanceState = savedInstanceState;
        // The host must be a BaseActivity; its handler is the one setupLocationBox later posts the
        // delayed map load on.
        handler = ((BaseActivity) getActivity()).getHandler();

        //views
        mFooterBox = (RelativeLayout) view.findViewById(R.id.footer_box);
        mEcommerceBox = (LinearLayout) view.findViewById(R.id.ecommerce_box);
        mEcommerceBox.setOnClickListener(this);
        mAllSalesPointButton = (RelativeLayout) view.findViewById(R.id.all_sales_points_button);
        mAllSalesPointButton.setOnClickListener(this);
        mEcommerceUrlTxt = (TextView) view.findViewById(R.id.ecommerce_url_txt);
        mProvincesPurchaseTxt = (TextView) view.findViewById(R.id.purchase_txt);

        mMapView = (MapView) view.findViewById(R.id.map_view);
        // MapView needs onCreate with the saved state before any other call; the later lifecycle
        // calls are forwarded in onResume, onPause, onLowMemory and onDestroyView.
        mMapView.onCreate(savedInstanceState);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFonts(view);
        // Setting the flag before notifying the host activity matters: updateData,
        // onFragmentSelected and onClick do nothing to the views while it is false.
        viewCreated = true;
        ((DiscountItemDetailActivity) getActivity()).onUsesTabFragmentCreated();
    }

    /**
     * Before the view exists this only stores the item. Afterwards it picks one of four layouts
     * from sale points and ecommerce, e.g. both present gives a 185 dp footer with the sale-point
     * button and the ecommerce box, while ecommerce alone hides the map and lets the footer fill
     * the parent.
     */
    public void updateData(DiscountDetailItem data) {
        Log.e(TAG, "updateData!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        mDataItem = data;
        if (viewCreated) {
            hasSalesPoint = hasSalesPoint();
            boolean hasEcommerce = hasEcommerce();
            if (hasSalesPoint && hasEcommerce) {
                Log.e(TAG, "hasSalesPoint && hasEcommerce");
                hasToShowMap = true;
                mFooterBox.getLayoutParams().height = (int) dpToPx(getContext(), 185);
                mFooterBox.requestLayout();
                mAllSalesPointButton.setVisibility(View.VISIBLE);
                mEcommerceBox.setVisibility(View.VISIBLE);
                showEcommerce();
            } else if (hasSalesPoint && !hasEcommerce) {
                Log.e(TAG, "hasSalesPoint && !hasEcommerce");
                hasToShowMap = true;

                mAllSalesPointButton.setVisibility(View.VISIBLE);
                mEcommerceBox.setVisibility(View.GONE);

            } else if (!hasSalesPoint && hasEcommerce) {
                Log.e(TAG, "!hasSalesPoint && hasEcommerce");
                hasToShowMap = false;
                // Map is hidden in this case (hasToShowMap false), so the footer takes the whole
                // height.
                mFooterBox.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                mAllSalesPointButton.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mEcommerceBox.getLayoutParams();
                int top = (int) dpToPx(getContext(), 16);
                int h = (int) dpToPx(getContext(), 14);
                // Margins of 16 dp on top and 14 dp on each side, converted to pixels, place the
                // box now that the sale-point button above it is gone.
                params.setMargins(h,top,h,0);
                mEcommerceBox.setVisibility(View.VISIBLE);
                showEcommerce();
            } else {
                Log.e(TAG, "default!!!!!");
                // With neither sale points nor ecommerce the map is still shown, centred on the
                // user or on the default coordinates.
                hasToShowMap = true;
                mAllSalesPointButton.setVisibility(View.VISIBLE);
                mEcommerceBox.setVisibility(View.GONE);
            }

            if (hasEcommerce)
                showEcommerce();
        }
    }

    /**
     * On API 23 and above the host activity checks the location permission first. Then an existing
     * map only gets its user marker and camera refreshed, since sale point markers are already on
     * it, while a missing map is loaded from scratch.
     */
    private void checkPermissionForLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((BaseActivity) getActivity()).checkPermissionForAccessLocation();
        }
        if (hasToShowMap) {
            if (googleMap != null) {
                mMapView.setVisibility(View.VISIBLE);
                initSetup = false;
                showUserMarker();
            } else {
                // Set before the async load so the first showUserMarker pass does not ask for
                // permission again right after the check above.
                initSetup = true;
                setupLocationBox();
            }
        } else {
            mMapView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFragmentSelected() {
        Log.e(TAG, "onFragmentSelected------------------------");
        if (viewCreated) {
            try {
                ((DiscountItemDetailActivity) getActivity()).logItemDetailUsesEvent();
            }catch (Throwable e){

            }
            checkPermissionForLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null check because these callbacks can arrive before onCreateView has created the
        // MapView.
        if (mMapView != null)
            mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null)
            mMapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroy !!!!!!!!!!!! ------------------------");

        // Listeners are cleared and googleMap nulled before destroying the MapView, so a later
        // selection loads a new map instead of reusing one tied to the destroyed view.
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

    @Override
    public void onClick(View view) {
        // Clicks are ignored until the view is fully created.
        if (viewCreated) {
            switch (view.getId()) {
                case R.id.all_sales_points_button:
                    toSalesPointList();
                    break;
                case R.id.ecommerce_box:
                    if (mDataItem.ecommerce != null && !mDataItem.ecommerce.url.isEmpty()) {
                        toEcommerce();
                    }
                    break;
            }
        }
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        return null;
    }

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

        // Snippet format is "<street> <number>-<province>, <locality>"
        String snippet = marker.getSnippet();
        // The user marker gets no snippet, so its window holds only the title view.
        if (snippet == null || snippet.isEmpty()) {
            return info;
        } else {
            String[] _s = snippet.split("-");
            if (_s == null || _s.length != 2)
                return info;
            else {
                if (!_s[0].isEmpty()) {
                    TextView subtitle1 = new TextView(context);
                    subtitle1.setTextColor(getResources().getColor(R.color.colorGreyMapInfo));
                    subtitle1.setTypeface(FontsHelper.getInstance().robotoRegularFont);
                    subtitle1.setText(_s[0]);
                    info.addView(subtitle1);
                }
                // Second line needs more than one character; an empty first part is skipped on its
                // own.
                if (_s[1].length() > 1) {
                    TextView subtitle2 = new TextView(context);
                    subtitle2.setTextColor(getResources().getColor(R.color.colorGreyMapInfo));
                    subtitle2.setTypeface(FontsHelper.getInstance().robotoRegularFont);
                    subtitle2.setText(_s[1]);
                    info.addView(subtitle2);
                }
            }
        }
        return info;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.e(TAG, "onMarkerClick!!!");
        marker.showInfoWindow();
        return true;
    }

    private boolean hasEcommerce() {
        return mDataItem.ecommerce != null && !mDataItem.ecommerce.url.isEmpty();
    }

    /**
     * Counts every sale point, including ones without an address that showSalesPoint will not
     * draw.
     */
    private boolean hasSalesPoint() {
        return mDataItem.salePoints.size() > 0;
    }

    /**
     * Posted 100 ms later on the activity handler. The MapView is resumed and MapsInitializer run
     * before getMapAsync so descriptor and camera factories work. If this throws, googleMap stays
     * null and the next tab selection retries.
     */
    private void setupLocationBox() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "setupLocationBox ....");
                initSetup = true;

                try {
                    mMapView.onResume();
                    MapsInitializer.initialize(getActivity());
                    mMapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap gMap) {
                            googleMap = gMap;
                            setupMap();
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "Error inbitialize map ");
                    e.printStackTrace();
                }

            }
        }, 100);
    }


    /**
     * Order matters here: the polygon must exist before showUserMarker tests the user position
     * against it, and sale point markers come last.
     */
    private void setupMap() {

        if (googleMap != null) {
            Log.e(TAG, "setupMap------------------------------------------------------- !");
            try{
                ((DiscountItemDetailActivity) getActivity()).logItemDetailRenderMapEvent();
            }catch (Exception e){

            }
            mMapView.setVisibility(View.VISIBLE);

            googleMap.setInfoWindowAdapter(this);

            googleMap.setInfoWindowAdapter(this);
            googleMap.setOnMarkerClickListener(this);
            // Resets polygonPoints to the eight reference points on each call.
            buildReferencePolygon();
            // Also moves the camera; sale points added afterwards do not extend the bounds, so the
            // camera fits only the user or default area.
            showUserMarker();
            if (hasSalesPoint)
                showSalesPoint();
        }
        Log.e(TAG, "googleMap READY !");
    }

    /**
     * Adds one marker per sale point with an address, with its id as tag, the partner name as
     * title and a snippet shaped for getInfoContents. Any exception stops the loop silently,
     * leaving the rest without markers.
     */
    private void showSalesPoint() {
        try {
            Log.e(TAG, "showSalesPoints !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            if (googleMap != null) {
                for (SalePoint point : mDataItem.salePoints) {
                    if (point.address != null) {
                        LatLng latLng = new LatLng(point.address.latitude, point.address.longitude);
                        Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng).
                                icon(FileHelper.getInstance().getMarkerIcon("#16A5B8")));
                        marker.setTag(point.id);
                        marker.setTitle(mDataItem.partnerName);
                        // The "-" is the separator getInfoContents splits on.
                        marker.setSnippet(point.address.route + " " + point.address.number + "-" + point.address.province + ", " + point.address.locality);
                        marker.hideInfoWindow();
                    }
                }
            }
        }catch (Throwable e){

        }
    }

    /**
     * Reads the last known location from the application object and replaces any earlier user
     * marker so only one is drawn. With a location it bounds a radius around the user; without one
     * it bounds the near radius around fixed default coordinates and, outside the first setup,
     * checks permission and shows a toast. zoomCamera then fits the result.
     */
    private void showUserMarker() {
        try {
            if (googleMap != null) {
                builder = new LatLngBounds.Builder();
                locationData = ((AppPersonal) getActivity().getApplication()).getLocationData();

                if (userMarker != null)
                    userMarker.remove();

                if (locationData != null) {
                    LatLng userLocation = new LatLng(locationData.latitude, locationData.longitude);
                    userMarker = googleMap.addMarker(new MarkerOptions().position(userLocation).icon(FileHelper.getInstance().bitmapDescriptorFromVector(getActivity(), R.drawable.ic_user_map)));
                    userMarker.setTag(USER_MAP_TAG);
                    builder.include(userMarker.getPosition());
                    // The spread passed to addRadioToCoord is the near radius inside the reference
                    // polygon and the far radius outside it.
                    double area = !isGeoPointOnPolygon(userLocation)?ConstantsUtil.LOCALE_FAR_RADIO: ConstantsUtil.LOCALE_NEAR_RADIO;
                    addRadioToCoord(userMarker.getPosition(), area);

                } else {
                    //zoom a capital federal
                    addRadioToCoord(new LatLng(ConstantsUtil.BS_AS_LAT, ConstantsUtil.BS_AS_LONG), ConstantsUtil.LOCALE_NEAR_RADIO);
                    if (!initSetup) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((BaseActivity) getActivity()).checkPermissionForAccessLocation();
                        }
                        // Toast choice: permission granted and location enabled gives the "not
                        // found" message; every other case gives the "disabled" message.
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
        }catch (Throwable e){

        }
    }

    /**
     * Uses LocationHelper.moveToPoint to get four points at the given distance north, south, east
     * and west; north and south change only latitude, east and west only longitude. Including them
     * grows the bounds to a box two distances wide around the point. Needs builder already created
     * by showUserMarker.
     */
    private void addRadioToCoord(LatLng latlng, double distance) {
        try {
            LatLng geoPointNorth;
            LatLng geoPointSouth;
            LatLng geoPointEast;
            LatLng geoPointWest;

            double nP = LocationHelper.moveToPoint(latlng.latitude, latlng.longitude, distance, "NORTH");
            geoPointNorth = new LatLng(nP, latlng.longitude);
            double sP = LocationHelper.moveToPoint(latlng.latitude, latlng.longitude, distance, "SOUTH");
            geoPointSouth = new LatLng(sP, latlng.longitude);
            double eP = LocationHelper.moveToPoint(latlng.latitude, latlng.longitude, distance, "EAST");
            geoPointEast = new LatLng(latlng.latitude, eP);
            double wP = LocationHelper.moveToPoint(latlng.latitude, latlng.longitude, distance, "WEST");
            geoPointWest = new LatLng(latlng.latitude, wP);


            builder.include(geoPointNorth);
            builder.include(geoPointSouth);
            builder.include(geoPointEast);
            builder.include(geoPointWest);
        }catch (Throwable e){

        }
    }


    private void buildReferencePolygon() {
       polygonPoints.clear();
       polygonPoints.add(new LatLng(ConstantsUtil.P1_REF_LAT,ConstantsUtil.P1_REF_LONG));
       polygonPoints.add(new LatLng(ConstantsUtil.P2_REF_LAT,ConstantsUtil.P2_REF_LONG));
       polygonPoints.add(new LatLng(ConstantsUtil.P3_REF_LAT,ConstantsUtil.P3_REF_LONG));
       polygonPoints.add(new LatLng(ConstantsUtil.P4_REF_LAT,ConstantsUtil.P4_REF_LONG));
       polygonPoints.add(new LatLng(ConstantsUtil.P5_REF_LAT,ConstantsUtil.P5_REF_LONG));
       polygonPoints.add(new LatLng(ConstantsUtil.P6_REF_LAT,ConstantsUtil.P6_REF_LONG));
       polygonPoints.add(new LatLng(ConstantsUtil.P7_REF_LAT,ConstantsUtil.P7_REF_LONG));
       polygonPoints.add(new LatLng(ConstantsUtil.P8_REF_LAT,ConstantsUtil.P8_REF_LONG));
    }

    /**
     * Geodesic mode treats edges as great-circle segments and the ring is closed implicitly; an
     * empty polygon contains nothing, so the user then counts as outside.
     */
    private boolean isGeoPointOnPolygon(LatLng userLatLng) {
        if (PolyUtil.containsLocation(userLatLng, polygonPoints, true))
            return true;
        else
            return false;
    }

    /**
     * Fits the bounds into the screen width and the screen height minus 308 dp, with no padding;
     * e.g. a 1080x2340 screen at density 3 gives 2340 - 924 = 1416 px of height. Passing the size
     * explicitly lets this work before the map view has been laid out.
     */
    private void zoomCamera() {
        try {
            if (googleMap != null && builder != null) {
                // build throws if no point was included; the catch below keeps that from crashing
                // the fragment.
                LatLngBounds bounds = builder.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int minus = (int) dpToPx(getContext(), 308);
                int height = getResources().getDisplayMetrics().heightPixels-minus;
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, 0);
                googleMap.moveCamera(cu);
            }
        }catch (Throwable e){

        }
    }

    /**
     * Shows the store URL and a province summary: empty list gives "", one entry gives that entry
     * trimmed. For ["A", "B", "C"] the loop builds "A, B, " and at the last entry cuts at the last
     * comma to "A, B", then appends " y C.".
     */
    private void showEcommerce() {
        Log.e(TAG, "showommerce !!!");
        mEcommerceUrlTxt.setText(mDataItem.ecommerce.url);
        String resume = "";
        if (mDataItem.ecommerce.provinces.size() > 0) {
            if (mDataItem.ecommerce.provinces.size() == 1) {
                resume = mDataItem.ecommerce.provinces.get(0).trim();
            } else {
                // Builds "A, B y C."
                for (int i = 0; i < mDataItem.ecommerce.provinces.size(); i++) {
                    if (i == mDataItem.ecommerce.provinces.size() - 1) {
                        resume = resume.substring(0, resume.lastIndexOf(",")) + " y " + mDataItem.ecommerce.provinces.get(i) + ".";
                    } else {
                        String s = mDataItem.ecommerce.provinces.get(i);
                        resume += s + ", ";
                    }
                }
            }
            mProvincesPurchaseTxt.setText(resume);
        } else {
            mProvincesPurchaseTxt.setText("");
        }
    }

    /**
     * Uses mEcommerceUrlTxt and mProvincesPurchaseTxt, so it must run after onCreateView has
     * assigned them.
     */
    private void setupFonts(View view) {
        TextView _txtButton = (TextView) view.findViewById(R.id.all_sales_points_txt);
        _txtButton.setTypeface(FontsHelper.getInstance().robotoBoldFont);

        mEcommerceUrlTxt.setTypeface(FontsHelper.getInstance().robotoBoldFont);

        TextView _txtPurchase1 = (TextView) view.findViewById(R.id.purchase_title1);
        _txtPurchase1.setTypeface(FontsHelper.getInstance().robotoBoldFont);

        TextView _txtPurchase2 = (TextView) view.findViewById(R.id.purchase_title2);
        _txtPurchase2.setTypeface(FontsHelper.getInstance().robotoBoldFont);

        mProvincesPurchaseTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }

    /**
     * Navigation is handled by the host activity; any failure, including a host that is not a
     * DiscountItemDetailActivity, is ignored.
     */
    private void toSalesPointList() {
       try {
           ((DiscountItemDetailActivity) getActivity()).toSalesPointList();
       }catch (Throwable e){

       }
    }

    /**
     * The URL was checked to be non-empty by the click handler before this is called.
     */
    private void toEcommerce() {
        try {
            ((DiscountItemDetailActivity) getActivity()).toLink(mDataItem.ecommerce.url);
        }catch (Throwable e){

        }
    }
}
