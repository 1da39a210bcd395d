/*
 * Hosts the two-step registration form and routes the user onward once it is done. onCreate picks
 * the first form from the user passed in the launching intent, and each fragment is shown through
 * replaceFragment, which also records it in mCurrentFragment. The fragments call back into the
 * public navigation methods, which store the edited user and open a result modal. onActivityResult
 * reads that modal's flags and moves to form 1, to the game or to the main screen. mUser and
 * mCurrentFragment are the shared state: later steps read mUser, and result and back handling
 * check mCurrentFragment.
 */
package com.sylatix.clubpersonal.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.activity.main.MainUserActivity;
import com.sylatix.clubpersonal.fragments.login.Registration0Fragment;
import com.sylatix.clubpersonal.fragments.login.Registration1Fragment;
import com.sylatix.clubpersonal.manager.ItemManager;
import com.sylatix.clubpersonal.manager.SpinnerManager;
import com.sylatix.clubpersonal.manager.UserManager;
import com.sylatix.clubpersonal.model.FilterOption;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.rest.ICallback;
import com.sylatix.clubpersonal.rest.ResponseDataHome;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.AlertCallback;
import com.sylatix.clubpersonal.util.ConstantsUtil;
import com.sylatix.clubpersonal.util.Storage;

public class RegistrationActivity extends BaseActivity{

