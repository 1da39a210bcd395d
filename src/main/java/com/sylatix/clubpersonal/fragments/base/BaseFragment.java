/*
 * Base class for the app's fragments. It supplies hooks that only log here, for subclasses to
 * override. It also offers helpers for a progress dialog, error snackbars, the soft keyboard,
 * analytics events and releasing view drawables. Most helpers catch and drop every Throwable, so a
 * failure such as a missing activity ends the call silently instead of crashing.
 */
package com.sylatix.clubpersonal.fragments.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.sylatix.clubpersonal.activity.base.BaseActivity;
import com.sylatix.clubpersonal.rest.model.BaseResponse;
import com.sylatix.clubpersonal.util.SnackBarHelper;
import com.sylatix.clubpersonal.util.Storage;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseFragment extends Fragment {

    public static final String TAG = "BASE_FRG";
    protected ProgressDialog pDialog;
    protected boolean viewCreated = false;
    protected Handler handler;



    // FOR HANDLER PERMISSIONS ***************
    public boolean checkPermissionChanges(){
        // Reports the permission flag kept in the Storage singleton.
        return Storage.getInstance().hasPermissionFlag();
    }
    public void onLeaveFragment(){
        Log.e(TAG, "onLeaveFragment------------------------");
    }
    public void onFragmentSelected(){
        Log.e(TAG, "onFragmentSelected------------------------");
    }
    public void onActivityResume() {
        Log.e(TAG, "onActivityResume------------------------");
    }

    public void onLocationSettingsChange(){
        Log.e(TAG, "onLocationSettingsChange------------------------");
    }
    //RETURN FROM GAME TO MAIN FRG
    public void onBackedGameResult() {
        Log.e(TAG, "onBackedFromGameAwardDetail------------------------");
    }

    public void onEditedUserForGame(){
        Log.e(TAG, "onEditedUserForGame------------------------");
    }
    // METHODS ***************************************************************

    @Override
    public void onDestroyView() {
        // Cleared before the superclass tears the view down, so code that checks viewCreated sees
        // the view as gone.
        viewCreated = false;
        super.onDestroyView();
    }

    /**
     * text is a string resource id, and each call builds a new dialog stored in pDialog, so
     * dismissProgressDialog closes only the most recent one.
     */
    protected void showProgressDialog(int text) {
        try {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getResources().getString(text));
            // The back button can cancel the dialog, but a touch outside it cannot.
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.show();
        }catch (Throwable e){}
    }

    protected void dismissProgressDialog(){
        try {
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }catch (Throwable e){}
    }

    protected String getErrorMessage(BaseResponse baseResponse){
        try {
            // If the activity is not a BaseActivity, the cast throws and is caught, and the method
            // returns an empty string, the same as when there is no activity.
            if ((BaseActivity)this.getActivity() != null){
                return ((BaseActivity)this.getActivity()).getErrorMessage(baseResponse);
            }
        }catch (Throwable e){}
        return "";
    }

    protected void showError(View root, String message){
        try{
            SnackBarHelper.makeError(this.getActivity(), root, message).show();
        }catch (Throwable e){}
    }

    protected void showError(View root, BaseResponse baseResponse){
        // Delegates to the activity, so with no activity, or one that is not a BaseActivity,
        // nothing is shown.
        try{
            ((BaseActivity)this.getActivity()).showError(root, baseResponse);
        }catch (Throwable e){}
    }

    protected void hideSoftKeyboard(View rootLayout) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
        }catch (Throwable e){}
    }

    public float dpToPx(Context context, float dp) {
        // Multiplies by the display density without rounding, so 8 dp at density 2.0 gives 16.0
        // px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    protected void logEvent(String name, Bundle bundle){
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
            mFirebaseAnalytics.logEvent(name, bundle);
        } catch (Throwable t) {  }
    }

    protected void unbindDrawables(View view) {
        try {
            // Clearing the callback stops the background drawable from referring back to this
            // view.
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(null);
            } else if (view instanceof ViewGroup) {
                ViewGroup group = ((ViewGroup) view);
                // Children are unbound before they are removed, since after removeAllViews this
                // loop would find none.
                for (int i = 0; i < group.getChildCount(); i++) {
                    unbindDrawables(group.getChildAt(i));
                }
                // AdapterView does not support removeAllViews and throws
                // UnsupportedOperationException, so its children are left attached.
                if (!(view instanceof AdapterView)) {
                    group.removeAllViews();
                }
            }
        } catch (Throwable e) {
        }

    }
}
