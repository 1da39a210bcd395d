/*
 * Hosts the app's home screen: a fragment in R.id.frame, normally a HomeFragment, with a toolbar,
 * a drawer and a search view. Subclasses call setupInitialization. It either sends launch extras
 * (item, category or game) on to another activity, or builds the screen through initScreen, whose
 * initFragment hook is empty here. State is shared with other screens through the Storage
 * singleton: the current screen name, a "FOWARD"/"BACKWARD" direction, location availability and
 * the downloaded dictionary. A location-provider receiver re-checks location settings, and the
 * location permission results lead to registration for push messages.
 */
package com.sylatix.clubpersonal.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.category.CategoryDetailActivity;
import com.sylatix.clubpersonal.activity.game.GameActivity;
import com.sylatix.clubpersonal.activity.items.DiscountItemDetailActivity;
import com.sylatix.clubpersonal.activity.items.ListClosestItemActivity;
import com.sylatix.clubpersonal.activity.items.ListPartnerItemsActivity;
import com.sylatix.clubpersonal.activity.user.UserDataActivity;
import com.sylatix.clubpersonal.fragments.home.HomeFragment;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.model.CategoryItem;
import com.sylatix.clubpersonal.model.PartnerGroupItem;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseDictionary;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.AppPersonal;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.LocationEnableCallback;
import com.sylatix.clubpersonal.util.Storage;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.evdenor.manager.EvdeNorManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
                          implements NavigationView.OnNavigationItemSelectedListener{

    private final String TAG = "MAIN_ACTV";
    private final String STOREURL = "https://store.example/";

    protected static final long MENU_ACTION_DELAY = 200;
    /**
     * Delay in milliseconds before the push-registration work starts after location permission is
     * granted.
     */
    protected static final long MENU_ACTION_MIN_DELAY = 100;

    protected String mNickName;
    private AppBarLayout appBarLayout;

    private RecyclerView mSearchRecyclerView;
    private List<String> mSearchPredictiveList;

    private RelativeLayout searchPanel;

    /**
     * Line number read from Storage during setupInitialization; registerUserforPush replaces it
     * with its prefixed form.
     */
    private String contractNumber = null;

    //CATEGORY DATA FROM DEEP LINK
    private String categoryLinkId = null;
    private String itemLinkId     = null;

    private boolean gameFromRegistration = false;

    private RelativeLayout motificationMenuBox;

    /**
     * Set the first time onResume registers providerReceiver and never cleared, so the receiver is
     * registered at most once per instance however often the activity resumes.
     */
    private boolean hasRegisterProviderReceiver = false;

    /**
     * Set when launch extras sent the user straight to an item or category screen; onResume then
     * builds the main screen once navigation reads "BACKWARD".
     */
    boolean flagDeepLink = false;
    /**
     * Set after the registration game is launched; the next onResume sees it and builds the main
     * screen.
     */
    boolean flagFromRegistrationGame = false;

    /**
     * Fragment last committed into R.id.frame, written only by replaceFragment; every HomeFragment
     * call first checks it with instanceof.
     */
    protected Fragment mCurrentFragment;

    boolean hasToPlay = false;

    public MainActivity() {
        mSearchPredictiveList = new ArrayList<String>();
    }

    /**
     * Default back action from the main screen: removes the cached categories from Storage, then
     * closes the activity; MainDummyActivity overrides it to return a result as well.
     */
    protected void onMainBack(){
        Storage.getInstance().removeCategories();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate--------");
        setContentView(R.layout.activity_main);
        ctx = this;

        // An optional "Tab" extra picks the starting home tab here, before any subclass
        // initialization runs.
        String tabIndentifier = getIntent().getStringExtra("Tab");
        if(tabIndentifier != null) {
            setTab(tabIndentifier);
        }
    }

    /**
     * Not called by this class's onCreate; subclasses must call it. The screen is built only if
     * checkPermissionChanges passes, otherwise recreateApplication runs. Any exception is printed
     * and swallowed, which can leave the screen partly set up.
     */
    protected void setupInitialization(Bundle savedInstanceState){
        Log.e(TAG,"setupInitialization *********************************************");

        try {

            if(checkPermissionChanges()){

                // These values are read back by onResume and by checkLocationEnabled, which
                // forwards location changes only while the screen is "SCREEN_MAIN".
                Storage.getInstance().setScreen("SCREEN_MAIN");
                Storage.getInstance().setNavigation("FOWARD");

                Toolbar e = (Toolbar)findViewById(R.id.toolbar);
                this.setupHeader(e, R.string.activity_main_title);

                motificationMenuBox = (RelativeLayout)findViewById(R.id.notification_menu_box);

                contractNumber = Storage.getInstance().getLineNumber();
                if(contractNumber != null){
                    Log.e(TAG, "contractNumber:: " + contractNumber);
                }

                // Extras are checked in a fixed priority: ITEM_ID, then CATEGORY_ID, then
                // GAME_FROM_REGISTRATION. For example, extras that hold both ITEM_ID and
                // CATEGORY_ID open only the item. In those three cases initScreen is deferred to
                // onResume through the flags. A bundle with none of them, such as one holding only
                // "Tab", still builds the screen now.
                Bundle bundle = getIntent().getExtras();
                if(bundle != null){

                    Log.e(TAG,"TRY INTERCEPTING DEEP LINK .....");

                    String itemId   = bundle.getString("ITEM_ID");
                    String catId    = bundle.getString("CATEGORY_ID");
                    String subCatId = bundle.getString("SUBCATEGORY_ID");
                    // SUBCATEGORY_ID may be absent; the null is passed on unchanged.
                    boolean hasToLoadSubcategory = bundle.getBoolean("HAS_TO_LOAD_SUBCATEGORY", false);

                    boolean fromRegistrationGame = bundle.getBoolean("GAME_FROM_REGISTRATION", false);

                    if(itemId != null){
                        Log.e(TAG, "DISCOUNT LINK ID: " + itemId);
                        flagDeepLink = true;
                        toItemDetail(itemId);
                    }else if(catId != null){
                        Log.e(TAG, "DISCOUNT CATEGORY LINK ID: " + catId);
                        flagDeepLink = true;
                        toCategoryDetail(catId, subCatId, hasToLoadSubcategory);
                    }else if(fromRegistrationGame) {
                        toGame();
                        flagFromRegistrationGame = true;
                    }else{
                        initScreen();
                    }

                }else{
                    initScreen();
                }

            }else{
                recreateApplication();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests the discount dictionary from a new background thread and stores its result list in
     * Storage on success. Errors are ignored, so the list stays empty and the next initScreen call
     * requests it again. The success response is cast to ResponseDictionary without a check.
     */
    private void setupDictionaryData() {

        Thread dictionaryTh = new Thread(new Runnable() {
           @Override
           public void run() {

               ItemManager.getInstance().getDiscountDictionaryList(new ICallback() {
                   @Override
                   public void onSuccessRequest(BaseResponse item) {
                       ResponseDictionary response = (ResponseDictionary)item;
                       Storage.getInstance().setDictionaryList(response.resultList);
                   }

                   @Override
                   public void onErrorRequest(BaseResponse item) {
                   }
               });
           }
       });

       dictionaryTh.start();
    }

    /**
     * Can run more than once per instance, from setupInitialization and again from onResume after
     * a deferred launch. The dictionary is requested only when Storage holds none. After that the
     * menu is set up, the subclass places its fragment, and the toolbar navigation icon is hooked.
     */
    private void initScreen(){
        Log.e(TAG, "initScreen ****************************************");

        if(Storage.getInstance().getDictionaryList().isEmpty()){
            Log.e(TAG, "loading dictionary data ...");
            setupDictionaryData();
        }

        setupMenu();
        initFragment();
        setupAdditionalsHeader();

    }

    protected void initFragment(){ }

    /**
     * Routes the toolbar navigation icon to GoToBack, which needs the current fragment to be a
     * HomeFragment.
     */
    private void setupAdditionalsHeader(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e(TAG, "CLICK!!");
                GoToBack();
            }
        });

    }

    @Override
    public void onResume() {

        super.onResume();
        Log.e(TAG, "onResume....");

        // Reset on every resume so that checkLocationEnabled forwards location changes to the home
        // fragment only while this screen is shown.
        Storage.getInstance().setScreen("SCREEN_MAIN");

        // Builds the main screen that setupInitialization deferred. After a deep link this waits
        // until navigation reads "BACKWARD"; after the registration game it runs on the first
        // resume that sees the flag. Both flags are cleared and the direction is set back to
        // forward, so this runs once.
        if ((flagDeepLink && Storage.getInstance().getNavigation().equals("BACKWARD")) || flagFromRegistrationGame){
            Storage.getInstance().setNavigation("FOWARD");
            flagDeepLink = false;
            flagFromRegistrationGame = false;
            initScreen();
        }

        // Registered here rather than in onCreate; the flag keeps later resumes from registering
        // it again.
        if(providerReceiver != null && !hasRegisterProviderReceiver){

            hasRegisterProviderReceiver = true;

            IntentFilter filter = new IntentFilter("android.location.PROVIDERS_CHANGED");
            filter.setPriority(999);
            registerReceiver(providerReceiver, filter);
        }


        // The home fragment always gets its resume hook; a token refresh follows only when its tab
        // 1 is showing.
        if ((mCurrentFragment != null) && (mCurrentFragment instanceof HomeFragment)) {
            ((HomeFragment)mCurrentFragment).onActivityResume();

            if(((HomeFragment)mCurrentFragment).getCurrentTab() == 1){
                // getClientOf must not return null, because isEmpty is called on it. Each of the
                // two known client values picks its own refresh call, any other value refreshes
                // nothing, and both callbacks only log.
                final String clientOf = Storage.getInstance().getClientOf();
                if (!clientOf.isEmpty() && clientOf.equals("PERSONAL")){

                    refreshIdToken(new ICallback() {
                        @Override
                        public void onSuccessRequest(BaseResponse response) {
                            Log.e(TAG, "Refresh Token Correcto!");
                        }
                        @Override
                        public void onErrorRequest(BaseResponse response) {
                            Log.e(TAG, "Error en Refresh Token!");
                        }
                    });

                }else if(!clientOf.isEmpty() && clientOf.equals("FIBERTEL_CABLEVISION")){

                    refreshIdTokenCablevision(new ICallback() {
                        @Override
                        public void onSuccessRequest(BaseResponse response) {
                            Log.e(TAG, "Refresh Token Cable Correcto!");
                        }
                        @Override
                        public void onErrorRequest(BaseResponse response) {
                            Log.e(TAG, "Error en Refresh Token Cable!");
                        }
                    });

                }

            }
        }

    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

    }

    @Override
    public void onDestroy()
    {
        Log.e(TAG, "onDestroy!!------------------------------------------------------------");
        try{

            // Wrapped in try because unregistering a receiver that was never registered throws,
            // for example when the activity is destroyed before its first onResume.
            if(providerReceiver != null) {
                unregisterReceiver(providerReceiver);
            }
        }catch(Throwable t){
            t.printStackTrace();
        }

        // Marks the app as no longer open in Storage before the base class tears down.
        Storage.getInstance().setAppOpen(false);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // toOtherActivity is an inherited flag; the home fragment's web view is cleared only when
        // leaving for another activity, not on every pause.
        if(toOtherActivity){

            if( (mCurrentFragment != null) && (mCurrentFragment instanceof HomeFragment)) {
                ((HomeFragment)mCurrentFragment).clearlWebView();
            }
        }
    }

    /**
     * Reports every drawer item as handled without acting on it.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        return true;
    }

    /**
     * Cancels any pending "REQ_TERMS" request first, then handles exactly one case in order:
     * closes the search, closes the end-side drawer, or acts on the home fragment. On tab 1 it
     * goes back through GoToBack; on any other tab it leaves through onMainBack. If the current
     * fragment is not a HomeFragment, nothing happens beyond the cancellation.
     */
    @Override
    public void onBackPressed() {
        final UserManager userManager = UserManager.getInstance();
        userManager.cancelRequest("REQ_TERMS");

        if (isSearching) {
            Log.e(TAG, "onBackPressed");
            onClose();
            mSearchView.setIconified(true);

        } else if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        }else {

            if( (mCurrentFragment != null) && (mCurrentFragment instanceof HomeFragment)) {

                if(((HomeFragment)mCurrentFragment).getCurrentTab() == 1){
                    GoToBack();
                }else{
                    onMainBack();
                }

            }

        }
    }

    /**
     * Precondition: mCurrentFragment is a HomeFragment and its current URL is non-null, because
     * the cast and endsWith are unchecked. "/UserLevel" opens user data.
     * "/Rewards" and "/FirstUse" go to tab 0 without touching the tab bar. Any other URL, such as
     * ".../Soon", shows the tabs and goes to tab 0.
     */
    private void GoToBack()
    {
        String currentUrl   = ((HomeFragment)mCurrentFragment).GetcurrentUrl();
        TabLayout tabLayout = (TabLayout)findViewById(R.id.tabs);

        Log.e("CURRENT URL: ", currentUrl);

        // Matching is by suffix only. For example, ".../UserLevel/" with a trailing slash does not
        // open user data but takes the generic branch further down.
        if (currentUrl.endsWith("/UserLevel")) {

            Intent myIntent = new Intent(this, UserDataActivity.class);
            // Started for a result under ConstantsUtil.ACTIVITY_USER_UPDATE_REQUEST; the current
            // tab is left as it is.
            startActivityForResult(myIntent, ConstantsUtil.ACTIVITY_USER_UPDATE_REQUEST);

        }else if(currentUrl.endsWith("/AvailableRewards")){
            tabLayout.setVisibility(View.VISIBLE);
            toHomeFragment(0);

        }else if(currentUrl.endsWith("/CardReward")) {
            tabLayout.setVisibility(View.VISIBLE);
            toHomeFragment(0);
        }
        else if(currentUrl.endsWith("/SelectLine")) {
            tabLayout.setVisibility(View.VISIBLE);
            toHomeFragment(0);
        }
        else if(currentUrl.endsWith("/Soon")) {
            tabLayout.setVisibility(View.VISIBLE);
            toHomeFragment(0);
        }
        else if(!currentUrl.endsWith("/Rewards") && !currentUrl.endsWith("/FirstUse")) {
            tabLayout.setVisibility(View.VISIBLE);
            toHomeFragment(0);
        }else{
            toHomeFragment(0);
        }
    }

    /**
     * Switches the home fragment to its explore tab; does nothing unless a HomeFragment is
     * current.
     */
    public void toExploreTab()
    {
        if ((mCurrentFragment != null) && (mCurrentFragment instanceof HomeFragment))
        {
            ((HomeFragment)mCurrentFragment).toExploreTab();
        }
    }

    /**
     * motificationMenuBox is set only in setupInitialization, so calling this before then, or
     * after initialization was skipped, throws a NullPointerException.
     */
    public void showNotificationMenuIcon(boolean show)
    {
        motificationMenuBox.setVisibility((show) ? View.VISIBLE : View.GONE);
    }

    /**
     * commit schedules the replacement, and the fragment is recorded as current right away. If any
     * step throws, for example a commit refused by the fragment manager, the error is swallowed
     * and mCurrentFragment keeps its old value.
     */
    protected void replaceFragment(Fragment fragment, String tag)
    {
        try
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frame, fragment, tag);
            transaction.commit();
            mCurrentFragment = fragment;
        }
        catch (Throwable t)
        {
            return;
        }
    }

    /**
     * Creates and shows a fragment of the given class only when the current one is not already an
     * instance of it, tagged with the simple class name. The class needs an accessible no-argument
     * constructor; reflection failures are swallowed.
     */
    protected void replaceFragment(Class<?> fragmentClass)
    {
        try
        {
            if ((mCurrentFragment == null) || (!fragmentClass.isInstance(mCurrentFragment)))
            {
                Fragment fragment = (Fragment)fragmentClass.newInstance();
                replaceFragment(fragment, fragment.getClass().getSimpleName());
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Index 0 selects the home fragment's important tab and any other index selects its explore
     * tab. If a HomeFragment is already current it switches tabs in place; otherwise
     * HomeFragment.newInstance(index) replaces the current fragment under the tag "HOME". Errors
     * are swallowed.
     */
    protected void toHomeFragment(int index)
    {
        try
        {
            if ((mCurrentFragment != null) && (mCurrentFragment instanceof HomeFragment))
            {
                if(index == 0){
                    ((HomeFragment)mCurrentFragment).toImportansTab();
                }else{
                    ((HomeFragment)mCurrentFragment).toExploreTab();
                }
            }
            else
            {
                replaceFragment(HomeFragment.newInstance(index), "HOME");
            }
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Called by providerReceiver whenever location providers change; re-runs the settings check.
     */
    private void onLocationProviderChange(){
        Log.e(TAG, "onLocationProviderChange !!!!!!!");
        checkLocationEnabled();
    }

    /**
     * Registers the app with the push manager, then waits MENU_ACTION_MIN_DELAY (100 ms) and
     * starts a new thread. That thread logs the device id and, when an app token exists and no
     * user id is registered yet, registers the user. The location settings check runs at once,
     * without waiting for the delay. Any error is swallowed.
     */
    @Override
    protected void onGrantedLocationPermission() {

        try{

            Log.e(TAG, "onGrantedLocationPermission !!!!!!!");

            EvdeNorManager evdeNorManager = EvdeNorManager.getInstance(this);
            evdeNorManager.registerApp(true);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Thread pushThread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            if(EvdeNorManager.getInstance(getApplicationContext()).getDeviceId() != null) {
                                Log.e(TAG, "DEVICE_ID FOR PUSH: " + EvdeNorManager.getInstance(getApplicationContext()).getDeviceId() + " ********************************");
                            }

                            if(Storage.getInstance().getAppToken() != null){

                                if(EvdeNorManager.getInstance(getApplicationContext()).getRegisteredUserId() == null) {
                                    Log.e(TAG, "try registerUserforPush -------------------------------");
                                    registerUserforPush();
                                }
                            }
                        }
                    });
                    pushThread.start();
                }
            }, MENU_ACTION_MIN_DELAY);

            checkLocationEnabled();

        }catch(Throwable e){

        }

    }

    /**
     * Without location permission the user is still registered, on this thread and with no delay,
     * under the same token and user-id conditions as the granted path; app registration and the
     * location check are skipped.
     */
    @Override
    protected void onDeniedLocationPermission() {
        Log.e(TAG, "onDeniedLocationPermission !!!!!!!");
        if(Storage.getInstance().getAppToken() != null){

            if(EvdeNorManager.getInstance(this).getRegisteredUserId() == null) {
                registerUserforPush();
            }
        }
    }

    /**
     * Does nothing unless contractNumber is set and non-empty. Otherwise it prefixes "549", so
     * "1234" becomes "5491234", stores that back into contractNumber and registers it as the push
     * user id.
     */
    private void registerUserforPush(){

        Log.e(TAG, "registerUserforPush() called ........");

        if( (contractNumber != null) && (!contractNumber.isEmpty()) ){

            Log.e(TAG, "registering user for Push with contractNumber : " + contractNumber + " ********************");

            String contractNumberCaribe = "549".concat(contractNumber);

            contractNumber = contractNumberCaribe;
            EvdeNorManager.getInstance(ctx).registerUserId(contractNumber);
        }

    }

    /**
     * Asks the application object whether location is enabled and records the answer in Storage;
     * only an enabled answer sets up the location service. The home fragment is notified either
     * way, but only while Storage names "SCREEN_MAIN" as the current screen.
     */
    private void checkLocationEnabled(){

        try {

            ((AppPersonal) getApplication()).checkLocationEnabled(new LocationEnableCallback() {
                @Override
                public void onSettingsLocation(boolean enable) {

                    if (enable) {
                        Log.e(TAG, "LOCATION ENABLE ****************************************!!!!!!!");
                        Storage.getInstance().setHasLocationEnable(true);
                        ((AppPersonal) getApplication()).checkSetupLocationsService();

                    } else {
                        Storage.getInstance().setHasLocationEnable(false);
                    }

                    if (Storage.getInstance().getScreen() != null &&
                            Storage.getInstance().getScreen().equals("SCREEN_MAIN") &&
                            (mCurrentFragment != null && mCurrentFragment instanceof HomeFragment)) {
                        ((HomeFragment) mCurrentFragment).onLocationSettingsChange();
                    }

                }
            });

        }catch(Throwable t){

        }

    }

    /**
     * Opens category detail with a full CategoryItem; launch failures are swallowed.
     */
    public void toCategoryDetail(CategoryItem discountCat){

        try {

            Intent menu = new Intent(this, CategoryDetailActivity.class);
            menu.putExtra("CATEGORY_DATA", discountCat);
            startActivity(menu);

        }catch(Throwable e){
            return;
        }

    }

    /**
     * Opens category detail by id, as setupInitialization does for launch extras; subCatId may be
     * null.
     */
    public void toCategoryDetail(String catId, String subCatId, boolean hasToLoadSubcategory){

        try {

            Log.e(TAG, "toCategoryDetail *****************************");
            Intent menu = new Intent(this, CategoryDetailActivity.class);
            menu.putExtra("CATEGORY_ID", catId);
            menu.putExtra("SUBCATEGORY_ID", subCatId);
            menu.putExtra("HAS_TO_LOAD_SUBCATEGORY", hasToLoadSubcategory);

            startActivity(menu);

        }catch(Throwable e){
            return;
        }

    }

    /**
     * Works like toCategoryDetail(CategoryItem) but asks the detail screen to open on tab index 1.
     */
    public void toMapCategoryDetail(CategoryItem categoryItem){

        try {

            Intent menu = new Intent(this, CategoryDetailActivity.class);
            menu.putExtra("CATEGORY_DATA", categoryItem);
            menu.putExtra("TAB_INDEX", 1);
            startActivity(menu);

        }catch(Throwable e){
            return;
        }

    }

    /**
     * FROM_DEEP_LINK is set to true on every call, whoever the caller is.
     */
    public void toItemDetail(String itemId){

        try {

            Log.e(TAG, "toItemDetail *****************************");

            Intent menu = new Intent(this, DiscountItemDetailActivity.class);
            menu.putExtra("ITEM_ID", itemId);
            menu.putExtra("FROM_DEEP_LINK", true);

            startActivity(menu);

        }catch(Throwable e){
            return;
        }

    }

    public void toPartnerItemsList(PartnerGroupItem item){

        try {

            Intent menu = new Intent(this, ListPartnerItemsActivity.class);
            menu.putExtra("ITEM_DATA", item);
            startActivity(menu);

        }catch(Throwable e){
            return;
        }

    }

    public void toMoreClosestItemList(){

        try {

            Intent menu = new Intent(this, ListClosestItemActivity.class);
            startActivity(menu);

        }catch(Throwable e){
            return;
        }

    }

    /**
     * Starts the game, then 2000 ms later switches this activity to home tab 0, creating the
     * HomeFragment if none is current.
     */
    public void toGame(){

        try {

            Intent menu = new Intent(this, GameActivity.class);
            startActivity(menu);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toHomeFragment(0);
                }
            }, 2000);

        }catch(Throwable e){
            return;
        }

    }

    /**
     * Active from the first onResume until onDestroy; any provider-change broadcast triggers a new
     * location settings check.
     */
    private BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG,"providerReceiver:  onReceive !!!!!!");
            String action = intent.getAction();
            if(action.matches("android.location.PROVIDERS_CHANGED")) {
                Log.e(TAG, "providerReceiver:  PROVIDERS_CHANGED_ACTION !!!!!!");
                MainActivity.this.onLocationProviderChange();
            }
        }
    };

    /**
     * Maps the "Tab" launch extra to a home tab: "MyRewards" gives index 1, and any other string
     * gives index 0.
     */
    private void setTab(String value)
    {
        if (value.equals("MyRewards"))
        {
            toHomeFragment(1);
        }
        else
        {
            toHomeFragment(0);
        }
    }
}
