/*
 * Base activity that the app's screens extend for shared behaviour: toolbar setup, a search box
 * with suggestions, a right-side navigation drawer, sharing with analytics logging, the location
 * permission flow, alert dialogs and error snackbars, and session teardown with token refresh. A
 * subclass is expected to call setupHeader after its layout is set, because the search panel,
 * suggestion list and drawer that later callbacks use are looked up there. onCreateOptionsMenu
 * then inflates the search menu, and setupSearch registers this instance as the search view's
 * listener. Drawer item clicks reach setupOnClickMenu through onClick, which closes the drawer and
 * starts the target screen from a delayed handler post. The isSearching flag decides what back
 * does, the handler carries every delayed action and is cleared in onDestroy, and the Storage
 * singleton holds login state, tokens and the location permission flag.
 */
package com.sylatix.clubpersonal.activity.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ar.com.zalvafen.login.entities.LoginLib;
import ar.com.zalvafen.login.interfaces.LogoutInterface;
import ar.com.zalvafen.login.interfaces.RefreshTokenInterface;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.SearchActivity;
import com.sylatix.clubpersonal.activity.SplashActivity;
import com.sylatix.clubpersonal.activity.codes.MyCodesActivity;
import com.sylatix.clubpersonal.activity.game.GameTermsActivity;
import com.sylatix.clubpersonal.activity.game.ListGameAwardsActivity;
import com.sylatix.clubpersonal.activity.game.ListGameWinnersActivity;
import com.sylatix.clubpersonal.activity.items.ListFavoritesItemsActivity;
import com.sylatix.clubpersonal.activity.login.FaqActivity;
import com.sylatix.clubpersonal.activity.login.TermsActivity;
import com.sylatix.clubpersonal.activity.main.MainDummyActivity;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.activity.notifications.NotificationsActivity;
import com.sylatix.clubpersonal.activity.services.MyServicesActivity;
import com.sylatix.clubpersonal.activity.tutorial.TutorialActivity;
import com.sylatix.clubpersonal.activity.user.UserDataActivity;
import com.sylatix.clubpersonal.activity.webview.WebViewActivity;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.list.DictionaryAdapter;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.model.DataItem;
import com.sylatix.clubpersonal.model.DiscountItem;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseDataRefreshTokenFibertel;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.AlertCallback;
import com.sylatix.clubpersonal.util.AlertHelper;
import com.sylatix.clubpersonal.util.ConfigurationHelper;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FileHelper;
import com.sylatix.clubpersonal.util.FontsHelper;
import com.sylatix.clubpersonal.util.SnackBarHelper;
import com.sylatix.clubpersonal.util.Storage;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evdenor.manager.EvdeNorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the search view's close, click and query listener, as the click listener
 * for every drawer row wired in setupMenu, and as the NavigationView item listener, so each
 * callback below is shared by several sources.
 */
