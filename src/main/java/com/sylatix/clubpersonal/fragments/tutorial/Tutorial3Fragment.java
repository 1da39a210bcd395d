/*
 * Tutorial page that only picks its layout; BaseTutorialFragment does inflation, fonts and
 * cleanup.
 */
package com.sylatix.clubpersonal.fragments.tutorial;

import com.sylatix.clubpersonal.R;

public class Tutorial3Fragment extends BaseTutorialFragment {

    public Tutorial3Fragment() {
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tutor3;
    }
}
