package com.cyralin.common.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support-library fragments.
 */
public class BaseFragment extends Fragment {
}