    private final String TAG = "REG_ACTV";
    /**
     * Working copy of the user being registered, handed to each form's newInstance and replaced by
     * every modal launcher with the version the form just edited.
     */
    private User mUser;
    /**
     * The last fragment passed to a successful replaceFragment call; result and back handling
     * branch on its type.
     */
    protected Fragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        ctx = this;
        try {
            // When the check fails, no form is shown and the app is recreated instead.
            if(checkPermissionChanges()) {
                Bundle extras = getIntent().getExtras();
                if(extras != null){
                    // If extras exist but hold no user under this key, mUser becomes null and the
                    // next line throws, which ends in the catch below.
                    mUser = (User) extras.getSerializable("USER_DATA");
                    Log.e(TAG, "USER NAME: " + mUser.firstName + " ----------------------------");
                }
                else
                    mUser = new User();

                // Personal clients that are partner clubs skip form 0 and start on form 1; every
                // other user, including a freshly built User, starts on form 0.
                if(mUser.clientOf.equals("PERSONAL") && mUser.isPartnerClub){
                    logEvent("A_Visita_Formulario_2");
                    toRegistration1Fragment();
                }
                else{
                    logEvent("A_Visita_Formulario_1");
                    toRegistration0Fragment();
                }
            }else
                recreateApplication();
        }
        catch (Throwable t){
            Log.e(TAG, "onCreate failed", t);
            // Finishing only when no fragment was shown avoids leaving a blank screen, while a
            // failure after a form is up keeps the activity open.
            if(mCurrentFragment == null)
                finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult !!!");
        // Cancelled modals or results without data are ignored, so the current form simply stays
        // on screen.
        if(resultCode == Activity.RESULT_OK && data != null) {
            try {
                Bundle extras = data.getExtras();
                if(extras != null) {

                    // Request codes pair with the modal launchers below. Each case acts only if the
                    // matching form is still current, so a result meant for the other form is
                    // ignored.
                    switch (requestCode) {
                        // missing data modal for form 0
                        case ConstantsUtil.ACTIVITY_FORM0_MISSING_DATA_REQUEST:
                            // A missing flag counts as false, so a modal that sets no flag sends
                            // the user to the main screen.
                            boolean hasMissingDataWarn = extras.getBoolean("HAS_TO_SHOW_MISSING_DATA", false);
                            if(mCurrentFragment instanceof Registration0Fragment) {
                                if (hasMissingDataWarn)
                                    ((Registration0Fragment) mCurrentFragment).showMissingFields();
                                else
                                    toMainAccount();
                            }
                            break;

                        // missing data modal for form 1
                        case ConstantsUtil.ACTIVITY_FORM1_MISSING_DATA_REQUEST:
                            boolean hasMissingDataWarn1 = extras.getBoolean("HAS_TO_SHOW_MISSING_DATA", false);
                            if(mCurrentFragment instanceof Registration1Fragment) {
                                if (hasMissingDataWarn1)
                                    ((Registration1Fragment) mCurrentFragment).showMissingFields();
                                else
                                    toMainAccount();
                            }
                            break;

                        // completed data modal for form 0
                        case ConstantsUtil.ACTIVITY_FORM0_COMPLETE_DATA_REQUEST:
                            if(mCurrentFragment instanceof Registration0Fragment) {
                                // Playing takes priority; only when the game is not chosen does
                                // the next-form flag decide between form 1 and the main screen.
                                boolean hasToPlay = extras.getBoolean("HAS_TO_PLAY", false);
                                if(hasToPlay) toPlay();
                                else{
                                    boolean hasToGoForm1 = extras.getBoolean("HAS_TO_GO_TO_NEXT_FORM", false);
                                    if(hasToGoForm1) toRegistration1Fragment();
                                    else toMainAccount();
                                }
                            }
                            break;

                        // completed data modal for form 1
                        case ConstantsUtil.ACTIVITY_FORM1_COMPLETE_DATA_REQUEST:
                            if(mCurrentFragment instanceof Registration1Fragment) {
                                boolean hasToPlay = extras.getBoolean("HAS_TO_PLAY", false);
                                if(hasToPlay) toPlay();
                                else toMainAccount();
                            }
                            break;
                    }
                }
            }
            catch (Throwable t){
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation: the continue option runs finishFomsTasks, while the form
        // option closes the alert and keeps the user on the current form.
        showWarnAlert(R.string.user_data_warn_title
                , R.string.user_data_warn_mssg
                ,R.string.option_continue, new AlertCallback() {
                    @Override
                    public void onCallBack() {
                        finishFomsTasks();
                    }
                }
                ,R.string.option_form,new AlertCallback() {
                    @Override
                    public void onCallBack() {
                        //do nothing
                    }
                },true);
    }

    /**
     * On form 0 the pending requests that form uses are cancelled and the activity closes; on form
     * 1 its requests are cancelled and the user steps back to form 0; with no current fragment
     * nothing happens.
     */
    private void finishFomsTasks(){
        if(mCurrentFragment instanceof Registration0Fragment){
            SpinnerManager.getInstance().cancelRequest("REQ_PROVINCES");
            SpinnerManager.getInstance().cancelRequest("REQ_LOCALITIES");
            UserManager.getInstance().cancelRequest("REQ_UPDATE_MORE_USER");
            finish();
        }
        else if(mCurrentFragment instanceof Registration1Fragment){
            UserManager.getInstance().cancelRequest("REQ_UPDATE_MORE_USER");
            SpinnerManager.getInstance().cancelRequest("REQ_INTERNER_SERVICE");
            SpinnerManager.getInstance().cancelRequest("REQ_TV_SERVICE");
            SpinnerManager.getInstance().cancelRequest("REQ_CREDIT_CARD_SERVICE");
            toRegistration0Fragment();
        }
    }

    /**
     * Swaps the given fragment into the frame container under the tag; mCurrentFragment is updated
     * right after commit, although the commit itself runs asynchronously on the main thread later.
     */
    protected void replaceFragment(Fragment fragment, String tag){
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame, fragment, tag);
            fragmentTransaction.commit();
            // Reached only when commit did not throw, so a failed transaction leaves the previous
            // fragment recorded.
            mCurrentFragment = fragment;
        }
        catch(Throwable t){
        }
    }

    /**
     * Replaces the fragment only when the current one is not already an instance of targetClass,
     * avoiding a reload of the same form; the class needs a public no-argument constructor for
     * newInstance to work.
     */
    protected void replaceFragment(Class<?> targetClass){
        try{
            if ((mCurrentFragment == null) || (! targetClass.isInstance(mCurrentFragment))){
                Fragment fragment = (Fragment) targetClass.newInstance();
                replaceFragment(fragment, fragment.getClass().getSimpleName());
            }
        }catch (Exception e){}
    }

    /********************************************
     * Navigation Methods
     ********************************************/
    public void toRegistration0Fragment(){
        try {
            Registration0Fragment registration0Fragment = Registration0Fragment.newInstance(mUser);
            replaceFragment(registration0Fragment, "REG0");
        }
        catch (Throwable t){
        }
    }

    /**
     * Stores the user edited on form 0 first, so form 1 is built from the latest data.
     */
    public void toRegistration1Fragment(User user){
        try {
            mUser = user;
            toRegistration1Fragment();
        }
        catch (Throwable t){
        }
    }

