/*
 * Builds the "Destacados" home tab. It has a main image pager and two item carousels, news and
 * most used, each with page-indicator dots, all filled from one home response. loadHome uses a
 * response cached in Storage once; otherwise it requests page 1 with 6 items from ItemManager
 * under the tag REQ_HOME. buildHome then fills the three sections in order, and each section
 * stores its item count in its dots counter. Those three counters are shared state: they drive dot
 * recolouring in the page listeners and the empty-state check after each build. Reloads on
 * selection or resume only run once viewCreated has been set in onViewCreated.
 */
package com.sylatix.clubpersonal.fragments.home.tabs;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.explore.ExploreActivity;
import com.sylatix.clubpersonal.activity.main.MainActivity;
import com.sylatix.clubpersonal.adapter.OnFavoriteListener;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.OnItemShareListener;
import com.sylatix.clubpersonal.adapter.pager.ItemCarouselPageAdapter;
import com.sylatix.clubpersonal.adapter.pager.MainImagePagerAdapter;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.model.DiscountItem;
import com.sylatix.clubpersonal.model.FilterOption;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseDataHome;
import com.sylatix.clubpersonal.rest.ResponseDataItem;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.Storage;

import java.util.ArrayList;
import java.util.List;

public class ImportantTabFragment extends BaseFragment {

    private static final String TAG = "IMP_FRG";
    private View view;

    //Main Pager section
    private RelativeLayout mainPagerBox;
    private ViewPager mMainPager;
    private MainImagePagerAdapter mainPagerAdapter;
    /**
     * The main adapter receives this same list, so click positions index into it. It is replaced
     * only when a response brings a non-empty main section.
     */
    private List<DataItem> mMainPagerList = new ArrayList<>();
    private List<ImageView> dots;
    private LinearLayout dotsLayout;
    /**
     * Holds the item count of the latest main section, not the number of dot views. With one item
     * it is 1, but no dots are created, because the main pager needs more than one.
     */
    private int dotsCount = 0; //Puntos Indicadores

    //News Gallery
    private RelativeLayout newsBox;
    private ViewPager mNewsGallery;
    private ItemCarouselPageAdapter mNewsCarouselAdapter;
    private ImageButton mBtnLeftNews;
    private ImageButton mBtnRightNews;
    private LinearLayout mDotsLayoutNews;

    private List<ImageView> dotsNews;
    /**
     * Item count of the latest news section. Here dots are created for any count above zero.
     */
    private int dotsNewsCount = 0; //Puntos Indicadores
    /**
     * Reset to false at the start of every buildNews, so the guard there never skips a rebuild.
     */
    private boolean dotsNewsShowed = false;
    private List<DataItem> mNewsGalleryList = new ArrayList<>();

    //Used Gallery
    private RelativeLayout usedBox;
    private ViewPager mUsedGallery;
    private ItemCarouselPageAdapter mUsedCarouselAdapter;
    private ImageButton mBtnLeftUsed;
    private ImageButton mBtnRightUsed;
    private LinearLayout mDotsLayoutUsed;

    private List<ImageView> dotsUsed;
    private int dotsUsedCount = 0; //Puntos Indicadores
    /**
     * Reset to false at the start of every buildMoreUsed, in the same way as the news flag.
     */
    private boolean dotsUsedShowed = false;
    private List<DataItem> mUsedGalleryList = new ArrayList<>();

    private RelativeLayout btnExplore;
    private TextView tExplore;

    private NestedScrollView mScrollBox;
    private View mEmptyData;
    private ProgressBar mProgressView;
    private RelativeLayout mMainBox;

    /**
     * Set true by cancelAllRequest and back to false when the tab is selected again or the
     * activity resumes.
     */
    private boolean hasCancel = false;
    private boolean dotsShowed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container attaches it. The root is kept in a
        // field so onDestroyView can pass it to unbindDrawables.
        view = inflater.inflate(R.layout.fragment_tab_importants, container, false);
        // The host activity must be a BaseActivity. Its handler is used later by scrollToTop.
        handler = ((BaseActivity) getActivity()).getHandler();
        mMainBox = view.findViewById(R.id.main_box);
        mEmptyData = view.findViewById(R.id.empty_data);
        mProgressView = view.findViewById(R.id.progress_view);
        mScrollBox = view.findViewById(R.id.scroll_box);

