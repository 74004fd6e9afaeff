/*
 * Base fragment whose one helper returns the host activity cast to BaseActivity; the cast throws
 * if the fragment is hosted by any other activity type.
 */
package com.zenretia.emojitap.ui.base;

import android.support.v4.app.Fragment;

import com.zenretia.emojitap.ui.activities.abs.BaseActivity;

public class BaseFragment extends Fragment {

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

}
