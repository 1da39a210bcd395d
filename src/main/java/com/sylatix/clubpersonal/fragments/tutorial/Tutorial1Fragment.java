/*
 * Tutorial page that only picks its layout; inflation, fonts and cleanup are inherited.
 */
package com.sylatix.clubpersonal.fragments.tutorial;

import com.sylatix.clubpersonal.R;

public class Tutorial1Fragment extends BaseTutorialFragment {

    public Tutorial1Fragment() {
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tutor1;
    }
}