    public void toRegistration1Fragment(){
        try {
            Registration1Fragment registration1Fragment = Registration1Fragment.newInstance(mUser);
            replaceFragment(registration1Fragment, "REG1");
        }
        catch (Throwable t){
        }
    }

    /**
     * Loads the first page of six home discount items before opening the main screen, cancelling
     * any pending request under the same tag first.
     */
    public void toMainAccount(){
        FilterOption filter = new FilterOption();
        filter.page = 1;
        filter.count = 6;
        ItemManager.getInstance().cancelRequest("REQ_DISC_IMPORTANTS");
        ItemManager.getInstance().getHomeDiscountItems(filter,new ICallback() {
            @Override
            public void onSuccessRequest(BaseResponse response) {
                Log.e(TAG,"Loading HOME OK !!! ");
                ResponseDataHome dataHome = (ResponseDataHome) response;
                // Only a successful load is cached for the main screen; on error navigation still
                // happens, just without the cached data.
                Storage.getInstance().setResponseDataHome(dataHome);
                toNavigateMainAccount();
            }

            @Override
            public void onErrorRequest(BaseResponse response) {
                Log.e(TAG,"Loading HOME ERROR !!! ");
                toNavigateMainAccount();
            }
        });
    }

    private void toNavigateMainAccount() {
        try {
            Intent intent = new Intent(RegistrationActivity.this, MainUserActivity.class);
            // NEW_TASK with CLEAR_TASK empties the task, so MainUserActivity becomes its root and
            // Back cannot return to registration.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        catch (Throwable t){
        }
    }

    private void toPlay(){
        try {
            Intent intent = new Intent(RegistrationActivity.this, MainUserActivity.class);
            // Tells MainUserActivity that it was opened from registration to start the game; the
            // flags below clear the task the same way as toNavigateMainAccount.
            intent.putExtra("GAME_FROM_REGISTRATION", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        catch (Throwable t){
        }
    }

    public void toModalMissingForm0Data(User user){
        // Saving the user before launching means the result handler, and any later form, work from
        // this edited version.
        mUser = user;
        Intent intent = new Intent(RegistrationActivity.this, ModalMissingFormDataActivity.class);
        // Both button labels use the same string.
        intent.putExtra("BUTTON_TXT_COMPLETED_FORM", getResources().getString(R.string.reg_ommit));
        intent.putExtra("BUTTON_TXT_UNCOMPLETED_FORM", getResources().getString(R.string.reg_ommit));
        startActivityForResult(intent, ConstantsUtil.ACTIVITY_FORM0_MISSING_DATA_REQUEST);
    }

    public void toModalAllCompleteForm0Data(User user){
        mUser = user;
        Intent intent = new Intent(RegistrationActivity.this, ModalCompleteFormDataActivity.class);
        // Form 0 completion passes true here, while form 1 completion passes false.
        intent.putExtra("SHOW_MORE_COINS", true);
        intent.putExtra("BUTTON_TXT_COMPLETED_FORM", getResources().getString(R.string.reg_ommit));
        intent.putExtra("BUTTON_TXT_UNCOMPLETED_FORM", getResources().getString(R.string.reg_ommit));
        startActivityForResult(intent, ConstantsUtil.ACTIVITY_FORM0_COMPLETE_DATA_REQUEST);
    }

    public void toModalMissingForm1Data(User user){
        mUser = user;
        Intent intent = new Intent(RegistrationActivity.this, ModalMissingFormDataActivity.class);
        intent.putExtra("BUTTON_TXT_COMPLETED_FORM", getResources().getString(R.string.reg_ommit));
        intent.putExtra("BUTTON_TXT_UNCOMPLETED_FORM", getResources().getString(R.string.reg_ommit));
        startActivityForResult(intent, ConstantsUtil.ACTIVITY_FORM1_MISSING_DATA_REQUEST);
    }

    public void toModalAllCompleteForm1Data(User user){
        mUser = user;
        Intent intent = new Intent(RegistrationActivity.this, ModalCompleteFormDataActivity.class);
        intent.putExtra("SHOW_MORE_COINS", false);
        intent.putExtra("BUTTON_TXT_COMPLETED_FORM", getResources().getString(R.string.reg_ommit));
        intent.putExtra("BUTTON_TXT_UNCOMPLETED_FORM", getResources().getString(R.string.reg_ommit));
        startActivityForResult(intent, ConstantsUtil.ACTIVITY_FORM1_COMPLETE_DATA_REQUEST);
    }

}