        //SetupPager -----------------------------------------
        mainPagerBox = (RelativeLayout) view.findViewById(R.id.main_pager_box);
        mMainPager = (ViewPager) view.findViewById(R.id.main_pager);
        // Glide.with(this) ties image loading to this fragment's lifecycle.
        mainPagerAdapter = new MainImagePagerAdapter(Glide.with(this));
        mMainPager.setAdapter(mainPagerAdapter);
        dotsLayout = view.findViewById(R.id.dots);

        //Boton Explora Mas descuentos
        btnExplore = view.findViewById(R.id.button_explore);
        tExplore = view.findViewById(R.id.button_explore_txt);
        tExplore.setTypeface(FontsHelper.getInstance().robotoRegularFont);

        //News Gallery--------------------------------------------
        newsBox = view.findViewById(R.id.news_box);
        mNewsGallery = view.findViewById(R.id.news_gallery);
        // Each carousel gets its own adapter, so the two keep separate lists and listeners.
        mNewsCarouselAdapter = new ItemCarouselPageAdapter(getActivity(), Glide.with(this));
        mNewsGallery.setAdapter(mNewsCarouselAdapter);
        mBtnLeftNews = view.findViewById(R.id.leftArrow);
        mBtnRightNews = view.findViewById(R.id.rightArrow);
        mDotsLayoutNews = view.findViewById(R.id.dotsNews);

        //More Used Gallery--------------------------------------------
        usedBox = view.findViewById(R.id.used_box);
        mUsedGallery = view.findViewById(R.id.used_gallery);
        mUsedCarouselAdapter = new ItemCarouselPageAdapter(getActivity(), Glide.with(this));
        mUsedGallery.setAdapter(mUsedCarouselAdapter);
        mBtnLeftUsed = view.findViewById(R.id.leftArrow_used);
        mBtnRightUsed = view.findViewById(R.id.rightArrow_used);
        mDotsLayoutUsed = view.findViewById(R.id.dotsUsed);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Once this is true, onFragmentSelected and onActivityResume may reload. Before it they do
        // nothing.
        viewCreated = true;
        Log.e(TAG, "onViewCreated !!!!!!!!!!!! ------------------------");

        ((BaseActivity) getActivity()).trackEvent("Destacados");

