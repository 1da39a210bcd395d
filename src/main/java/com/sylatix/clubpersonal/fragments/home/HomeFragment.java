/*
 * Shows a home screen with two tabs, an important-items page and a rewards page, in a
 * non-swipeable ViewPager linked to a TabLayout, plus a game button with a highlight badge. The
 * tab index given to newInstance is read in onCreate, and onViewCreated builds the pager and moves
 * to the second page when that index is nonzero. Each page change calls onLeaveFragment on the old
 * tab and onFragmentSelected on the new one, and updates the activity's header, reward icon and up
 * button. onActivityResume forwards to the current tab and may start a background check that
 * decides, from the user type and the loaded game, whether to show the highlight, posting every
 * visibility change through the activity handler.
 */
package com.sylatix.clubpersonal.fragments.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.main.MainActivity;
import com.sylatix.clubpersonal.adapter.tabs.TabFragmentAdapter;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.fragments.home.tabs.ImportantTabFragment;
import com.sylatix.clubpersonal.fragments.home.tabs.RewardTabFragment;
import com.sylatix.clubpersonal.manager.GameManager;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseGame;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.NonSwipeableViewPager;
import com.sylatix.clubpersonal.util.Storage;
import com.google.android.material.tabs.TabLayout;

public class HomeFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

	private static final String TAG = "HOME_FRG";
	/**
	 * Written with putSerializable as a boxed Integer and read back in onCreate with getInt.
	 */
	private static final String ARG_TAB_INDEX = "tabIndex";

	private NonSwipeableViewPager viewPager;
	private TabFragmentAdapter adapter;

	// Current fragment page selected
	private int currentPage = 0;

	/**
	 * Kept so the URL and web view methods can reach the rewards tab directly; it stays null until
	 * setupViewPager runs.
	 */
	private RewardTabFragment rewardTabFragment;
	
    private RelativeLayout gameButton;
    private RelativeLayout gameHilightBox;
	private ImageView gameHilightIcon;

	/**
	 * Root of the inflated layout, used by setupViewPager to find the tabs and by onDestroyView to
	 * unbind drawables; the parameter of onViewCreated hides this field.
	 */
	private View view;
	
	/**
	 * Set when the game button is tapped; for non-client users it makes checkHiLightGame hide the
	 * highlight instead of showing it.
	 */
	private boolean hasEnterGame = false;
	/**
	 * While true, onActivityResume skips checkHiLightGame.
	 */
	private boolean hasToHideGame = false;

	public static HomeFragment newInstance(int tabIndex) {
		Log.e(TAG, "newInstance: -------------");
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_TAB_INDEX, tabIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.e(TAG, "onCreate: -------------");

		if (getArguments() != null) {
			currentPage = getArguments().getInt(ARG_TAB_INDEX);
			Log.e(TAG, "tabIndex: " + currentPage);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.e(TAG, "onCreateView: -------------");
		
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		gameButton = (RelativeLayout) v.findViewById(R.id.game_button);
		gameHilightBox = (RelativeLayout) v.findViewById(R.id.game_hilight_box);
		gameHilightIcon = (ImageView) v.findViewById(R.id.game_hilight_icon);
		view = v;
		return v;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Log.e(TAG, "onViewCreated ------------------------------------------------!!!!!");

		viewCreated = true;
		// showHilighGame posts through this handler, so it must be assigned before any highlight
		// check runs.
		handler = ((BaseActivity)getActivity()).getHandler();

		viewPager = (NonSwipeableViewPager) view
				.findViewById(R.id.view_pager);

		if (viewPager != null) {
			setupViewPager(viewPager);

			TabLayout tab = (TabLayout) view.findViewById(R.id.tabs);
			tab.setupWithViewPager(viewPager);

			// Any nonzero index opens page 1, so newInstance(1) or newInstance(5) both start on
			// the rewards tab; onPageSelected then runs with currentPage already 1, so the leave
			// and select calls both reach that tab.
			if (currentPage != 0) {
				toExploreTab();
			}
		}

		gameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Log.e(TAG, "GAME_ BUTTON !!!!");
				showHilighGame(false);
				hasEnterGame = true;
				((MainActivity)getActivity()).toGame();
			}
		});
		// The button only gets its final visibility here, after its click listener is attached.
		checkHastoShowGame();
	}
	
	public void onActivityResume() {
		if (viewCreated) {
			Log.e(TAG, "onActivityResume ------------------------------------------");
			// adapter is set only when the pager was found in onViewCreated.
			BaseFragment tabFragment = (BaseFragment) adapter.getItem(currentPage);
			tabFragment.onActivityResume();
			
			if (!hasToHideGame)
				checkHiLightGame();
		}
	}

	@Override
	public void onDestroyView() {
		Log.e(TAG, "onDestroyView !!!!!!!!!!!! ------------------------");
        // Drawables are released while the view reference is still held, then the reference is
        // dropped.
        unbindDrawables(view);
        view = null;
		super.onDestroyView();
	}

	private void setupViewPager(ViewPager viewPager) {
		adapter = new TabFragmentAdapter(getChildFragmentManager());
		rewardTabFragment = new RewardTabFragment();
		// The order of addFragment calls fixes the page indexes: the important tab is 0 and the
		// rewards tab is 1, as onPageSelected and the toXxxTab methods assume.
		adapter.addFragment(new ImportantTabFragment(), getActivity().getResources().getString(R.string.tab_home_importants), 18);
		adapter.addFragment(rewardTabFragment, "Regalos", 18);

		viewPager.addOnPageChangeListener(this);
		viewPager.setAdapter(adapter);
		// With only two pages, a limit of 2 keeps both tab fragments attached while the other is
		// shown.
		viewPager.setOffscreenPageLimit(2);

		TabLayout tab = (TabLayout) view.findViewById(R.id.tabs);
		tab.setupWithViewPager(viewPager);
		// Only this class's tab listener is added here; the setupWithViewPager call in
		// onViewCreated repeats the link made above.
		tab.addOnTabSelectedListener(this);
	}

	private void checkHastoShowGame() {
		
		hasToHideGame = true;
		
		// The game button is always hidden
		if (true)
			gameButton.setVisibility(View.GONE);
		else
			gameButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {

		// The old page must be read before currentPage changes so that onLeaveFragment reaches the
		// tab being left.
		BaseFragment tabFragment = (BaseFragment) adapter
				.getItem(currentPage);

		tabFragment.onLeaveFragment();

		TextView title = (TextView) ((MainActivity)getActivity()).findViewById(R.id.header_text);
		TabLayout tabs = (TabLayout) ((MainActivity)getActivity()).findViewById(R.id.tabs);
		ImageView rewardIcon = (ImageView) getActivity()
				.findViewById(R.id.reward_icon);
		currentPage = position;

		if (currentPage == 0) {
			title.setText(R.string.activity_main_title);

			tabs.setVisibility(View.VISIBLE);
			rewardIcon.setVisibility(View.VISIBLE);
			((MainActivity) getActivity()).getSupportActionBar()
			.setDisplayHomeAsUpEnabled(false);
			((MainActivity) getActivity()).getSupportActionBar()
					.setDisplayShowHomeEnabled(false);
		}

		// Page 1 hides the reward icon and shows the up button; it leaves the header text and tabs
		// as they are.
		if (currentPage == 1) {
			rewardIcon.setVisibility(View.GONE);
			((MainActivity) getActivity()).getSupportActionBar()
					.setDisplayHomeAsUpEnabled(true);
			((MainActivity) getActivity()).getSupportActionBar()
					.setDisplayShowHomeEnabled(true);
		}

		Log.e(TAG, "currentPage:" + currentPage);
		tabFragment = (BaseFragment) adapter.getItem(currentPage);
		tabFragment.onFragmentSelected();
	}

	public int getCurrentTab() {
		return currentPage;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * A null URL from the rewards tab becomes an empty string, so callers always get a non-null
	 * result.
	 */
	public String GetcurrentUrl(){
		
		String url = rewardTabFragment.GetcurrentUrl();
		if(url != null){
			Log.e("CURRENT URL: ", url);
			return url;
		}else
			return "";
	}

	public void LoadUrl(String url){
		rewardTabFragment.LoadUrl(url);
	}

	public void clearlWebView(){
		rewardTabFragment.clearlWebView();
	}


	@Override
	public void onTabSelected(TabLayout.Tab tab) {

		try {
			Log.e(TAG, "TAB SELECTED!!!");
		} catch (Throwable e) {
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {

		Log.e(TAG, "TAB RE SELECTED!!!");
	}

	public void toImportansTab() {
		viewPager.setCurrentItem(0);
	}

	public void toExploreTab() {
		viewPager.setCurrentItem(1);
	}

	@Override
	public void onLocationSettingsChange() {

		try {
			if (adapter != null) {
				BaseFragment tabFragment = (BaseFragment) adapter
						.getItem(currentPage);
				
				tabFragment.onLocationSettingsChange();
			}
		} catch (Throwable e) {
		}
	}

	private void showHilighGame(final boolean toShow) {
		
		handler.post(new Runnable() {
			public void run() {
				
				gameHilightBox.setVisibility(toShow ? View.VISIBLE : View.GONE);
				gameHilightIcon.setVisibility(!toShow ? View.GONE : View.VISIBLE);
			}
		});
	}

	public void checkHiLightGame() {
		
		Log.e(TAG, "checkHiLightGame Configuration------------------------");
		
		// Work runs off the UI thread; every view change goes through showHilighGame, which posts
		// to the handler.
		new Thread(new Runnable() {
			public void run() {
				// Non-client users skip the network call: the highlight shows until the game
				// button has been tapped once.
				if (!UserManager.getInstance().isUserClient()) {
					if(!hasEnterGame){
						showHilighGame(true);
					}
					else{
						showHilighGame(false);
					}
				} else {
					try {
						// Any pending game request is cancelled first so only the latest response
						// updates the highlight.
						GameManager.getInstance().cancelRequest("REQ_LOAD_GAME");
						GameManager.getInstance().loadGame(new ICallback() {

							public void onSuccessRequest(BaseResponse response) {
								try {

									ResponseGame responseGameBase = (ResponseGame) response;

									if (responseGameBase.gameConf != null && responseGameBase.gameUser != null) {

										boolean isConfAvailable = responseGameBase.gameConf.isGameAvailable;
										// A missing game gives an empty id, so a stored id "A"
										// still counts as a different game, but no dates are saved
										// for it.
										String newGameId = responseGameBase.game != null ? responseGameBase.game.id:"";
										String userGameID = Storage.getInstance().getUserGameID(responseGameBase.gameUser.id);
										boolean enterPartialGame = false;
										boolean isDifferenrGame = false;

										// Example: stored id "A" and new id "B" store "B", save
										// the new dates and show the highlight; with both "A", the
										// highlight shows only if the saved validity dates differ
										// from the response.
										if(isConfAvailable) {
											isDifferenrGame = !newGameId.equals(userGameID);
											if(isDifferenrGame){
												Storage.getInstance().setUserGameID(responseGameBase.gameUser.id, newGameId);
											}else if(newGameId.equals(userGameID)){
												enterPartialGame = differentDates(responseGameBase);
											}

											if(enterPartialGame || (isDifferenrGame && responseGameBase.game != null)){
												Storage.getInstance().setUserGameValidSince(responseGameBase.gameUser.id, responseGameBase.game.validSince);
												Storage.getInstance().setUserGameValidTo(responseGameBase.gameUser.id, responseGameBase.game.validTo);
											}
											if((isDifferenrGame) || (enterPartialGame))
												showHilighGame(true);
											else
												showHilighGame(false);
										}
										else {
											showHilighGame(false);
										}
									} else {
										showHilighGame(false);
									}

								} catch (Throwable e) {
									// Any failure while reading the response, such as a cast
									// error, hides the highlight rather than leaving the earlier
									// state.
									showHilighGame(false);
								}
							}

							public void onErrorRequest(BaseResponse response) {
								showHilighGame(false);
							}
						});
					} catch (Throwable e) {
						showHilighGame(false);
					}
				}
			}
		}).start();
	}

	/**
	 * Compares the dates saved for this game user with the game's validSince and validTo; a change
	 * in either one returns true.
	 */
	private boolean differentDates(ResponseGame responseGameBase) {
		boolean ret = false;
		String userGameValidSince = Storage.getInstance().getUserGameValidSince(responseGameBase.gameUser.id);
		String userGameValidTo = Storage.getInstance().getUserGameValidTo(responseGameBase.gameUser.id);
		ret = !userGameValidSince.equals(responseGameBase.game.validSince) || !userGameValidTo.equals(responseGameBase.game.validTo);
		return ret;
	}
}
