/*
 * Collects which of eight leisure categories the user likes and passes them as JSON to a final
 * preferences screen. onCreate fills a two-column grid with the eight preferences, and each tap
 * flips one answer. The save button serializes the list through UserManager and, after a 50 ms
 * post, starts the final-step screen; the later button returns the current step as a result and
 * finishes. A second, card-based path lets the user swipe a card right for yes or left for no,
 * popping preferences off a stack and showing the next one on a back card, then serializing once
 * the stack runs dry. stepQuestion is shared state: it is 1 after onCreate, rises by one on a
 * successful next-step result, and goes into both the JSON and the returned intent.
 */
package com.sylatix.clubpersonal.activity.user;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.adapter.OnItemClickListener;
import com.sylatix.clubpersonal.adapter.list.PreferenceItemAdapter;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.model.UserPreference;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.FontsHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * User Preferences Activity - To get Preferences' data from user
 */
public class UserPreferenceDataActivity extends BaseActivity implements OnItemClickListener {

    private static final String TAG = "USR_PREF_ACT";

    private ImageView backImg, cardImg, mYesButton, mNoButton;
    private CardView mPrefCard, mBackCard;
    private TextView mPrefTitle, mPrefDesc, mCardText1, mCardText2, mSaveButtonTxt, mLaterButtonTxt;
    private RecyclerView mRecyclerView;
    private RelativeLayout mSaveButton, mLaterButton;
    private PreferenceItemAdapter mPreferenceAdapter;
    /**
     * Preference shown on the front card in the swipe path; the touch listener sets its answer
     * from the swipe direction before the card flies off.
     */
    private UserPreference actualUserPreference;

    private int mBackResourceId;

    private ConstraintLayout root;
    /**
     * Layouts the root animates between: animationHome applies the default set for the resting
     * card, and animationBack applies the back set when a card is swiped away.
     */
    private ConstraintSet constraintSetDefault = new ConstraintSet();
    private ConstraintSet constraintSetBack = new ConstraintSet();

    /**
     * Resting positions that the card and back images are reset to before each card is shown; the
     * X values default to 0 just like the Y values.
     */
    float cardX, backX;
    float cardY = 0, backY = 0;

    private List<UserPreference> group1List = new ArrayList<UserPreference>();
    private List<UserPreference> group2List = new ArrayList<UserPreference>();
    private List<UserPreference> group3List = new ArrayList<UserPreference>();
    private List<UserPreference> group4List = new ArrayList<UserPreference>();

    /**
     * Assigned by reference to one of the group lists in loadActualQuestionGroup, so it is an
     * alias rather than a copy.
     */
    private List<UserPreference> actualGroupList = new ArrayList<>();

    private Stack<UserPreference> group1PrefStack = new Stack<UserPreference>();
    private Stack<UserPreference> group2PrefStack = new Stack<UserPreference>();
    private Stack<UserPreference> group3PrefStack = new Stack<UserPreference>();

    /**
     * Also an alias of a group stack, so popping here consumes that group's own stack too.
     */
    private Stack<UserPreference> actualGroupPrefStack = new Stack<UserPreference>();

    /**
     * Stays -1 until onCreate sets it to 1; onActivityResult raises it, and both the JSON
     * serializer and toBack receive it.
     */
    private int stepQuestion = -1;

    /**
     * Touch state: boxX0/boxY0 hold the card position at ACTION_DOWN, x0/y0 hold the finger
     * position then, and x1/y1 hold the latest raw finger position.
     */
    private int boxX0 = 0, boxY0 = 0, x0 = 0, y0 = 0, x1 = 0, y1 = 0;

