/*
 * Stateless fragment that only inflates the store's no-internet layout; the empty public
 * constructor lets the framework recreate it.
 */
package com.zenretia.emojitap.ui.fragments.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.ui.base.BaseFragment;

public class NoInternetFragment extends BaseFragment {

    public NoInternetFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_store_no_internet, container, false);
    }

}
