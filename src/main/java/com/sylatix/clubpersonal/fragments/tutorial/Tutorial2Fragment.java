/*
 * Tutorial page that only picks its layout; the base class handles the view lifecycle.
 */
package com.sylatix.clubpersonal.fragments.tutorial;

import com.sylatix.clubpersonal.R;

public class Tutorial2Fragment extends BaseTutorialFragment {

    public Tutorial2Fragment() {
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tutor2;
    }
}
