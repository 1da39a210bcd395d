/*
 * Tutorial page that only picks its layout; everything else comes from BaseTutorialFragment.
 */
package com.sylatix.clubpersonal.fragments.tutorial;

import com.sylatix.clubpersonal.R;

public class Tutorial0Fragment extends BaseTutorialFragment {
    public Tutorial0Fragment() {
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tutor0;
    }
}