public class BaseActivity extends AppCompatActivity implements SearchView.OnCloseListener, View.OnClickListener,
        SearchView.OnQueryTextListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Request code sent with the location permission request; the switch in
     * onRequestPermissionsResult reacts only to this value.
     */
    public static final int REQUEST_ACCESS_FINE_LOCATION = 1;
    private static final String TAG = "BASEACT";
    /**
     * Delays in milliseconds between closing the drawer and acting on a drawer item: the longer
     * one is used for most items, and the shorter one for store, FAQ, game awards, game winners
     * and session close.
     */
    protected static final long MENU_ACTION_DELAY = 200;
    protected static final long MENU_ACTION_MIN_DELAY = 100;
    /**
     * Context used for the search hint, for writing share images and for the library logout call;
     * onDestroy sets it to null, so later uses must not depend on it.
     */
    protected Context ctx;
    protected SearchView mSearchView;
    protected DrawerLayout mDrawerLayout;
    /**
     * Fixed address that toStore opens through an ACTION_VIEW intent, so any app that handles the
     * address can show it.
     */
    private final String STOREURL = "https://shop.example/";
    /**
     * navMenuArrow, navMenuGame and navSubMenuMyGame are found only in the logged-in branch of
     * setupMenu, and subMemnuGame toggles the game submenu through them.
     */
    private ImageView navMenuArrow;
    private View navMenuGame;
    private View navSubMenuMyGame;
    /**
     * Created while the activity is built on the main thread, so every runnable posted here runs
     * on the UI thread; onDestroy removes every pending post.
     */
    protected Handler handler;
    /**
     * Assigned in setupMenu only when a user is logged in; it stays null for the guest menu.
     */
    protected ImageView navMenuNotifIcon;
    /**
     * Background thread that killNotificationThread interrupts when it is still alive during
     * session close.
     */
    protected Thread mNotifThread;
    /**
     * Created in setupHeader; it stays null until then, so the search suggestion methods need
     * setupHeader to have run.
     */
    protected DictionaryAdapter mDictionaryAdapter;
    private RecyclerView mSearchRecyclerView;
    /**
     * Stop flag set by killNotificationThread together with a reset of cantPullNotifAttempts to
     * zero.
     */
    protected boolean hasToStopPullNotifMessageCenter;
    protected int cantPullNotifAttempts;
    private RelativeLayout searchPanel;
    /**
     * Latest suggestion list; a click position from the suggestion list is used as an index into
     * this list, so it must hold what the adapter was last given.
     */
    private List<String> mSearchPredictiveList;

    /**
     * True from onDetectSearch until onCloseSearch; onBackPressed reads it to decide between
     * closing the search and leaving the screen.
     */
    protected boolean isSearching;
    /**
     * Set to true by most navigation methods just before another screen is started; nothing in
     * this class sets it back to false.
     */
    protected boolean toOtherActivity;

    /**
     * Sets the starting state before any lifecycle call; the handler is created here, which ties
     * it to the thread that builds the activity.
     */
    public BaseActivity() {
        this.handler = new Handler();
        this.mDictionaryAdapter = null;
        this.hasToStopPullNotifMessageCenter = false;
        this.cantPullNotifAttempts = 0;
        this.mSearchPredictiveList = new ArrayList<>();
        this.isSearching = false;
        this.toOtherActivity = false;
    }

    /**
     * Chooses the drawer layout that setupMenu inflates into nav_box. It uses the same logged-in
     * test as setupMenu, which matters because the logged-in branch there looks up ids that exist
     * only in the user layout.
     */
    protected int getMenuResourceId() {
        if (Storage.getInstance().isUserLogged()) {
            return R.layout.nav_menu_user;
        } else {
            return R.layout.nav_menu_dummy;
        }
    }

    /**
     * Marks that another screen is being opened and starts the search screen with the text in the
     * SEARCH_TXT extra; any failure to start it is swallowed.
     */
    protected void toSearch(String searchText) {
        try {
            toOtherActivity = true;

            Intent searchIntent = new Intent(this, SearchActivity.class);
            searchIntent.putExtra("SEARCH_TXT", searchText);
            startActivity(searchIntent);
        } catch (Throwable t) {
        }
    }

    /**
     * With the search open, back first closes the search: onClose hides the keyboard and panels,
     * then setIconified(true) collapses the search view, and the screen stays. Otherwise the
     * BACKWARD direction is stored for other screens to read and the activity finishes.
     */
    public void onBackPressed() {
        if (isSearching) {
            Log.e(TAG, "onBackPressed");
            onClose();
            mSearchView.setIconified(true);
        } else {
            Storage.getInstance().setNavigation("BACKWARD");
            finish();
            return;
        }
    }

    /*----------------------------------------------*/
    /*            SEARCH                            */
    /*----------------------------------------------*/
    protected void onCloseSearch() {
        // Hides both the panel and the suggestion list, so no stale suggestions stay visible after
        // the search is closed.
        isSearching = false;
        searchPanel.setVisibility(View.GONE);
        mSearchRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows the panel but keeps the suggestion list hidden until onQueryTextChange sees at least
     * three characters.
     */
    protected void onDetectSearch() {
        isSearching = true;
        searchPanel.setVisibility(View.VISIBLE);
        mSearchRecyclerView.setVisibility(View.GONE);
    }

    /**
     * The typed text goes to the adapter before the list is rebuilt. ItemManager orders the stored
     * dictionary against the text and is passed a limit of 10. The result is kept in
     * mSearchPredictiveList, so later clicks resolve to the same entries the adapter shows. An
     * empty result hides the list instead of showing an empty panel.
     */
    protected void onPredictableTextSearch(String textToSearch) {
        mDictionaryAdapter.setTextToSearch(textToSearch);

        mSearchPredictiveList = ItemManager.getInstance().orderPredictableList(textToSearch,
                Storage.getInstance().getDictionaryList(), 10);

        if (mSearchPredictiveList.size() > 0) {
            mDictionaryAdapter.onRefresh(mSearchPredictiveList);
            mSearchRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mSearchRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the query is cleared; the panel stays open and only the suggestion list is
     * hidden.
     */
    protected void onEmptyPredictableTextSearch() {
        mSearchRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Resolves a clicked suggestion by position in mSearchPredictiveList and starts a search with
     * it. A position outside the list throws inside the try and is ignored, and a null entry
     * starts nothing.
     */
    private void searchDictionaryItem(int position) {
        try {
            Log.e(TAG, "Celda Click !  -----------");

            String textForSearch = mSearchPredictiveList.get(position);
            if (textForSearch != null) toSearch(textForSearch);
        } catch (Throwable t) {
        }
    }

    /**
     * Same dispatch as the adapter listener built in setupHeader: only rows with the
     * item_dictionary id start a search.
     */
    public void onItemClick(View view, int position) {
        int id = view.getId();

        if (id == R.id.item_dictionary) {
            searchDictionaryItem(position);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // An empty grantResults array, as when the request is interrupted, counts as a denial. The
        // Storage flag is written before the hook runs, so the hook sees the new value. Other
        // request codes fall through without any effect.
        switch (requestCode) {

            case REQUEST_ACCESS_FINE_LOCATION:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Storage.getInstance().setHasPermissionForLocation(true);
                    onGrantedLocationPermission();
                } else {
                    Log.e(TAG, "No permission GRANTED for Location");
                    Storage.getInstance().setHasPermissionForLocation(false);
                    onDeniedLocationPermission();
                }
                break;
        }
    }

    /**
     * From API 23 the permission is checked at runtime. If it is missing, a request is shown and
     * the answer arrives later in onRequestPermissionsResult, not here. If it is present,
     * onGrantedLocationPermission runs at once. Below API 23 permissions are granted at install,
     * so the flag is set to true and the granted hook runs straight away.
     */
    public void checkPermissionForLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = checkPermissionForAccessLocation();
            if (!hasPermission) {
                requestPermissionForAccessLocation();
            } else {
                onGrantedLocationPermission();
            }
        } else {
            Storage.getInstance().setHasPermissionForLocation(true);
            onGrantedLocationPermission();
        }
    }

    /**
     * Also stores the result in Storage on every call, so a call made only to check still updates
     * the shared flag.
     */
    public boolean checkPermissionForAccessLocation() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Storage.getInstance().setHasPermissionForLocation(true);
            return true;
        } else {
            Storage.getInstance().setHasPermissionForLocation(false);
            return false;
        }
    }

    /**
     * Hook for subclasses, called once the location permission is known to be granted, whether at
     * once or after the request.
     */
    protected void onGrantedLocationPermission() {

    }

    /**
     * Hook for subclasses, called when the permission request is answered with a denial or with no
     * result.
     */
    protected void onDeniedLocationPermission() {

    }

    /**
     * Shows the system permission prompt; the answer comes back through onRequestPermissionsResult
     * with REQUEST_ACCESS_FINE_LOCATION.
     */
    public void requestPermissionForAccessLocation() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_ACCESS_FINE_LOCATION);
    }


    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on the handler, including
     * delayed drawer navigations and the delayed toLogin from showError, so none of them runs
     * against a destroyed activity. The gc call only asks the runtime to collect and does not
     * promise that it will.
     */
    public void onDestroy() {
        Log.e(TAG, "onDestroy!!");

        this.ctx = null;
        handler.removeCallbacksAndMessages(null);

        Log.e(TAG, "freeMemory -----------------------------------");

        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    /**
     * Reads a flag kept in Storage; its meaning is set by whatever code writes that flag.
     */
    public boolean checkPermissionChanges() {
        return Storage.getInstance().hasPermissionFlag();
    }

    /**
     * Clears the stored location permission, then restarts at the splash screen. NEW_TASK with
     * CLEAR_TASK empties the current task, so every screen in it is removed, not only this one.
     */
    public void recreateApplication() {
        try {
            Storage.getInstance().removeLocationPermission();

            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        } catch (Throwable t) {
        }
    }

    /*----------------------------------------------*/
    /*            SHARE                             */
    /*----------------------------------------------*/
    public void shareHome(DataItem di, Bitmap mBitmap, String type) {
        // shareHome, shareDiscountItem and shareCategoryItem differ only in the path segment
        // passed to shareContent, which decides the form of the link.
        shareContent("home", di, mBitmap, type);
    }

    public void shareDiscountItem(DataItem di, Bitmap mBitmap, String type) {
        shareContent("benefit", di, mBitmap, type);
    }

    public void shareCategoryItem(DataItem di, Bitmap mBitmap, String type) {
        shareContent("category", di, mBitmap, type);
    }

    /**
     * Does nothing when the item is null. The share is logged first, then the text is built as a
     * message line, a blank line and a link, and handed to shareIntent. Any exception while
     * building or sending is swallowed, so the user gets no share sheet and no error.
     */
    public void shareContent(String path, DataItem di, Bitmap mBitmap, String type) {
        if (di != null) {
            try {
                String text = "";
                String url = ConfigurationHelper.getShareBaseLink();
                logItemEvent(di, type);

                // A non-empty partner name selects the template that names the partner; otherwise
                // the template with only the item name is used.
                if (!di.partnerName.isEmpty()) {
                    text += getResources().getString(R.string.item_share_with_partner, di.name,
                            di.partnerName);
                } else {
                    text += getResources().getString(R.string.item_share_no_partner, di.name);
                }
                text += "\n" + "\n";
                // Only "home" gets no id. For example, path "benefit" with id "42" appends base
                // link + "benefit&param=42", while "home" appends base link + "home".
                if (path.equals("home")) {
                    text += url + path;
                } else {
                    text += url + path + "&param=" + di.id;
                }
                shareIntent(text, mBitmap);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Like shareContent, but the message comes from the coupon templates with code, item name,
     * optional company and start date. The link always uses the benefit path with the item id.
     */
    public void shareContentForCoupon(String couponCode, String couponCompany,
                                      String couponStartDate, DataItem di, Bitmap mBitmap, String type) {
        if (di != null) {
            try {
                String text = "";
                logItemEvent(di, type);

                if (!couponCompany.isEmpty()) {
                    text += getResources().getString(R.string.ticket_code_with_partner,
                            couponCode, di.name, couponCompany, couponStartDate);
                } else {
                    text += getResources().getString(R.string.ticket_code_no_partner,
                            couponCode, di.name, couponStartDate);
                }

                String url = ConfigurationHelper.getShareBaseLink();
                text += "\n" + "\n";
                text += url + "benefit" + "&param=" + di.id;
                shareIntent(text, mBitmap);
            } catch (Throwable t) {
            }
        }
    }

    private void logItemEvent(DataItem di, String origin) {
        try {
            Bundle params = new Bundle();
            params.putString("Origen", "Todos_" + origin);

            if (di instanceof DiscountItem) {
                params.putString("ID", di.id);
                params.putString("Titulo", di.name);
                if (di.partnerName != null && !di.partnerName.isEmpty()) {
                    params.putString("Partner", di.partnerName);
                }
            }

            logEvent("A_Compartir", params);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Logs the submitted search text under its own event name; errors are ignored so a failed log
     * never blocks the search.
     */
    private void logSearchEvent(String textToSearch) {
        try {
            Bundle params = new Bundle();
            params.putString("TextoDeBusqueda", textToSearch);
            logEvent("A_Buscador", params);

        } catch (Throwable t) {
        }
    }

    /**
     * Convenience overload that sends the event with an empty parameter bundle.
     */
    public void logEvent(String name) {
        try {
            Bundle params = new Bundle();
            logEvent(name, params);

        } catch (Throwable t) {
        }
    }


    /**
     * Firebase Analytics is fetched with the application context on each call, so this works
     * without keeping an instance in the activity.
     */
    public void logEvent(String name, Bundle params) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        mFirebaseAnalytics.logEvent(name, params);
    }

    private void shareIntent(String text, Bitmap mBitmap) {
        try {
            Uri uriToImage = null;

            if (mBitmap != null) {
                uriToImage = FileHelper.getInstance().getBitmapFromDrawable(ctx, mBitmap);
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);

            if (uriToImage != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            }
            shareIntent.setType(uriToImage != null ? "image/*" : "text/plain");
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_share)));

        } catch (Throwable t) {
        }
    }

    /*----------------------------------------------*/
    /*            LINK                              */
    /*----------------------------------------------*/
    protected void toLink(View mSnackbarView, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Uri uriUrl = null;

        try {
            uriUrl = Uri.parse(url);
        } catch (Throwable t) {
        }

        // A null Uri, meaning parsing threw, shows the invalid_url error instead of starting a
        // browser.
        if (uriUrl != null) {
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(launchBrowser);

        } else {
            showError(mSnackbarView, getResources().getString(R.string.invalid_url));
        }
    }

    /*----------------------------------------------*/
    /*            DIALOG & MESSAGES                 */
    /*----------------------------------------------*/
    public void showToastMEssage(int message) {
        // Takes a string resource id, not text; a bad id throws inside the try and no toast is
        // shown.
        try {
            Toast.makeText(this, getResources().getString(message), Toast.LENGTH_LONG).show();
        } catch (Throwable t) {
        }
    }

    /**
     * Returning false lets the SearchView apply its own close behaviour, clearing the text and
     * collapsing, after this class has hidden the keyboard and the panels.
     */
    public boolean onClose() {
        Log.e(TAG, "seatchView onClose!!!");
        hideSoftKeyboard(mSearchView);

        onCloseSearch();
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v instanceof SearchView) {
                Log.e(TAG, "onSearchClickListener!!");
                onDetectSearch();
            }
        } catch (Throwable t) {
        }

        setupOnClickMenu(v);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e(TAG, "onQueryTextSubmit!!" + query);

        hideSoftKeyboard(mSearchView);

        logSearchEvent(query);
        toSearch(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.e(TAG, "onQueryTextChange!!" + newText);

        int cantChars = newText.length();
        if (cantChars <= 0) {
            onEmptyPredictableTextSearch();
        } else if (cantChars >= 3) {
            onPredictableTextSearch(newText);
        }

        return true;
    }

    /**
     * Needs a menu that contains action_search. The inner text field of the platform SearchView
     * has no public accessor, so its id is looked up by name to set hint, size and font. Any
     * failure here is swallowed, and then the listeners and onSetupSearchMenuCreated may not be
     * set or run.
     */
    protected void setupSearch(Menu menu) {
        try {
            Log.e(TAG, "setupSearch --------");

            final MenuItem searchItem = menu.findItem(R.id.action_search);
            mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);

            int searchTextViewId = mSearchView.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);

            EditText mSearchText = (EditText) mSearchView.findViewById(searchTextViewId);
            mSearchText.setHint(ctx.getResources().getString(R.string.action_search_hint));
            mSearchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mSearchText.setTypeface(FontsHelper.getInstance().robotoRegularFont);

            mSearchView.setOnCloseListener(this);
            mSearchView.setOnSearchClickListener(this);
            mSearchView.setOnQueryTextListener(this);
            onSetupSearchMenuCreated();

        } catch (Throwable t) {
        }
    }

    /**
     * Hook called after the search view has been styled and its listeners registered.
     */
    protected void onSetupSearchMenuCreated() {

    }

    /**
     * Does nothing until setupSearch has assigned mSearchView.
     */
    public void showSearchView(boolean showSearch) {
        try {
            if (mSearchView != null) {
                mSearchView.setVisibility(showSearch ? View.VISIBLE : View.GONE);
            }
        } catch (Throwable t) {
        }
    }

    /*----------------------------------------------*/
    /*               TOOLBAR                        */
    /*----------------------------------------------*/
    protected void setupToolbar(Toolbar mToolbar) {
        try {
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Throwable t) {
        }
    }

    /**
     * The title is set only if setSupportActionBar produced an action bar; a bad resource id
     * throws and is ignored.
     */
    protected void setupToolbar(Toolbar mToolbar, int titleId) {
        try {
            setupToolbar(mToolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(titleId));
            }
        } catch (Throwable t) {
        }
    }

    /**
     * The font is applied after the title is set, so the title view exists among the toolbar
     * children that setToolbarTypeFace walks.
     */
    protected void setupToolbar(Toolbar mToolbar, int titleId, Typeface typeColor) {
        setupToolbar(mToolbar, titleId);
        setToolbarTypeFace(mToolbar, typeColor);
    }

    /**
     * Same as the resource-id version, but takes the title as ready text.
     */
    protected void setupToolbar(Toolbar mToolbar, String title) {
        try {
            setupToolbar(mToolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Sets the text title, then applies the font to the toolbar's text children; errors from
     * either step are ignored.
     */
    protected void setupToolbar(Toolbar mToolbar, String title, Typeface typeColor) {
        try {
            setupToolbar(mToolbar, title);
            setToolbarTypeFace(mToolbar, typeColor);
        } catch (Throwable t) {
        }
    }

    /*----------------------------------------------*/
    /*               MESSAGES ERROR ALERTS          */
    /*----------------------------------------------*/
    public String getErrorMessage(BaseResponse response) {
        // Maps a response to display text. Messages containing a host-resolution or
        // connect-timeout phrase become the generic connection error, a null response or an empty
        // message becomes the unknown error, and any other message is returned as-is. If a
        // resource lookup throws, the result is the empty string.
        String message = "";
        try {
            if (response != null) {
                if (response.message != null && !response.message.isEmpty()) {
                    if (response.message.contains("Unable to resolve host") ||
                            response.message.contains("connect timed out")) {
                        message = getResources().getString(R.string.error_cnx);
                    } else {
                        Log.e(TAG, "Error: " + response.message);
                        message = response.message;
                    }

                } else {
                    message = getResources().getString(R.string.error_unknow);
                }
            } else {
                message = getResources().getString(R.string.error_unknow);
            }
        } catch (Exception e) {
        }
        return message;
    }

    /**
     * Uses the same mapping as getErrorMessage, with one extra step described below. No snackbar
     * is shown for a null view or an empty message.
     */
    public void showError(View view, BaseResponse response) {
        try {
            String message;

            if (response != null) {
                if (response.message != null && !response.message.isEmpty()) {
                    if (response.message.contains("Unable to resolve host") ||
                            response.message.contains("connect timed out")) {
                        message = getResources().getString(R.string.error_cnx);
                    } else {
                        Log.e(TAG, "Error: " + response.message);
                        message = response.message;

                        // Invalid token: clear the session and go back to login
                        if (response.code == ConstantsUtil.ERROR_EXPIRED_TOKEN) {
                            Storage.getInstance().removeAllKeys();

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toLogin();
                                }
                            }, 3000);
                        }
                    }

                } else {
                    message = getResources().getString(R.string.error_unknow);
                }
            } else {
                message = getResources().getString(R.string.error_unknow);
            }

            if (view != null) {
                if (!message.isEmpty())
                    SnackBarHelper.makeError(getApplicationContext(), view, message).show();
            }

        } catch (Throwable t) {
        }
    }

    /**
     * A null view throws inside the try, so the call simply does nothing.
     */
    public void hideSoftKeyboard(View view) {
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Throwable t) {
        }
    }

    /**
     * The dialog cannot be cancelled by back or by an outside tap, so the OK button is the only
     * way out. It dismisses the dialog before running the callback, and an exception from the
     * callback is swallowed.
     */
    public void showAlert(int title, final String msgText, int okText,
                          final AlertCallback okCallBack) {
        try {
            LayoutInflater inflaterDialog = LayoutInflater.from(this);
            View mDialogView = inflaterDialog.inflate(R.layout.alert_warn_message_simple, null);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(mDialogView);
            dialogBuilder.setCancelable(false);
            final AlertDialog dialog = dialogBuilder.create();

            TextView mTitleTxt = (TextView) mDialogView.findViewById(R.id.title_txt);
            mTitleTxt.setTypeface(FontsHelper.getInstance().robotoBlackFont);
            mTitleTxt.setText(getResources().getString(title));
            TextView mMsgTxt = (TextView) mDialogView.findViewById(R.id.mssg_txt);
            mMsgTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            mMsgTxt.setText(msgText);

            TextView mOkButtonTxt = (TextView) mDialogView.findViewById(R.id.button_ok_txt);
            mOkButtonTxt.setText(getResources().getString(okText));
            mOkButtonTxt.setTypeface(FontsHelper.getInstance().robotoBlackFont);
            mOkButtonTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        okCallBack.onCallBack();
                    } catch (Exception e) {
                    }
                }
            });
            dialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Passes -1 as the title, which showWarnAlert treats as "no title".
     */
    public void showWarnAlert(int textId, int cancelText, final AlertCallback cancelCallBack,
                              int okText, final AlertCallback okCallBack) {
        showWarnAlert(-1, textId, cancelText, cancelCallBack, okText, okCallBack, false);
    }

    /**
     * Shows the warn dialog with a title and default button text sizes.
     */
    public void showWarnAlert(int title, int textId, int cancelText,
                              final AlertCallback cancelCallBack, int okText,
                              final AlertCallback okCallBack) {
        showWarnAlert(title, textId, cancelText, cancelCallBack, okText,
                okCallBack, false);
    }

    /**
     * A title of -1 hides the title view and turns the message black in the heavier font; with a
     * title the message uses the alert colour and the regular font. transformText shrinks both
     * button labels to 12sp. Each button dismisses the dialog first and then runs its own
     * callback.
     */
    public void showWarnAlert(int title, int textId, int cancelText,
                              final AlertCallback cancelCallBack, int okText,
                              final AlertCallback okCallBack, boolean transformText) {

        try {
            LayoutInflater inflaterDialog = LayoutInflater.from(this);
            View mDialogView = inflaterDialog.inflate(R.layout.alert_warn_message, null);

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(mDialogView);
            dialogBuilder.setCancelable(false);
            final AlertDialog dialog = dialogBuilder.create();

            TextView mTitleTxt = (TextView) mDialogView.findViewById(R.id.title_txt);
            if (title != -1) {
                mTitleTxt.setTypeface(FontsHelper.getInstance().robotoBlackFont);
                mTitleTxt.setText(getResources().getString(title));
            } else {
                mTitleTxt.setVisibility(View.GONE);
            }


            TextView mMsgTxt = (TextView) mDialogView.findViewById(R.id.mssg_txt);
            mMsgTxt.setText(getResources().getString(textId));

            if (title != -1) {
                mMsgTxt.setTextColor(getResources().getColor(R.color.colorAlertText));
                mMsgTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            } else {
                mMsgTxt.setTextColor(getResources().getColor(R.color.black));
                mMsgTxt.setTypeface(FontsHelper.getInstance().robotoBlackFont);
            }

            TextView mCancelButtonTxt = (TextView) mDialogView.findViewById(R.id.button_cancel_txt);
            mCancelButtonTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            mCancelButtonTxt.setText(getResources().getString(cancelText));

            if (transformText) {
                mCancelButtonTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }

            TextView mOkButtonTxt = (TextView) mDialogView.findViewById(R.id.button_ok_txt);
            mOkButtonTxt.setText(getResources().getString(okText));
            mOkButtonTxt.setTypeface(FontsHelper.getInstance().robotoBlackFont);

            if (transformText) {
                mOkButtonTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }

            mCancelButtonTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    cancelCallBack.onCallBack();
                }
            });

            mOkButtonTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        okCallBack.onCallBack();
                    } catch (Exception e) {
                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Resolves the message resource to text and uses the default OK colour; the callback runs when
     * OK is pressed.
     */
    public void showSimpleWarnAlert(int title, int msg, int okBtnTxt, AlertCallback cancelCallback) {
        String msgText = getResources().getString(msg);
        showSimpleWarnAlert(title, msgText, okBtnTxt, cancelCallback);
    }

    /**
     * Uses colorAlertText as the OK button colour.
     */
    public void showSimpleWarnAlert(int title, String msg, int okBtnTxt, AlertCallback cancelCallback) {
        showSimpleWarnAlert(title, msg, okBtnTxt, R.color.colorAlertText, cancelCallback);
    }

    /**
     * Resolves the message resource, then applies the given colour resource to the OK label.
     */
    public void showSimpleWarnAlert(int title, int msg, int okBtnTxt, int okBtnTxtColor, AlertCallback cancelCallback) {
        String msgText = getResources().getString(msg);
        showSimpleWarnAlert(title, msgText, okBtnTxt, okBtnTxtColor, cancelCallback);
    }

    /**
     * Single-button dialog with a configurable OK colour. It cannot be cancelled, and OK dismisses
     * the dialog before running okCallBack.
     */
    public void showSimpleWarnAlert(int title, String msg, int okBtnTxt, int okBtnTxtColor,
                                    final AlertCallback okCallBack) {
        try {
            LayoutInflater inflaterDialog = LayoutInflater.from(this);
            View mDialogView = inflaterDialog.inflate(R.layout.alert_warn_message_simple, null);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(mDialogView);
            dialogBuilder.setCancelable(false);
            final AlertDialog dialog = dialogBuilder.create();

            TextView mTitleTxt = (TextView) mDialogView.findViewById(R.id.title_txt);
            mTitleTxt.setTypeface(FontsHelper.getInstance().robotoBlackFont);
            mTitleTxt.setText(getResources().getString(title));
            TextView mMsgTxt = (TextView) mDialogView.findViewById(R.id.mssg_txt);
            mMsgTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
            mMsgTxt.setText(msg);

            TextView mOkButtonTxt = (TextView) mDialogView.findViewById(R.id.button_ok_txt);
            mOkButtonTxt.setText(getResources().getString(okBtnTxt));
            mOkButtonTxt.setTypeface(FontsHelper.getInstance().robotoBlackFont);
            mOkButtonTxt.setTextColor(getResources().getColor(okBtnTxtColor));
            mOkButtonTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        okCallBack.onCallBack();
                    } catch (Exception e) {
                    }
                }
            });
            dialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Snackbar error with ready text, handed to AlertHelper.
     */
    public void showError(View snackBarView, String message) {
        AlertHelper.showError(this, snackBarView, message);
    }

    public void showSuccessMessage(View view, int message) {
        AlertHelper.showSuccessMessage(this, view, message);
    }

    /**
     * Only the toolbar's direct TextView children get the font; nested views and the navigation
     * icon are left alone.
     */
    private void setToolbarTypeFace(Toolbar mToolbar, Typeface fontTypeface) {
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            View view = mToolbar.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(fontTypeface);
            }
        }
    }

    /**
     * isFavorite holds the state before the failed toggle, so a favourite item reports a failed
     * removal and a non-favourite item a failed add.
     */
    public void onFavoriteActionError(View snackBarContxt, DiscountItem discount) {
        if (discount.isFavorite) {
            showError(snackBarContxt, getResources().getString(R.string.favorite_remove_item_error));
        } else {
            showError(snackBarContxt, getResources().getString(R.string.favorite_add_item_error));
        }
    }

    /*----------------------------------------------*/
    /*        MENUS ACTIONS INTENT                  */
    /*----------------------------------------------*/
    public void toLogin() {
        try {
            Intent intent = new Intent(this, TutorialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("LAST_TUTORIAL", true);
            intent.putExtra("HAS_TO_LOAD_HOME", true);

            startActivity(intent);
            finish();

        } catch (Throwable t) {
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Walks the tree depth-first: it detaches background drawable callbacks, clears ImageView
     * bitmaps and then empties each ViewGroup. AdapterView is left with its children because its
     * removeAllViews throws UnsupportedOperationException.
     */
    protected void unbindDrawables(View view) {
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(null);
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    unbindDrawables(group.getChildAt(i));
                }

                if (!(view instanceof AdapterView)) {
                    group.removeAllViews();
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Multiplies by the screen density; 16dp at density 2.0 gives 32px.
     */
    public float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return valueInDp * metrics.density;
    }

    /**
     * Inverse of dpToPx: 32px at density 2.0 gives 16dp.
     */
    public float pxToDp(Context context, float valueInPx) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return valueInPx / metrics.density;
    }

    /**
     * Forwards the action name to the EvdeNorManager singleton, which is obtained with this
     * activity.
     */
    public void trackEvent(String actionToTrack) {
        EvdeNorManager.getInstance(this).trackEvent(actionToTrack);
    }

    /**
     * Must run after setContentView because it looks up views by id. The built-in title is hidden
     * in favour of header_text. This method also builds the suggestion list and its adapter, which
     * the search methods above depend on. The adapter's click listener repeats the dispatch of
     * onItemClick.
     */
    public void setupHeader(Toolbar mToolbar, Integer sectionTitle) {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (sectionTitle != null) {
            ((TextView) findViewById(R.id.header_text)).setText(sectionTitle);
        }

        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        searchPanel = (RelativeLayout) findViewById(R.id.search_panel);
        mSearchRecyclerView = (RecyclerView) findViewById(R.id.search_recycler_view);
        mDictionaryAdapter = new DictionaryAdapter();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mSearchRecyclerView.getContext());
        mSearchRecyclerView.setLayoutManager(mLayoutManager);
        mSearchRecyclerView.setAdapter(mDictionaryAdapter);
        mSearchRecyclerView.setHasFixedSize(true);

        mDictionaryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int id = view.getId();

                if (id == R.id.item_dictionary) {
                    searchDictionaryItem(position);
                }
            }
        });
    }

    /**
     * Inflates the search menu before setupSearch, which looks up action_search in it.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        Log.e(TAG, "onCreateOptionsMenu!!!!");
        getMenuInflater().inflate(R.menu.search_menu, menu);

        setupSearch(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds the options menu without inflating the search menu, so the search view is never set
     * up on this path.
     */
    public boolean onCreateOptionsMenuError(final Menu menu) {
        Log.e(TAG, "onCreateOptionsMenuError!!!!");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The toggle item opens or closes the drawer on the END side, then defers to the superclass
     * for everything else.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_toggle_menu) {
            if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                mDrawerLayout.closeDrawer(Gravity.END);
            } else {
                mDrawerLayout.openDrawer(Gravity.END);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the guest or user layout into nav_box, then wires store, FAQ and terms for both.
     * The user branch also fills the header, wires every user row and sets the account row's
     * visibility from the stored client value. It ends by hiding the game rows. The guest branch
     * wires only the session row.
     */
    public void setupMenu() {
        RelativeLayout mLayout = (RelativeLayout) LayoutInflater.from(this).inflate(getMenuResourceId(), null);
        ((RelativeLayout) findViewById(R.id.nav_box)).addView(mLayout);

        ((TextView) findViewById(R.id.nav_menu_store_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        findViewById(R.id.nav_menu_store).setOnClickListener(this);

        ((TextView) findViewById(R.id.nav_menu_faq_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        findViewById(R.id.menu_nav_faq).setOnClickListener(this);

        ((TextView) findViewById(R.id.nav_menu_terms_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
        findViewById(R.id.menu_nav_terms).setOnClickListener(this);

        // Uses the same logged-in test as getMenuResourceId, so the ids looked up below exist in
        // the inflated layout.
        if (Storage.getInstance().isUserLogged()) {
            TextView userNick = (TextView) findViewById(R.id.user_txt);
            userNick.setTypeface(FontsHelper.getInstance().robotoBoldFont);
            ((TextView) findViewById(R.id.user_data_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);

            TextView empytTxt = (TextView) findViewById(R.id.user_empty_txt);
            empytTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);

            setNickName();

            findViewById(R.id.menu_header_box).setOnClickListener(this);

            ((TextView) findViewById(R.id.nav_menu_my_data_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
            findViewById(R.id.nav_menu_my_data).setOnClickListener(this);

            ((TextView) findViewById(R.id.nav_menu_notif_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
            findViewById(R.id.nav_menu_notif).setOnClickListener(this);
            navMenuNotifIcon = (ImageView) findViewById(R.id.nav_menu_notif_icon);

            ((TextView) findViewById(R.id.nav_menu_my_account_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
            View navMyAccount = findViewById(R.id.nav_menu_my_account);
            navMyAccount.setOnClickListener(this);

            // The account row is shown only when the stored client value equals "PERSONAL"; null,
            // empty or any other value hides it.
            String clientOf = Storage.getInstance().getClientOf();
            if (clientOf != null && !clientOf.isEmpty() &&
                    clientOf.equals("PERSONAL")) {

                navMyAccount.setVisibility(View.VISIBLE);
            } else {
                navMyAccount.setVisibility(View.GONE);
            }


            ((TextView) findViewById(R.id.nav_menu_home_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
            findViewById(R.id.nav_menu_home).setOnClickListener(this);

            ((TextView) findViewById(R.id.nav_menu_my_favorites_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
            findViewById(R.id.nav_menu_my_favorites).setOnClickListener(this);

            ((TextView) findViewById(R.id.nav_menu_my_codes_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
            findViewById(R.id.nav_menu_my_codes).setOnClickListener(this);

            ((TextView) findViewById(R.id.nav_menu_my_rewards_txt)).setTypeface(FontsHelper.getInstance().latoRegularFont);
            findViewById(R.id.nav_menu_my_rewards).setOnClickListener(this);

            ((TextView) findViewById(R.id.nav_menu_services_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
            findViewById(R.id.nav_menu_services).setOnClickListener(this);

            ((TextView) findViewById(R.id.nav_menu_game_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
            navMenuGame = findViewById(R.id.nav_menu_game);
            navMenuGame.setOnClickListener(this);
            navMenuArrow = (ImageView) findViewById(R.id.item_arrow_icon);

            navSubMenuMyGame = findViewById(R.id.nav_sub_menu_game);

            ((TextView) findViewById(R.id.nav_sub_menu_game_awards_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
            findViewById(R.id.nav_sub_menu_game_awards).setOnClickListener(this);

            ((TextView) findViewById(R.id.nav_sub_menu_game_winners_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
            findViewById(R.id.nav_sub_menu_game_winners).setOnClickListener(this);

            ((TextView) findViewById(R.id.nav_sub_menu_game_terms_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
            findViewById(R.id.nav_sub_menu_game_terms).setOnClickListener(this);

            ((TextView) findViewById(R.id.nav_menu_close_session_txt)).setTypeface(FontsHelper.getInstance().robotoRegularFont);
            findViewById(R.id.nav_menu_close_session).setOnClickListener(this);

            checkHasToShowGame();

        } else {
            findViewById(R.id.nav_menu_session).setOnClickListener(this);
            ((TextView) findViewById(R.id.nav_menu_session_txt)).setTypeface(FontsHelper.getInstance().robotoBlackFont);
        }
    }

    /**
     * Shows the nick and user data when a nick is stored. Otherwise both are hidden and the empty
     * placeholder is shown.
     */
    private void setNickName() {
        TextView userNick = (TextView) findViewById(R.id.user_txt);
        TextView userDataTxt = (TextView) findViewById(R.id.user_data_txt);
        TextView empytTxt = (TextView) findViewById(R.id.user_empty_txt);

        try {
            String user = Storage.getInstance().getUserNick();
            if (user != null && !user.isEmpty()) {
                userNick.setVisibility(View.VISIBLE);
                userNick.setText(user);
                userDataTxt.setVisibility(View.VISIBLE);
                empytTxt.setVisibility(View.GONE);

            } else {
                userNick.setVisibility(View.GONE);
                userDataTxt.setVisibility(View.GONE);
                empytTxt.setVisibility(View.VISIBLE);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Hides the game row and its submenu whatever the state, so subMemnuGame only matters after
     * some other code makes the row visible again.
     */
    private void checkHasToShowGame() {
        View menuGame = findViewById(R.id.nav_menu_game);
        View submenuGame = findViewById(R.id.nav_sub_menu_game);

        Log.e(TAG, "Has to hide Game!!!!!!!!!-------------");

        menuGame.setVisibility(View.GONE);
        submenuGame.setVisibility(View.GONE);
    }

    /**
     * Most cases close the drawer first and start the next screen from a delayed post, so the
     * drawer starts closing before the new screen appears. A few cases do it inside the called
     * method instead. The game row only toggles its submenu and leaves the drawer open.
     */
    private void setupOnClickMenu(View view) {
        int resId = view.getId();

        switch (resId) {
            case R.id.nav_menu_close_session:
                menuClose();
                break;
            case R.id.nav_menu_session:
                toTutorial();
                break;
            case R.id.nav_menu_notif:
                mDrawerLayout.closeDrawer(Gravity.END);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toMyNotifications();
                    }
                }, MENU_ACTION_DELAY);
                break;
            case R.id.nav_menu_home:
                // menuMyTickets closes the drawer and applies its own delay.
                menuMyTickets();
                break;
            case R.id.nav_menu_my_codes:
                logEvent("A_Visita_MenuHamburguesa_MisCodigos");

                mDrawerLayout.closeDrawer(Gravity.END);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toMyCodes();
                    }
                }, MENU_ACTION_DELAY);
                break;
            case R.id.nav_menu_my_favorites:
                logEvent("A_Visita_MenuHamburguesa_MisFavoritos");

                mDrawerLayout.closeDrawer(Gravity.END);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toMyFavorites();
                    }
                }, MENU_ACTION_DELAY);

                break;
            case R.id.nav_menu_services:
                mDrawerLayout.closeDrawer(Gravity.END);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toMyServices();
                    }
                }, MENU_ACTION_DELAY);
                break;
            case R.id.nav_menu_my_rewards:
                menuMyRewards();
                break;
            case R.id.nav_menu_game:
                subMemnuGame();
                break;
            case R.id.nav_menu_my_data:
            // The header box and the my-data row lead to the same screen and log the same event.
            case R.id.menu_header_box:
                logEvent("A_Visita_MenuHamburguesa_MisDatos");

                mDrawerLayout.closeDrawer(Gravity.END);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toMyData();
                    }
                }, MENU_ACTION_DELAY);
                break;
            case R.id.nav_menu_my_account:
                mDrawerLayout.closeDrawer(Gravity.END);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toMyAccountApp();
                    }
                }, MENU_ACTION_DELAY);
                break;
            case R.id.nav_menu_store:
                Log.e(TAG, "nav_STORE");

                mDrawerLayout.closeDrawer(Gravity.END);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toStore();
                    }
                }, MENU_ACTION_MIN_DELAY);
                break;
            case R.id.menu_nav_faq:
                Log.e(TAG, "nav_FAQ------ ");

                mDrawerLayout.closeDrawer(Gravity.END);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toFAQ();
                    }
                }, MENU_ACTION_MIN_DELAY);
                break;
            case R.id.menu_nav_terms:
                Log.e(TAG, "nav_TERMS------ ");

                mDrawerLayout.closeDrawer(Gravity.END);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTerms();
                    }
                }, MENU_ACTION_DELAY);
                break;

            case R.id.nav_sub_menu_game_awards:

                mDrawerLayout.closeDrawer(Gravity.END);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toGameAwards();
                    }
                }, MENU_ACTION_MIN_DELAY);
                break;
            case R.id.nav_sub_menu_game_winners:

                mDrawerLayout.closeDrawer(Gravity.END);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toGameWinners();
                    }
                }, MENU_ACTION_MIN_DELAY);
                break;
            case R.id.nav_sub_menu_game_terms:
                mDrawerLayout.closeDrawer(Gravity.END);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toGameTerms();
                    }
                }, MENU_ACTION_DELAY);
                break;
        }
    }

    /*----------------------------------*/
    /*        MENU LISTENER             */
    /*----------------------------------*/
    protected void toStore() {
        try {
            logEvent("A_Visita_MenuHamburguesa_Tienda");

            toOtherActivity = true;
            Uri uri = Uri.parse(STOREURL);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

        } catch (Throwable t) {
        }
    }

    /**
     * Opens the FAQ screen; failures are printed rather than shown to the user.
     */
    protected void toFAQ() {
        try {
            toOtherActivity = true;
            Intent faqIntent = new Intent(this, FaqActivity.class);
            startActivity(faqIntent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Unlike most navigation methods here, this leaves toOtherActivity unchanged.
     */
    protected void showTerms() {
        try {
            Intent intent = new Intent(this, TermsActivity.class);
            startActivity(intent);
        } catch (Throwable t) {
        }
    }

    /**
     * Opens the tutorial with the same flags and extras as toLogin, but does not call finish;
     * CLEAR_TASK with NEW_TASK already removes this activity from the task.
     */
    protected void toTutorial() {
        try {
            toOtherActivity = true;
            Intent intent = new Intent(this, TutorialActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("LAST_TUTORIAL", true);
            intent.putExtra("HAS_TO_LOAD_HOME", true);

            startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Hands the result back to the screen that started this one for a result, asking it to stay
     * open and load home, then finishes.
     */
    protected void toBackTutorial() {
        try {
            Log.e(TAG, "toBackTutorial ------");

            Intent intent = new Intent();
            intent.putExtra("HAS_TO_FINISH", false);
            intent.putExtra("HAS_TO_LOAD_HOME", true);

            setResult(RESULT_OK, intent);
            finish();

        } catch (Throwable t) {
        }
    }

    /**
     * Opens the user data screen with a request code from ConstantsUtil.
     */
    protected void toMyData() {
        try {
            toOtherActivity = true;
            Intent intent = new Intent(this, UserDataActivity.class);
            // Started for result, so the outcome returns to this activity's onActivityResult.
            startActivityForResult(intent, ConstantsUtil.ACTIVITY_USER_UPDATE_REQUEST);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Launches the app with the given package id when it is installed and enabled; otherwise opens
     * its store listing through the market scheme. A failure in either path is printed and the
     * screen stays.
     */
    protected void toMyAccountApp() {
        try {
            toOtherActivity = true;

            String id = "ar.com.personal";
            boolean isAppInstalled = isPackageInstalled(id, getPackageManager());
            Log.e(TAG, "isPackageInstalled: " + isAppInstalled);

            if (isAppInstalled) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(id);
                startActivity(launchIntent);

            } else {
                Uri uri = Uri.parse("market://details?id=" + id);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The intent is built at once, but it is started only after the delay, once the drawer has
     * begun to close. The "Tab" extra selects the benefits tab of the main user screen.
     */
    protected void menuMyTickets() {

        try {
            logEvent("A_Visita_MenuHamburguesa_Beneficios");

            toOtherActivity = true;

            mDrawerLayout.closeDrawer(Gravity.END);

            final Intent intent = new Intent(this, MainUserActivity.class);
            intent.putExtra("Tab", "MyBenefits");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                }
            }, MENU_ACTION_DELAY);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Opens the web view screen with the rewards history path in the TAB_REWARDS_PATH extra,
     * started after the drawer delay.
     */
    protected void menuMyRewards() {
        try {
            logEvent("A_Visita_MenuHamburguesa_MiHistorialRegalos");

            toOtherActivity = true;

            mDrawerLayout.closeDrawer(Gravity.END);

            final Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("TAB_REWARDS_PATH", "/history");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                }
            }, MENU_ACTION_DELAY);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Started for result with the favourites request code, so the list's outcome returns to this
     * activity's onActivityResult.
     */
    protected void toMyFavorites() {
        Log.e(TAG, "ToMyDFavorites ......");

        try {
            toOtherActivity = true;
            Intent intent = new Intent(this, ListFavoritesItemsActivity.class);
            startActivityForResult(intent, ConstantsUtil.ACTIVITY_FAVORITES_REQUEST);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Started for result with the codes request code, which the caller's onActivityResult can use
     * to react when it returns.
     */
    protected void toMyCodes() {
        try {
            toOtherActivity = true;
            Intent intent = new Intent(this, MyCodesActivity.class);
            startActivityForResult(intent, ConstantsUtil.ACTIVITY_CODES_REQUEST);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Opens the notifications screen; failures are printed.
     */
    protected void toMyNotifications() {
        try {
            toOtherActivity = true;
            Intent intent = new Intent(this, NotificationsActivity.class);
            startActivity(intent);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reuses the TAB_REWARDS_PATH extra name with the services path.
     */
    protected void toMyServices() {
        try {
            toOtherActivity = true;

            final Intent intent = new Intent(this, MyServicesActivity.class);
            intent.putExtra("TAB_REWARDS_PATH", "/myservices");

            startActivity(intent);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Flips the submenu between shown and hidden and swaps the arrow icon to match, with a 125 ms
     * bounds transition on the game row. The row is cast to RelativeLayout, so its layout must
     * stay one. The activated state mirrors visibility.
     */
    protected void subMemnuGame() {
        boolean willBeVisible = false;
        if (navSubMenuMyGame.getVisibility() == View.GONE) {
            willBeVisible = true;
        }

        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(125);
        if (willBeVisible) {
            navSubMenuMyGame.setVisibility(View.VISIBLE);
            navMenuArrow.setImageResource(R.drawable.ic_up_arrow_grey);
        } else {
            navSubMenuMyGame.setVisibility(View.GONE);
            navMenuArrow.setImageResource(R.drawable.ic_down_arrow_grey);
        }

        TransitionManager.beginDelayedTransition((RelativeLayout) navMenuGame, transition);
        navSubMenuMyGame.setActivated(willBeVisible);
    }

    /**
     * Opens the game awards list; any failure is ignored without a trace.
     */
    protected void toGameAwards() {
        try {
            Intent intent = new Intent(this, ListGameAwardsActivity.class);
            startActivity(intent);
        } catch (Throwable t) {

        }
    }

    /**
     * Opens the game winners list; failures are printed.
     */
    protected void toGameWinners() {
        try {
            Intent intent = new Intent(this, ListGameWinnersActivity.class);
            startActivity(intent);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Opens the game terms screen; failures are printed.
     */
    protected void toGameTerms() {
        try {
            Intent intent = new Intent(this, GameTermsActivity.class);
            startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A stored non-empty app token selects the user main screen; otherwise the guest screen is
     * used. Either one replaces the whole task.
     */
    protected void toMain() {
        try {
            Intent intent;
            String token = Storage.getInstance().getAppToken();

            if (token != null && !token.isEmpty()) {
                intent = new Intent(this, MainUserActivity.class);
            } else {
                intent = new Intent(this, MainDummyActivity.class);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        } catch (Throwable t) {
        }
    }

    /*---------------------------------------*/
    /*              CloseSession             */
    /*---------------------------------------*/
    protected void menuClose() {
        // Starts closing the drawer, then tears down the session.
        mDrawerLayout.closeDrawer(Gravity.END);

        CleanSession();
    }

    /**
     * First clears the tracked user id and stops the notification thread. After the short delay it
     * clears stored home data and all keys, calls the library logout only for the client value
     * checked below, and goes to login. The logout result is only logged and does not hold up
     * toLogin.
     */
    public void CleanSession() {
        EvdeNorManager.getInstance(this).registerUserId(null);

        killNotificationThread();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Storage.getInstance().setResponseDataHome(null);
                // The client value is read before removeAllKeys, which would otherwise have
                // removed it.
                String clientOf = Storage.getInstance().getClientOf();

                Storage.getInstance().removeAllKeys();

                if (!clientOf.isEmpty() && clientOf.equals("PERSONAL")) {
                    LoginLib loginLib = new LoginLib();

                    loginLib.logout(ctx, new LogoutInterface() {
                        @Override
                        public void onComplete() {
                            Log.e(TAG, "Logout Personal Completo!");
                        }

                        @Override
                        public void onError() {
                            Log.e(TAG, "No se pudo completa Logout Personal!");
                        }
                    });
                }

                toLogin();
            }
        }, MENU_ACTION_MIN_DELAY);
    }

    /**
     * Returns the enabled flag, so an installed but disabled package counts as not installed; an
     * unknown package returns false.
     */
    protected boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            return packageManager.getApplicationInfo(packagename, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Resets the attempt counter and sets the stop flag before interrupting, so the thread can see
     * the flag once it wakes; a dead or missing thread is not touched.
     */
    private void killNotificationThread() {
        cantPullNotifAttempts = 0;
        hasToStopPullNotifMessageCenter = true;

        if (mNotifThread != null && mNotifThread.isAlive()) {
            mNotifThread.interrupt();
        }
    }

    /**
     * Turns the library callback into a BaseResponse: success gives code 1 with the new token as
     * message and stores it first, and failure gives code 0 with the error text. Both results
     * arrive asynchronously through callback.
     */
    public void refreshIdToken(final ICallback callback) {
        Log.e(TAG, "Llamanado a Refresh Token!!");

        LoginLib loginLib = new LoginLib();
        loginLib.refreshToken(getApplicationContext(), new RefreshTokenInterface() {
            @Override
            public void onRefreshSucess(String idToken) {
                Log.e(TAG, "Refresh Token Correcto!");
                Storage.getInstance().setExtToken(idToken);

                BaseResponse response = new BaseResponse();
                response.code = 1;
                response.message = idToken;
                callback.onSuccessRequest(response);
            }

            @Override
            public void onRefreshError(String msgError) {
                Log.e(TAG, "Error en Refresh Token! - " + msgError);

                BaseResponse response = new BaseResponse();
                response.code = 0;
                response.message = msgError;
                callback.onErrorRequest(response);
            }
        });
    }

    /**
     * Sends the stored refresh token through UserManager. On success the response is cast to the
     * refresh type, both new tokens are stored, and the caller receives code 1 with the id token
     * as message. Errors are passed on unchanged.
     */
    public void refreshIdTokenCablevision(final ICallback callback) {
        Log.e(TAG, "Llamado a Refresh Token Cablevision!!");
        String refreshToken = Storage.getInstance().getRefreshExtToken();

        UserManager.getInstance().refreshTokenFibertel(refreshToken, new ICallback() {
            @Override
            public void onSuccessRequest(BaseResponse response) {
                ResponseDataRefreshTokenFibertel fibertelResponse = (ResponseDataRefreshTokenFibertel) response;

                Log.e(TAG, "Refresh Token Correcto!");
                Storage.getInstance().setExtToken(fibertelResponse.idToken);
                Storage.getInstance().setRefreshExtToken(fibertelResponse.refreshToken);

                BaseResponse dummyResponse = new BaseResponse();
                dummyResponse.code = 1;
                dummyResponse.message = fibertelResponse.idToken;
                callback.onSuccessRequest(dummyResponse);
            }

            @Override
            public void onErrorRequest(BaseResponse response) {
                Log.e(TAG, "Error en Refresh Token! - " + response.message);
                callback.onErrorRequest(response);
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }
}
