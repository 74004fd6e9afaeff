/*
 * Shows the in-app packs as swipeable pages, one StorePackFragment per pack, starting at the index
 * given to newInstance. Selecting a page tracks that pack and puts its name in the title. The
 * activity's search is hidden while this screen is resumed and shown again when it pauses. A
 * billing error or a finished purchase replaces the adapter, which builds the pages again, and
 * returns to the page that was showing.
 */
package com.zenretia.emojitap.ui.fragments.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.ui.base.BaseFragment;
import com.zenretia.emojitap.util.AppLogger;
import com.zenretia.emojitap.ui.activities.StoreActivity;

public class StorePacksPagerFragment extends BaseStoreFragment implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private PackPagerAdapter pagerAdapter;
    /**
     * Index read from the arguments in onCreate and applied once the pager has its adapter.
     */
    private int initialPage;
    private EditText searchField;

    public static BaseFragment newInstance(int index) {
        StorePacksPagerFragment fragment = new StorePacksPagerFragment();
        setIndexArgument(index, fragment);
        return fragment;
    }

    @Override
    public void showBillingError(int errorCode) {
        super.showBillingError(errorCode);
        if (pager != null) {
            int currentPos = pager.getCurrentItem();
            // A new adapter builds each page again with current state. The position is saved first
            // and put back after the adapter is set.
            pagerAdapter = new PackPagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(currentPos);
        }
    }

    @Override
    public void onPurchaseComplete() {
        super.onPurchaseComplete();
        if (pager != null) {
            int currentPos = pager.getCurrentItem();
            pagerAdapter = new PackPagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(currentPos);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialPage = getArguments().getInt("extra_index");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_packs_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup view pager
        pager = (ViewPager) view.findViewById(R.id.pager);
        pagerAdapter = new PackPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);

        // Set page change
        pager.addOnPageChangeListener(this);

        // Set initial page
        pager.setCurrentItem(initialPage, true);

        // Handle case where the first page doesn't visibly change on screen
        if (initialPage == 0) {
            // Selecting page 0 on a new pager changes nothing, so no selection callback fires.
            // Posting runs onPageSelected after layout, giving page 0 its tracking and title.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    onPageSelected(pager.getCurrentItem());
                }
            });
        }

        searchField = ((StoreActivity) getActivity()).getSearchField();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((StoreActivity) getActivity()).collapseSearch();
        ((StoreActivity) getActivity()).setSearchVisible(false);

        if (pager != null) {
            int currentPos = pager.getCurrentItem();
            if (currentPos >= 0) {
                // Set on every resume, since the list screen puts its own title back when it
                // resumes.
                getActivity().setTitle( getAllProducts().get(currentPos).getString("packName"));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shows the search that openPack and onResume hid, only if the activity gave a search
        // field in onViewCreated.
        if (searchField != null) {
            ((StoreActivity) getActivity()).setSearchVisible(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        AppLogger.logMessage(StorePacksPagerFragment.class,  "onPageSelected: " + position);
        // Each selection is tracked, including the one posted for page 0.
        trackPackOpened(position);
        getActivity().setTitle(getAllProducts().get(position).getString("packName"));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class PackPagerAdapter extends FragmentStatePagerAdapter {

        public PackPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One page per in-app product, so a page index is an index into that list, the index
            // the list screen passes in.
            return getInAppProducts().size();
        }

        @Override
        public Fragment getItem(int position) {
            return StorePackFragment.newInstance(position);
        }
    }

}
