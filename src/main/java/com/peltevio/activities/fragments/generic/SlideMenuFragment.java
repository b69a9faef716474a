/*
 * Empty abstract base over the support-library Fragment that adds no behavior, only a shared type.
 */
package com.peltevio.activities.fragments.generic;

import android.support.v4.app.Fragment;

public abstract class SlideMenuFragment extends Fragment {

}