    /**
     * JSON text built by sendActualGroupData and sent to the next or final step screen as the
     * USER_PREFERENCES extra.
     */
    private String sPreferences = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_preference_data);
        ctx = this;

        try {

            // Setup runs only when the inherited permission check passes; otherwise the app is
            // restarted and none of these views are bound.
            if (checkPermissionChanges()) {

                mPrefTitle = findViewById(R.id.pref_title);
                mPrefDesc = findViewById(R.id.pref_desc);

                //number of columns
                GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);

                mRecyclerView = findViewById(R.id.pref_recycler_view);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mPreferenceAdapter = new PreferenceItemAdapter();
                mPreferenceAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(mPreferenceAdapter);

                mSaveButton = findViewById(R.id.button_save);
                mSaveButton.setOnClickListener(this);
                mSaveButtonTxt = findViewById(R.id.button_save_txt);

                mLaterButton = findViewById(R.id.button_later);
                mLaterButton.setOnClickListener(this);
                mLaterButtonTxt = findViewById(R.id.button_later_txt);

                setupHeader((Toolbar) findViewById(R.id.toolbar), R.string.preferences_header);
                setupMenu();

                loadGroupQuestions();

                stepQuestion = 1;

                // The adapter receives the same list object that onItemClick indexes, so grid
                // position n is group4List entry n.
                mPreferenceAdapter.onRefresh(group4List);

                setupFonts();

            } else {
                recreateApplication();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivityResult !!!");

        try {

            // From the next-step screen, only a successful result with data moves on one step;
            // anything else closes this screen.
            if (requestCode == ConstantsUtil.ACTIVITY_USER_PREFERENCES_NEXT_STEP_REQUEST) {
                if (resultCode == RESULT_OK && data != null) {
                    stepQuestion = stepQuestion + 1;
                    Log.e(TAG, "StepQuestion!!!!!!: " + stepQuestion);
                } else {
                    toBack();
                }
            } else if (requestCode == ConstantsUtil.ACTIVITY_USER_PREFERENCES_FINAL_STEP_REQUEST) {
                // The final-step screen's return always closes this screen, whatever the result.
                toBack();
            }

        } catch (Throwable e) {

        }
    }

    @Override
    public void onClick(View view) {
        // Base handling runs first; then the two buttons registered in onCreate are dispatched by
        // view id.
        super.onClick(view);

        switch (view.getId()) {
            case R.id.button_save:
                sendActualGroupData();
                break;
            case R.id.button_later:
                toBack();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        UserPreference preference = null;

        try {
            // A position outside 0 to 7 throws here and is caught below, leaving every answer
            // unchanged.
            preference = group4List.get(position);
            if (preference != null) {
                preference.answer = !preference.answer;
            }
            mPreferenceAdapter.onRefresh(position);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showButtons() {
        mYesButton.setVisibility(View.VISIBLE);
        mNoButton.setVisibility(View.VISIBLE);
    }

    private void hideButtons() {
        mYesButton.setVisibility(View.GONE);
        mNoButton.setVisibility(View.GONE);
    }

    /**
     * Builds the drag handler for the front card: the card follows the finger, and on release it
     * is either thrown off-screen along the line of the drag or returned to where it started.
     */
    private View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Raw coordinates are screen-based, so they do not shift as the card moves under
                // the finger.
                x1 = (int) event.getRawX();
                y1 = (int) event.getRawY();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        x0 = x1;
                        y0 = y1;
                        // Recording the card's start along with the finger's start lets
                        // ACTION_MOVE place the card at its start plus the finger's offset.
                        boxX0 = (int) mPrefCard.getX();
                        boxY0 = (int) mPrefCard.getY();
                        break;
                    case MotionEvent.ACTION_UP: {

                        float finalX, finalY, finalIncline, finalYWithIncline;
                        int cardWith;

                        float displayHeight = root.getHeight();
                        float displayWith = root.getWidth();
                        float actualX = mPrefCard.getX();
                        float actualY = mPrefCard.getY();

                        actualX = actualX == boxX0 ? boxX0 + 2 : actualX; //Avoid denominator be 0.
                        cardWith = mPrefCard.getWidth();

                        // Slope and intercept of the line from the start point to the release
                        // point. Example: start (100, 200), release (250, 260) gives slope 60/150
                        // = 0.4 and intercept 200 - 0.4*100 = 160.
                        finalIncline = (actualY - boxY0) / (float) (actualX - boxX0);
                        finalY = boxY0 - (finalIncline * boxX0);

                        // The card must travel at least a quarter of its width (integer division).
                        // Example: width 400 and start 100 need actualX >= 200 for yes; with a
                        // root width of 1080, finalX = 1280 and the target Y = 0.4*1280 + 160 =
                        // 672.
                        if (actualX >= (boxX0 + cardWith / 4)) {
                            finalX = displayWith + cardWith / 2;
                            finalYWithIncline = (finalIncline * finalX) + finalY;
                            mYesButton.setColorFilter(ContextCompat.getColor(ctx, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
                            actualUserPreference.answer = true;
                            animationBack();
                            animationPrefCard(true, actualX, actualY, finalX, finalYWithIncline);
                        } else if (actualX < (boxX0 - cardWith / 4)) {
                            // Throws the card fully past the left edge, one and a half card widths
                            // left of zero.
                            finalX = -cardWith - cardWith / 2;
                            finalYWithIncline = (finalIncline * finalX) + finalY;

                            mNoButton.setColorFilter(ContextCompat.getColor(ctx, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
                            actualUserPreference.answer = false;
                            animationBack();
                            animationPrefCard(true, actualX, actualY, finalX, finalYWithIncline);
                        } else {
                            // Evaluating the line at boxX0 gives back exactly boxY0, so a short
                            // drag returns the card to its start point.
                            finalX = boxX0;
                            finalYWithIncline = (finalIncline * finalX) + finalY;
                            animationPrefCard(false, actualX, actualY, finalX, finalYWithIncline);
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        mPrefCard.setX(boxX0 + (x1 - x0));
                        mPrefCard.setY(boxY0 + (y1 - y0));
                    }
                    break;
                }

                root.invalidate();

                // Returning true consumes every event, which keeps ACTION_MOVE and ACTION_UP
                // coming to this listener after ACTION_DOWN.
                return true;
            }
        };
    }

    /**
     * Converts a distance into milliseconds at 1.1 units per ms, for example 220 gives 200 ms.
     */
    private long getDuration(float yDistance) {
        long duration;
        duration = (long) (StrictMath.abs(yDistance) / 1.1f);
        return duration;
    }

    /**
     * Moves the front card from the release point to the target on both axes at once;
     * nextAnimation is true only when the card was thrown off, and only then does the end step
     * advance.
     */
    private void animationPrefCard(final boolean nextAnimation, float originX, float originY, float finalAnimationX, float finalAnimationY) {
        ValueAnimator xAnimation = getAnimationX(originX, finalAnimationX);
        ValueAnimator yAnimation = getAnimationY(originY, finalAnimationY);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(xAnimation, yAnimation);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (nextAnimation) {
                    // If cards remain, the next one is shown; once the stack is empty, the answers
                    // are serialized and the flow moves on.
                    if (!actualGroupPrefStack.isEmpty()) {
                        toHome();
                    } else {

                        Log.e(TAG, "FINNN SET!!!!!");

                        hideButtons();
                        sendActualGroupData();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private ValueAnimator getAnimationX(float originX, float finalX) {
        // Animates from the release X to the target X with acceleration, so the card speeds up as
        // it leaves.
        ValueAnimator animationX = ValueAnimator.ofFloat(originX, finalX);
        animationX.setInterpolator(new AccelerateInterpolator());
        animationX.setDuration(250);
        animationX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                mPrefCard.setX(animatedValue);
            }
        });

        return animationX;
    }

    private ValueAnimator getAnimationY(float originY, float finalY) {
        ValueAnimator animationY = ValueAnimator.ofFloat(originY, finalY);
        animationY.setInterpolator(new AccelerateInterpolator());
        animationY.setDuration(getDuration(finalY - originY));
        // This later call replaces the distance-based duration, so both axes run for 250 ms and
        // finish together inside the animator set.
        animationY.setDuration(250);
        animationY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                mPrefCard.setY(animatedValue);
            }
        });
        return animationY;
    }

    private void setupFonts() {
        mPrefTitle.setTypeface(FontsHelper.getInstance().robotoBoldFont);
        mPrefDesc.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mSaveButtonTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
        mLaterButtonTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }

    /**
     * Builds the eight grid preferences with codes 41 to 48, each with its own image and label;
     * the insertion order fixes their grid positions and the order in which they are serialized.
     */
    private void loadGroupQuestions() {

        UserPreference usPref4 = new UserPreference();
        usPref4.code = 41;
        usPref4.resourceImg = R.drawable.pub;
        usPref4.resourceText1 = R.string.user_pref_pub;

        UserPreference usPref5 = new UserPreference();
        usPref5.code = 42;
        usPref5.resourceImg = R.drawable.cinema;
        usPref5.resourceText1 = R.string.user_pref_cinema2;

        UserPreference usPref6 = new UserPreference();
        usPref6.code = 43;
        usPref6.resourceImg = R.drawable.gourmet;
        usPref6.resourceText1 = R.string.user_pref_gourmet;

        UserPreference usPref7 = new UserPreference();
        usPref7.code = 44;
        usPref7.resourceImg = R.drawable.supermarket;
        usPref7.resourceText1 = R.string.user_pref_supermarket;

        UserPreference usPref8 = new UserPreference();
        usPref8.code = 45;
        usPref8.resourceImg = R.drawable.theater;
        usPref8.resourceText1 = R.string.user_pref_theater;

        UserPreference usPref9 = new UserPreference();
        usPref9.code = 46;
        usPref9.resourceImg = R.drawable.gym;
        usPref9.resourceText1 = R.string.user_pref_gym;

        UserPreference usPref10 = new UserPreference();
        usPref10.code = 47;
        usPref10.resourceImg = R.drawable.cycling;
        usPref10.resourceText1 = R.string.user_pref_cycling;

        UserPreference usPref11 = new UserPreference();
        usPref11.code = 48;
        usPref11.resourceImg = R.drawable.party;
        usPref11.resourceText1 = R.string.user_pref_party;

        group4List.add(usPref4);
        group4List.add(usPref5);
        group4List.add(usPref6);
        group4List.add(usPref7);
        group4List.add(usPref8);
        group4List.add(usPref9);
        group4List.add(usPref10);
        group4List.add(usPref11);
    }

    /**
     * Steps 1 to 3 point the current list and stack at that group's data and refill the stack; any
     * other step keeps the previous references.
     */
    private void loadActualQuestionGroup() {

        switch (stepQuestion) {
            case 1:
                actualGroupList = group1List;
                actualGroupPrefStack = group1PrefStack;
                loadGroupPrefStack();
                break;
            case 2:
                actualGroupList = group2List;
                actualGroupPrefStack = group2PrefStack;
                loadGroupPrefStack();
                break;
            case 3:
                actualGroupList = group3List;
                actualGroupPrefStack = group3PrefStack;
                loadGroupPrefStack();
                break;
        }

        // The stack must hold at least two entries at this point, because it is popped twice below
        // and Stack.pop throws EmptyStackException when empty.
        actualUserPreference = actualGroupPrefStack.pop();

        // A second text resource means a two-line card; otherwise the first line is hidden and the
        // single label goes in the second text view.
        if (actualUserPreference.resourceText2 != -1) {
            mCardText1.setVisibility(View.VISIBLE);
            mCardText1.setText(getResources().getString(actualUserPreference.resourceText1));
            mCardText2.setText(getResources().getString(actualUserPreference.resourceText2));
        } else {
            mCardText1.setVisibility(View.GONE);
            mCardText2.setText(getResources().getString(actualUserPreference.resourceText1));
        }

        cardImg.setImageResource(actualUserPreference.resourceImg);

        // Popping and pushing back acts as a peek: the next preference's image shows on the back
        // card while it stays queued.
        UserPreference actualBack = actualGroupPrefStack.pop();

        backImg.setImageResource(actualBack.resourceImg);
        actualGroupPrefStack.push(actualBack);
    }

    /**
     * Shows the back card raised at elevation 8, resets both images to their resting positions,
     * then loads the group onto the stack.
     */
    private void loadGroupPrefStack() {

        mBackCard.setVisibility(View.VISIBLE);
        mBackCard.setElevation(8);
        backImg.setVisibility(View.VISIBLE);
        cardImg.setX(cardX);
        cardImg.setY(cardY);
        backImg.setX(backX);
        backImg.setY(backY);

        // Pushing in reverse puts the first list entry on top. Example: [A, B, C] pushes C, B, A,
        // so the first pop gives A. Entries are added on top of whatever the stack already holds.
        for (int index = actualGroupList.size() - 1; index >= 0; index--) {
            actualGroupPrefStack.push(actualGroupList.get(index));
        }

        animationHome(250);
    }

    /**
     * Animates the root to the back constraint set over 250 ms, running alongside the card's
     * fly-off animation.
     */
    private void animationBack() {
        Transition transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateInterpolator(1.0f));
        transition.setDuration(250);
        TransitionManager.beginDelayedTransition(root, transition);
        constraintSetBack.applyTo(root);
    }

    /**
     * Both the save button and the end of the swipe stack lead here; it always serializes
     * group4List together with the current step.
     */
    private void sendActualGroupData() {

        for (UserPreference pref : group4List) {
            Log.e(TAG, "code:" + pref.code + " answer: " + pref.answer);
        }

        try {
            // If serializing throws, the exception is swallowed and no next screen is started.
            JSONObject preferences = UserManager.getInstance().toJsonPreferences(stepQuestion, group4List);
            sPreferences = preferences.toString();

            delayNextStep();

        } catch (Exception e) {
        }
    }

    /**
     * Runs checkNextStep 50 ms later on the inherited handler instead of calling it directly.
     */
    private void delayNextStep() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkNextStep();
            }
        }, 50);
    }

    private void checkNextStep() {
        toFinalStepScreen();
    }

    /**
     * Returns the current step under USER_STEP_QUESTION with RESULT_OK, even when the user chose
     * later, then closes the screen.
     */
    private void toBack() {
        Intent result = new Intent();
        result.putExtra("USER_STEP_QUESTION", stepQuestion);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Advances to the next queued preference; on an empty stack it does nothing, and its only
     * caller checks for that first.
     */
    private void toHome() {
        if (!actualGroupPrefStack.isEmpty()) {
            actualUserPreference = actualGroupPrefStack.pop();

            if (actualUserPreference.resourceText2 != -1) {
                mCardText1.setVisibility(View.VISIBLE);
                mCardText1.setText(getResources().getString(actualUserPreference.resourceText1));
                mCardText2.setText(getResources().getString(actualUserPreference.resourceText2));
            } else {
                mCardText1.setVisibility(View.GONE);
                mCardText2.setText(getResources().getString(actualUserPreference.resourceText1));
            }

            cardImg.setImageResource(actualUserPreference.resourceImg);

            // With no further entry, the back card is hidden and flattened so only the front card
            // remains.
            if (!actualGroupPrefStack.isEmpty()) {
                UserPreference actualBack = actualGroupPrefStack.pop();
                backImg.setImageResource(actualBack.resourceImg);
                actualGroupPrefStack.push(actualBack);
            } else {
                mBackCard.setVisibility(View.GONE);
                mBackCard.setElevation(0);
                backImg.setVisibility(View.GONE);
            }

            cardImg.setX(cardX);
            cardImg.setY(cardY);
            backImg.setX(backX);
            backImg.setY(backY);
            // A 1 ms transition snaps the layout back to its resting state almost instantly, so
            // the new card appears in place rather than sliding in.
            animationHome(1);
        }

    }

    /**
     * Resets both yes/no icons to the unselected grey before each card, undoing the primary tint
     * that the touch listener applies on a swipe.
     */
    private void animationHome(int duration) {
        mYesButton.setColorFilter(ContextCompat.getColor(ctx, R.color.colorGreyItemUnselect), android.graphics.PorterDuff.Mode.SRC_IN);
        mNoButton.setColorFilter(ContextCompat.getColor(ctx, R.color.colorGreyItemUnselect), android.graphics.PorterDuff.Mode.SRC_IN);

        cardImg.setX(cardX);
        cardImg.setY(cardY);
        Transition transition = new ChangeBounds();
        transition.setInterpolator(new AccelerateInterpolator(1.0f));
        transition.setDuration(duration);
        TransitionManager.beginDelayedTransition(root, transition);
        constraintSetDefault.applyTo(root);
    }

    /**
     * Its result is handled by the next-step branch of onActivityResult, which either advances
     * stepQuestion or closes this screen.
     */
    private void toNextStepScreen() {
        Intent intent = new Intent(UserPreferenceDataActivity.this, UserNextStepPreferenceActivity.class);
        intent.putExtra("USER_PREFERENCES", sPreferences);
        startActivityForResult(intent, ConstantsUtil.ACTIVITY_USER_PREFERENCES_NEXT_STEP_REQUEST);
    }

    /**
     * Its result, whatever it is, makes onActivityResult close this screen.
     */
    private void toFinalStepScreen() {
        Intent intent = new Intent(UserPreferenceDataActivity.this, UserFinalStepPreferenceActivity.class);
        intent.putExtra("USER_PREFERENCES", sPreferences);
        startActivityForResult(intent, ConstantsUtil.ACTIVITY_USER_PREFERENCES_FINAL_STEP_REQUEST);
    }
}