        setupFonts(view);
        // Listeners are attached before the first load, so pages built by loadHome already have
        // click, share and favourite handlers.
        setupListeners();
        loadHome();
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView !!!!!!!!!!!! ------------------------");
        // setAdapter(null) makes each pager drop its current pages through the old adapter before
        // unbindDrawables walks the view tree.
        if (mMainPager != null)
            mMainPager.setAdapter(null);
        if (mNewsGallery != null)
            mNewsGallery.setAdapter(null);
        if (mUsedGallery != null)
            mUsedGallery.setAdapter(null);
        // Pending home and favourite requests are cancelled before the root reference is cleared.
        cancelAllRequest();
        unbindDrawables(view);
        view = null;
        super.onDestroyView();
    }

    @Override
    public void onLeaveFragment() {
        Log.e(TAG, "onLeaveFragment------------------------");
        // Only cancels requests. The built sections and scroll position stay as they are until the
        // tab is selected again.
        cancelAllRequest();
    }

    @Override
    public void onFragmentSelected() {
        // Ignored until onViewCreated has run, since the views and listeners would not exist yet.
        if (viewCreated) {
            Log.e(TAG, "onFragmentSelected -- viewCreated!!!------------------------");
            ((BaseActivity) getActivity()).trackEvent("Destacados");
            scrollToTop();
            logEvent();
            hasCancel = false;
            // Clears any empty state left by the previous load. The progress bar is shown by
            // loadHome only when it goes to the network.
            resetErrors();
            loadHome();
        }
    }

    @Override
    public void onActivityResume() {
        if (viewCreated) {
            Log.e(TAG, "onActivityResume - viewCreated!!!------------------------");
            scrollToTop();
            logEvent();
            hasCancel = false;
            resetErrors();
            loadHome();
        }
    }

    private void scrollToTop() {
        // Runs 10 ms later on the activity's handler. mScrollBox is read inside the runnable, so
        // it must still be set when the runnable runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollBox.scrollTo(0, 0);
            }
        }, 10);
    }


    private void setupListeners() {

        //Pager Principal de Promociones
        mMainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int pos) {
                Log.e("IMP_FRG", "posItem" + pos + "--------------------------");
                try {
                    // Main dots are created only for two or more items. This check keeps selectDot
                    // away from a dot list that was never built for one item.
                    if (dotsCount > 1) {
                        selectDot(pos, dotsCount, dots, "important");
                    }
                } catch (Throwable e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mainPagerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                try {
                    // Any exception here, such as an out-of-range position, is swallowed, so a bad
                    // position does nothing.
                    DataItem item = mMainPagerList.get(position);
                    if (item != null)
                        toItemDetail(item.id);
                } catch (Throwable e) {
                }
            }
        });

        //--------------- News --------------------------------
        mNewsGallery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int pos) {
                try {
                    // News dots exist even for one item, but a single page never changes
                    // selection, so recolouring is only needed above one.
                    if (dotsNewsCount > 1) {
                        selectDot(pos, dotsNewsCount, dotsNews, "news");
                    }
                } catch (Throwable e) {
                    // The message of the caught exception is logged and the dot update is skipped.
                    Log.e(TAG,e.getMessage());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mNewsCarouselAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                try {
                    DataItem item = mNewsGalleryList.get(position);
                    if (item != null)
                        toItemDetail(item.id);
                } catch (Throwable e) {
                }
            }
        });
        mNewsCarouselAdapter.setOnItemShareListener(new OnItemShareListener() {
            @Override
            public void onItemShare(View v, int position, Bitmap imgBitmap) {
                try {
                    Log.e(TAG, "Cell to Share !  -----------");
                    // The bitmap comes from the adapter with the share event. The item is taken
                    // from the fragment's own news list at that position.
                    DataItem item = mNewsGalleryList.get(position);
                    if (item != null) {
                        ((BaseActivity) getActivity()).shareDiscountItem(item, imgBitmap, "lista");
                    }
                } catch (Throwable e) {
                }
            }
        });
        mNewsCarouselAdapter.setmOnItemFavoriteListener(new OnFavoriteListener() {
            @Override
            public void onFavoriteAction(View v, int position) {
                try {
                    //Error de Disponibilidad
                    DiscountItem item = (DiscountItem) mNewsGalleryList.get(position);
                    if (item != null) {
                        ((BaseActivity) getActivity()).onFavoriteActionError(mMainBox, item);
                    }
                } catch (Throwable e) {
                }
            }
        });
        mBtnLeftNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // arrowScroll moves the pager one page left. On the first page nothing changes.
                mNewsGallery.arrowScroll(View.FOCUS_LEFT);
            }
        });
        mBtnRightNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Moves one page right. On the last page nothing changes.
                mNewsGallery.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        //--------------- Used  --------------------------------
        mUsedGallery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int pos) {
                try {
                    if (dotsUsedCount > 1) {
                        selectDot(pos, dotsUsedCount, dotsUsed, "used");
                    }
                } catch (Throwable e) {
                    Log.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mUsedCarouselAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                try {
                    Log.e(TAG, "Celda Click !  -----------");
                    // Indexes mUsedGalleryList, the list given to mUsedCarouselAdapter in
                    // buildMoreUsed.
                    DataItem item = mUsedGalleryList.get(position);
                    if (item != null)
                        toItemDetail(item.id);
                } catch (Throwable e) {
                }
            }
        });

        mUsedCarouselAdapter.setOnItemShareListener(new OnItemShareListener() {
            @Override
            public void onItemShare(View v, int position, Bitmap imgBitmap) {
                try {
                    Log.e(TAG, "Cell to Share !  -----------");
                    DataItem item = mUsedGalleryList.get(position);
                    if (item != null) {
                        ((BaseActivity) getActivity()).shareDiscountItem(item, imgBitmap, "lista");
                    }
                } catch (Throwable e) {
                }
            }
        });
        mUsedCarouselAdapter.setmOnItemFavoriteListener(new OnFavoriteListener() {
            @Override
            public void onFavoriteAction(View v, int position) {
                try {
                    //Error de Disponibilidad
                    DiscountItem item = (DiscountItem) mUsedGalleryList.get(position);
                    if (item != null) {
                        ((BaseActivity) getActivity()).onFavoriteActionError(mMainBox, item);
                    }
                } catch (Throwable e) {
                }
            }
        });
        mBtnLeftUsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mUsedGallery.arrowScroll(View.FOCUS_LEFT);
            }
        });
        mBtnRightUsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mUsedGallery.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        btnExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens ExploreActivity with no extras. Any failure to start it is ignored.
                    Intent intent = new Intent(getActivity(), ExploreActivity.class);
                    startActivity(intent);
                }catch (Throwable e){
                }
            }
        });

    }

    private void loadHome() {
        // A home response may already be waiting in Storage. If so, it is used without a network
        // call.
        ResponseDataHome resp = Storage.getInstance().getResponseDataHome();
        if (resp != null) {
            Log.e(TAG, "ResponseDataHome From Storage -------------------------------------");
            // The cached response is consumed once. Clearing it makes the next selection or resume
            // fetch fresh data.
            Storage.getInstance().setResponseDataHome(null);
            //Seteo las categorias
            Storage.getInstance().setCategoryItems(resp.categoryResponse.categoryItems);
            buildHome(resp);
            // A section that comes back empty keeps its previous list. The empty state is therefore
            // decided from the item counts of this response.
            if (dotsCount == 0 && dotsNewsCount == 0 && dotsUsedCount == 0) {
                mEmptyData.setVisibility(View.VISIBLE);
                mScrollBox.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
            }
        } else {
            // The progress bar appears only on this network path, and every callback and catch
            // below hides it again.
            mProgressView.setVisibility(View.VISIBLE);
            try {
                FilterOption filters = new FilterOption();
                // Requests the first page with 6 as the count. Each section's actual size comes
                // from the response.
                filters.page = 1;
                filters.count = 6;
                // Any earlier home request still in flight is cancelled first, so reselecting the
                // tab quickly does not stack requests.
                ItemManager.getInstance().cancelRequest("REQ_HOME");
                ItemManager.getInstance().getHomeDiscountItems(filters, new ICallback() {
                    @Override
                    public void onSuccessRequest(BaseResponse baseResponse) {
                        Log.e(TAG, "Loading HOME OK !!! ");
                        // The progress bar is hidden before the attachment check, even if the
                        // response is then dropped.
                        mProgressView.setVisibility(View.GONE);
                        try {
                            // A null activity means the fragment is detached. The response is then
                            // ignored and nothing is built.
                            if (getActivity() != null) {
                                // A response of another type, or a missing part inside it, throws.
                                // The catch below then shows a generic error and the empty state.
                                ResponseDataHome resp = (ResponseDataHome) baseResponse;
                                Storage.getInstance().setCategoryItems(resp.categoryResponse.categoryItems);
                                buildHome(resp);
                                if (dotsCount == 0 && dotsNewsCount == 0 && dotsUsedCount == 0) {
                                    mEmptyData.setVisibility(View.VISIBLE);
                                    mScrollBox.setVisibility(View.GONE);
                                    mProgressView.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Load Home error ");
                            // A null response is passed when no server response is available to
                            // describe the failure.
                            showError(mMainBox, (BaseResponse) null);
                            mEmptyData.setVisibility(View.VISIBLE);
                            mScrollBox.setVisibility(View.GONE);
                            mProgressView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onErrorRequest(BaseResponse baseResponse) {
                        Log.e(TAG, "Loading HOME ERROR !!! ");
                        // The error response from the request is passed on, and the sections stay
                        // hidden behind the empty view.
                        showError(mMainBox, baseResponse);
                        mEmptyData.setVisibility(View.VISIBLE);
                        mScrollBox.setVisibility(View.GONE);
                        mProgressView.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Load Home error ");
                mEmptyData.setVisibility(View.VISIBLE);
                mScrollBox.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
                showError(mMainBox, (BaseResponse) null);
            }
        }
    }

    private void buildHome(ResponseDataHome resp) {
        // All three builders set their counters before loadHome checks them for the empty state.
        buildMainPager(resp.highlightResponse);
        buildNews(resp.newsResponse);
        buildMoreUsed(resp.moreUsedResponse);
    }

    private void buildMainPager(ResponseDataItem items) {
        // The count is read from the new response before the emptiness check, so an empty section
        // sets it to 0 while the old list stays.
        dotsCount = items.dataItems.size();
        dotsLayout.removeAllViews();
        dotsShowed = false;
        if (!items.dataItems.isEmpty()) {
            mainPagerBox.setVisibility(View.VISIBLE);
            mMainPagerList = items.dataItems;
            // The adapter receives the same list object held in mMainPagerList, so adapter
            // positions match click lookups.
            mainPagerAdapter.onRefresh(mMainPagerList);
            // The main pager needs at least 2 items for dots. Old dot views are removed at the start
            // of each build, so the dots always match the current list and layout.
            if (dotsCount > 1 && !dotsShowed) {
                dotsShowed = true;
                dots = new ArrayList<>();
                for (int i = 0; i < dotsCount; i++) {
                    dots.add(prepareDots(dotsLayout));
                }
                // Highlights the dot for the pager's current page, which may still be the page
                // from before this refresh.
                selectDot(mMainPager.getCurrentItem(), dotsCount, dots, "important");
            }
        } else {
            mainPagerBox.setVisibility(View.GONE);
        }
        //ScrollView scroll hasta el Top despues de terminar de pintar las vistas
        mScrollBox.post(new Runnable() {
            @Override
            public void run() {
                mScrollBox.scrollTo(0, mScrollBox.getTop());
            }
        });
    }

    private void buildNews(ResponseDataItem items) {
        // Set from the response size before anything else, so the empty-state check sees 0 when
        // news is empty.
        dotsNewsCount = items.dataItems.size();
        mDotsLayoutNews.removeAllViews();
        dotsNewsShowed = false;
        if (!items.dataItems.isEmpty()) {
            newsBox.setVisibility(View.VISIBLE);
            mNewsGalleryList = items.dataItems;
            mNewsCarouselAdapter.onRefresh(mNewsGalleryList);
            // Unlike the main pager, news shows dots for a single item too. The dots are rebuilt
            // on every build from the current list.
            if (dotsNewsCount > 0 && !dotsNewsShowed) {
                dotsNewsShowed = true;
                dotsNews = new ArrayList<>();
                for (int i = 0; i < dotsNewsCount; i++) {
                    dotsNews.add(prepareDots(mDotsLayoutNews));
                }
                selectDot(mNewsGallery.getCurrentItem(), dotsNewsCount, dotsNews, "news");
            }
        } else {
            newsBox.setVisibility(View.GONE);
        }
    }

    private void buildMoreUsed(ResponseDataItem items) {
        // Same ordering as the other builders: the count comes first, then old dots are cleared,
        // then visibility is decided.
        dotsUsedCount = items.dataItems.size();
        mDotsLayoutUsed.removeAllViews();
        dotsUsedShowed = false;
        if (!items.dataItems.isEmpty()) {
            usedBox.setVisibility(View.VISIBLE);
            mUsedGalleryList = items.dataItems;
            mUsedCarouselAdapter.onRefresh(mUsedGalleryList);
            // Same rule as news: dots are rebuilt on every build from the current list.
            if (dotsUsedCount > 0 && !dotsUsedShowed) {
                dotsUsedShowed = true;
                dotsUsed = new ArrayList<>();
                for (int i = 0; i < dotsUsedCount; i++) {
                    dotsUsed.add(prepareDots(mDotsLayoutUsed));
                }
                // Uses the used carousel's current page to pick the dot that starts switched on.
                selectDot(mUsedGallery.getCurrentItem(), dotsUsedCount, dotsUsed, "used");
            }
        } else {
            usedBox.setVisibility(View.GONE);
        }
    }

    private void resetErrors() {
        // Only swaps the empty view for the scroll view. Section visibility and the progress bar
        // are left to loadHome and the builders.
        mEmptyData.setVisibility(View.GONE);
        mScrollBox.setVisibility(View.VISIBLE);
    }

    private void setupFonts(View view) {
        TextView tv1 = view.findViewById(R.id.news_txt);
        tv1.setTypeface(FontsHelper.getInstance().robotoLightFont);
        TextView tv2 = view.findViewById(R.id.used_txt);
        tv2.setTypeface(FontsHelper.getInstance().robotoLightFont);
    }

    /**
     * Recolours count dots, turning on only the one at index pos. With pos 1 and count 3 the dots
     * become off, on, off. If pos is not below count, every dot is off.
     */
    private void selectDot(int pos, int count, List<ImageView> dotsArray, String type) {
        int dot_on = R.drawable.pager_dot_border_white_on;
        int dot_off = R.drawable.pager_dot_white_off;
        Resources res = getResources();
        // "important", and any type not listed, keep the white drawables. "news" and "used" switch
        // to the bordered and blue pair.
        switch (type) {
            case "news":
            case "used":
                dot_on = R.drawable.pager_dot_border_on;
                dot_off = R.drawable.pager_dot_blue_off;
                break;

        }
        for (int i = 0; i < count; i++) {
            int id = (i == pos) ? dot_on : dot_off;
            // A drawable is fetched from resources for every dot on every call.
            Drawable icon = res.getDrawable(id);
            // dotsArray must hold at least count entries. A shorter list throws, and the page
            // listeners catch it.
            dotsArray.get(i).setImageDrawable(icon);
        }
    }

    private ImageView prepareDots(LinearLayout dotsBox) {
        // Uses the activity as context, so the fragment must be attached when dots are built.
        ImageView dot = new ImageView(getActivity());
        // Starts with pager_dot_off. selectDot replaces this drawable right after all dots are
        // added.
        dot.setImageDrawable(getResources().getDrawable(R.drawable.pager_dot_off));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dotsBox.addView(dot, params);
        // The same params object was passed to addView, so setting margins afterwards still
        // changes this dot. The values are raw pixels, not dp.
        params.setMargins(4, 0, 4, 0);
        return dot;
    }

    private void cancelAllRequest() {
        // The favourite add and remove tags are cancelled here too, together with the home load.
        hasCancel = true;
        ItemManager.getInstance().cancelRequest("REQ_HOME");
        ItemManager.getInstance().cancelRequest("REQ_DISC_DELETE_FROM_FAVORITES");
        ItemManager.getInstance().cancelRequest("REQ_DISC_ADD_TO_FAVORITES");
        // Null-checked because this can run before onCreateView has assigned the view, for example
        // from onLeaveFragment.
        if (mProgressView != null)
            mProgressView.setVisibility(View.GONE);
    }

    /**
     * Assumes the host activity is a MainActivity. Selection and resume call this before each
     * reload.
     */
    private void logEvent() {
        ((MainActivity) getActivity()).logEvent("A_Visita_Home_Destacados");
    }

    private void toItemDetail(String id) {
        try {
            // Pending home and favourite requests are cancelled before navigating. Any failure on
            // the way to the detail screen is swallowed.
            cancelAllRequest();
            ((MainActivity) getActivity()).toItemDetail(id);
        }catch (Throwable e){
        }
    }

}
