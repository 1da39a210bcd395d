/*
 * Shows a tutorial screen where the user picks one of three login routes or skips login.
 * onCreateView inflates a fixed layout, makes this fragment the click listener of all four option
 * views, keeps the progress and error views, and sets fonts. onClick dispatches by view id to
 * private helpers. Each helper casts the host to TutorialActivity and calls the matching
 * navigation method. The skip route first logs an event through the inherited logEvent and then
 * opens the dummy main screen.
 */
package com.sylatix.clubpersonal.fragments.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylatix.clubpersonal.R;
import com.sylatix.clubpersonal.activity.tutorial.TutorialActivity;
import com.sylatix.clubpersonal.fragments.base.BaseFragment;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.util.FontsHelper;

public class Tutorial4Fragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "TUTOR4_FRG";

    private RelativeLayout mFibertelButton;
    private RelativeLayout mPersonalButton;
    private RelativeLayout mArnetButton;
    private RelativeLayout mOmmitButton;

    private ProgressBar mProgressView;
    private TextView mLoginError;

    public Tutorial4Fragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Every id looked up below must exist in this layout with the cast type; a missing view
        // makes the listener or cast line throw.
        View rootView = inflater.inflate(R.layout.fragment_tutor4, container, false);

        mPersonalButton = (RelativeLayout) rootView.findViewById(R.id.personal_button);
        mPersonalButton.setOnClickListener(this);

        mFibertelButton = (RelativeLayout) rootView.findViewById(R.id.fibertel_button);
        mFibertelButton.setOnClickListener(this);

        mArnetButton = (RelativeLayout) rootView.findViewById(R.id.arnet_button);
        mArnetButton.setOnClickListener(this);

        mOmmitButton = (RelativeLayout) rootView.findViewById(R.id.ommit_button);
        mOmmitButton.setOnClickListener(this);

        mProgressView = (ProgressBar) rootView.findViewById(R.id.progress_view);

        mLoginError = (TextView) rootView.findViewById(R.id.login_error);

        setupFonts(rootView);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass and logs; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, " FRG onActivityResult");
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through with no action, so only the four option views react.
        switch(v.getId()) {

            case R.id.personal_button:
                // handle clicks for mPersonalButton
                toPersonalLogin();
                break;
            case R.id.fibertel_button:
                // handle clicks for mFibertelButton
                toFibertelLogin();
                break;
            case R.id.arnet_button:
                // handle clicks for mArnetButton
                toArnetLogin();
                break;
            case R.id.ommit_button:
                // handle clicks for mOmmitButton
                onOmmitLogin();
                break;
        }
    }

    /**
     * Both text views are required here; unlike the base tutorial fragment, a missing view is not
     * checked for null.
     */
    private void setupFonts(View root) {

        TextView loginTxt = (TextView) root.findViewById(R.id.login_txt);
        loginTxt.setTypeface(FontsHelper.getInstance().robotoThinFont);

        TextView ommitTxt = (TextView) root.findViewById(R.id.ommit_txt);
        ommitTxt.setTypeface(FontsHelper.getInstance().robotoRegularFont);
    }

    private void logLoginFbkEvent() {
        ((TutorialActivity) getActivity()).logLoginFbkEvent();
    }

    private void toPersonalLogin() {
        ((TutorialActivity) getActivity()).toPersonalLogin();
    }

    private void toFibertelLogin() {
        ((TutorialActivity) getActivity()).toFibertelLogin();
    }

    private void toArnetLogin() {
        ((TutorialActivity) getActivity()).toArnetLogin();
    }

    private void onOmmitLogin() {
        // The bundle stays empty, so the event carries only its name.
        Bundle extras = new Bundle();
        // Logged before navigating, so the event is recorded even if the navigation call below
        // throws and is swallowed.
        logEvent("A_Login_Omitir", extras);
        toMainDummy();
    }

    private void toMainDummy() {
        // Any Throwable is caught and dropped, for example a ClassCastException from a host that
        // is not a TutorialActivity, or a NullPointerException when the fragment is detached. A
        // click therefore never crashes the screen here.
        try {
            ((TutorialActivity) getActivity()).toMainDummy();
        } catch(Throwable e) {
            // ignore
        }
    }

    private void toMainAccount() {
        try {
            ((TutorialActivity) getActivity()).toMainAccount();
        } catch(Throwable e) {
            // ignore
        }
    }

    private void toRegisterUser(User user) {
        try {
            ((TutorialActivity) getActivity()).toRegisterUser(user);
        } catch(Throwable e) {
            // ignore
        }
    }
}
