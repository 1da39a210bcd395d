/*
 * Lists the user's coupon codes page by page and lets each one be opened or shared. onCreate wires
 * the header, menu, layouts and fonts, runs the first load and then attaches listeners to
 * CodeItemAdapter. updateData always fetches page 1 from CodeManager and replaces mCodeList; the
 * adapter calls onNext when it wants more, which fetches the page held in page and appends to the
 * same list. Both requests use the tag "REQ_COUPONS", so every new request, every refresh and
 * onDestroy cancel any request still pending. A full page keeps paging on, while a short page or
 * an error turns it off.
 */
package com.sylatix.clubpersonal.activity.codes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseListActivity;
import com.sylatix.clubpersonal.activity.explore.ExploreActivity;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.OnNextPageListener;
import com.sylatix.clubpersonal.adapter.OnItemShareListener;
import com.sylatix.clubpersonal.adapter.list.CodeItemAdapter;
import com.sylatix.clubpersonal.manager.CodeManager;
import com.sylatix.clubpersonal.model.CouponCodeItem;
import com.sylatix.clubpersonal.model.DiscountItem;
import com.sylatix.clubpersonal.model.FilterBaseOption;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseCouponCode;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class MyCodesActivity extends BaseListActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnItemClickListener, OnNextPageListener {

    //*********************** CONST ********************************/
    private static final String TAG = "CODES_ACT";
    protected static final long MENU_ACTION_DELAY = 200L;
    protected static final long MENU_ACTION_MIN_DELAY = 100L;
    //*********************** COUPONS ********************************************/
    private List<CouponCodeItem> mCodeList = new ArrayList<>();
    //*********************** ADAPTER ************************************************/
    private CodeItemAdapter mCodesAdapter = null;
    //*********************** PAGINATION  COUPONS ************************************/

    private int page = 1;
    //********************** MENU *******************************************/
    private View navMenuGame;
    private ImageView navMenuArrow;
    private View navSubMenuMyGame;
    private View mButtonExplore;

    private RecyclerView mSearchRecyclerView;
    private RelativeLayout searchPanel;
    private String mNickName;

    private View mCodeTypesButton;
    /**
     * True while the code-types list box is shown; checkShowCodeTypesPanel and hideCodeTypesPanel
     * keep it in step with the box's visibility and the select box's background.
     */
    private boolean hasShowCodeTypes = false;
    private RelativeLayout mCodeTypesSelectBox;
    private TextView mCodeTypesTxt;
    private RelativeLayout mCodeTypesListBox;
    private TextView mTitle;
    private TextView txtUser;
    private TextView txtData;
    private TextView txtEmptyUser;
    RelativeLayout mBotonVolverInicio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_codes);
        ctx = this;
        try{
            // If the permission check fails, the app is recreated and all setup below is skipped.
            if (this.checkPermissionChanges()) {
                Storage.getInstance().setScreen("SCREEN_MY_CODES");
                Toolbar toolbar = findViewById(R.id.toolbar);
                this.setupHeader(toolbar, R.string.my_codes_title);

                this.mButtonExplore =  this.findViewById(R.id.button_explore);
                this.mButtonExplore.setOnClickListener(this);
                mCodeTypesSelectBox = (RelativeLayout) findViewById(R.id.code_types_select_box);
                mCodeTypesButton = (View) findViewById(R.id.code_types_btn);
                mBotonVolverInicio = findViewById(R.id.init_button_my_code);

                setupMenu();
                setupAdditionalsHeader(toolbar);
                this.setupLayouts();
                this.setupFonts();
                this.reloadData();
                // setupListeners dereferences mCodesAdapter, which only getAdapter assigns, so it
                // runs last, after layouts and the first load are set up.
                setupListeners();
            } else {
                this.recreateApplication();
                return;
            }
        }catch (Throwable e){
            // Any setup failure is printed and swallowed, which can leave the screen partly
            // initialised.
            e.printStackTrace();
        }
    }

    /**
     * Turns on the up arrow of the action bar, sends toolbar navigation clicks to onBackPressed,
     * which finishes the activity, and hides this layout's reward icon.
     */
    private void setupAdditionalsHeader(Toolbar toolbar) {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "CLICK!!");
                onBackPressed();
            }
        });

        ImageView bonusIcon = findViewById(R.id.reward_icon_my_codes);
        bonusIcon.setVisibility(View.GONE);
    }

    /**
     * Rebuilds only the menu, through setupMenu.
     */
    private void initScreen() {
        Log.d(TAG,"initScreen------------");
        setupMenu();
    }

    /**
     * Puts the given fragment into the R.id.frame container under tag, in place of what is there;
     * a failing commit is swallowed.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        try{
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame, fragment, tag);
            transaction.commit();
        }catch (Throwable e){}
    }

    /**
     * Finishes without calling setResult, so the caller gets the default cancelled result, unlike
     * toBack.
     */
    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed!!");
        finish();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy!!");
        // Drops the coupon request and hides progress before the base teardown.
        this.cancelAllRequest();
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; this then handles the explore button, which
        // leaves through toBack, and the code-types toggle.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.button_explore) {
            toBack();
        } else if (id == R.id.code_types_btn) {
            checkShowCodeTypesPanel();
        }
    }

    private void setupListeners() {
        mCodesAdapter.setOnItemShareListener(new OnItemShareListener() {
            @Override
            public void onItemShare(View view, int position, Bitmap bitmap) {
                Log.e(TAG, "Cell to Share !  -----------");
                CouponCodeItem item = mCodeList.get(position);
                DiscountItem discountItem = new DiscountItem();
                discountItem.id = item.discountId;
                discountItem.name = item.discountName;
                discountItem.partnerName = item.partnerName;
                discountItem.imgUrl =item.imgUrl;
                shareContentForCoupon(item.discountDescription, item.partnerName, item.code, discountItem, bitmap, "lista");
            }
        });
        mBotonVolverInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The return-home button goes through toMain, not through toBack or onBackPressed.
                toMain();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // A position outside mCodeList throws, the Throwable is swallowed, and no screen opens.
        try{
            Log.e(TAG, "Celda Click !  -----------");
            CouponCodeItem item = mCodeList.get(position);
            if (item != null) {
                toCodeDetail(item.id);
            }
        }catch (Throwable e){}
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Reports every drawer item as handled without acting on it.
        return true;
    }

    //================================ BASE LIST =======================================//
    @Override
    protected RecyclerView.Adapter getAdapter() {
        if (mCodesAdapter == null) {
            // Built once with this activity's Glide request manager; it sends cell clicks to
            // onItemClick and asks for further pages through onNext.
            mCodesAdapter = new CodeItemAdapter(Glide.with(this));
            mCodesAdapter.setOnItemClickListener(this);
            mCodesAdapter.setOnNextPageListener(this);
        }
        return mCodesAdapter;
    }

    @Override
    protected void reloadData() {
        try{
            // The first load shows the progress indicator; the refresh path hides it instead.
            this.showProgress(true);
            this.updateData();
        }catch (Throwable e){}
    }

    @Override
    protected void onRefreshData() {
        try{
            // A refresh first cancels any pending onNext request, before updateData resets page to
            // 1 and reloads.
            this.cancelAllRequest();
            this.showProgress(false);
            this.updateData();
        }catch (Throwable e){}
    }

    //===================================  CALL API AND LIFE CYCLE ==================//
    private void toBack() {
        Log.e(TAG, "Explore onClick!!!!");
            Intent intent = new Intent(this, MainUserActivity.class);
            // Returns RESULT_OK with "Tab" set to "MyBenefits" to the activity that started this
            // one for a result, then closes; this intent carries data only and is not started.
            intent.putExtra("Tab", "MyBenefits");
            setResult(RESULT_OK, intent);
            finish();
    }

    private void updateData() {
        try{
            // Every load restarts at page 1, so a refresh replaces the list instead of appending
            // to it.
            this.page = 1;
            Log.e(TAG, "FirstCall service !!!!! page:  " + page);
            // Cancelling first means only this first-page request of the shared tag is still
            // pending.
            CodeManager.getInstance().cancelRequest("REQ_COUPONS");
            FilterBaseOption requestFilter = new FilterBaseOption();
            requestFilter.page = page;
            requestFilter.count = ConstantsUtil.PAGE_COUNT;
            CodeManager.getInstance().getCouponCodes(requestFilter, new ICallback() {
                @Override
                public void onSuccessRequest(BaseResponse result) {
                    try{
                        showProgress(false);
                        ResponseCouponCode response = (ResponseCouponCode) result;
                        Log.e(TAG, "FirstCall service  items size: !!!!! " + response.couponCodes.size());
                        if (response.couponCodes.isEmpty()) {
                            // An empty first page shows the empty layout and keeps the old
                            // mCodeList and page unchanged.
                            showEmptyListLayout();
                        } else {
                            showDataListLayout();
                            mCodeList = response.couponCodes;
                            // A full page means more may follow: with exactly PAGE_COUNT codes the
                            // adapter keeps offering the next page, with fewer it stops.
                            mCodesAdapter.setThereAreMoreItems(mCodeList.size() == ConstantsUtil.PAGE_COUNT);
                            mCodesAdapter.onRefresh(mCodeList);
                            // Only a non-empty page advances page, so the first onNext after this
                            // asks for page 2.
                            page++;
                        }
                        onEndedRefresh();
                    }catch (Throwable e){}
                }

                @Override
                public void onErrorRequest(final BaseResponse error) {
                    try{
                        showProgress(false);
                        // The error is shown through handler, then the empty layout replaces the
                        // list and the refresh is ended.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showError(mAllDataView, error);
                                showEmptyListLayout();
                                onEndedRefresh();
                            }
                        });
                    }catch (Throwable e){}

                }
            });
        }catch (Throwable e){}
    }
    /**
     * The next page of ten, added after the codes shown; a short page is the last.
     */
    @Override
    public void onNext() {
        // Uses the same tag as updateData, so starting a page load cancels a pending first-page
        // load, and the other way round.
        CodeManager.getInstance().cancelRequest("REQ_COUPONS");
        FilterBaseOption requestFilter = new FilterBaseOption();
        requestFilter.page = page;
        requestFilter.count = ConstantsUtil.PAGE_COUNT;
        CodeManager.getInstance().getCouponCodes(requestFilter, new ICallback() {
            @Override
            public void onSuccessRequest(BaseResponse result) {
                List<CouponCodeItem> codes = ((ResponseCouponCode) result).couponCodes;
                // An empty next page after a full one adds nothing; its size, 0, is below
                // PAGE_COUNT, so paging stops with the list unchanged.
                mCodeList.addAll(codes);
                mCodesAdapter.setThereAreMoreItems(codes.size() == ConstantsUtil.PAGE_COUNT);
                mCodesAdapter.onRefresh(mCodeList);
                page++;
            }

            @Override
            public void onErrorRequest(BaseResponse error) {
                // An error stops paging instead of retrying; re-sending the list lets the adapter
                // drop its more-items state and keep the shown codes.
                mCodesAdapter.setThereAreMoreItems(false);
                mCodesAdapter.onRefresh(mCodeList);
                showError(mAllDataView, error);
            }
        });
    }
    //=============================================================================//

    private void checkShowCodeTypesPanel() {
        try{
            // Toggles the panel: a second tap on the button closes what the first one opened.
            if (hasShowCodeTypes) {
                hideCodeTypesPanel();
            } else {
                hasShowCodeTypes = true;
                // Open state: the filter background colour, with the types list visible.
                mCodeTypesSelectBox.setBackgroundColor(getResources().getColor(R.color.colorBackFilter));
                mCodeTypesListBox.setVisibility(View.VISIBLE);
            }
        }catch (Throwable e){}
    }

    public void hideCodeTypesPanel() {
        hasShowCodeTypes = false;
        mCodeTypesListBox.setVisibility(View.GONE);
        // Closing restores the primary background colour along with the flag and the visibility.
        mCodeTypesSelectBox.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }


    private void cancelAllRequest() {
        Log.e(TAG, "cancelAllRequest");
        // Cancels the tag that both loads share, so whichever request is pending is dropped.
        CodeManager.getInstance().cancelRequest("REQ_COUPONS");
        this.showProgress(false);
    }

    //============================ STYLES ========================================//
    private void setupFonts() {
        // Gives the empty-state titles the bold face, and the detail lines and the explore button
        // label the regular face.
        TextView txtEmptyCode = findViewById(R.id.empty_code_title_a);
        txtEmptyCode.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        txtEmptyCode = findViewById(R.id.empty_code_title_b);
        txtEmptyCode.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        TextView txtEmptyDetail1 = findViewById(R.id.empty_data_detail1);
        txtEmptyDetail1.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        TextView txtEmptyDetail2 = findViewById(R.id.empty_data_detail2);
        txtEmptyDetail2.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        TextView txtEmptyDetail3 = findViewById(R.id.empty_data_detail3);
        txtEmptyDetail3.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        TextView txtButton = findViewById(R.id.button_explore_txt);
        txtButton.setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }

    //=================================  MOVE TO CODE DETAIL ===================================//
    private void toCodeDetail(final String codeId) {
        try{
            Log.e(TAG, "toCodeDetail");
            Intent myIntent = new Intent(this, CodeItemDetailActivity.class);
            // The detail screen receives only the coupon's id, under "CODE_ID".
            myIntent.putExtra("CODE_ID", codeId);
            startActivity(myIntent);
        }catch (Throwable e){}
    }
    //=================================  MOVE TO TICKETS ===================================//

    private void toMyTickets() {
        Log.e(TAG, "ToMyTickets ......");
        try {
            // Opens MainUserActivity on top without finishing this screen or setting a result.
            Intent myIntent = new Intent(this, MainUserActivity.class);
            startActivity(myIntent);
        } catch (Throwable e) {

        }
    }

    private void toExplore() {
        // Starts ExploreActivity and keeps this screen in the back stack.
        Intent myIntent = new Intent(this, ExploreActivity.class);
        startActivity(myIntent);
    }
}
