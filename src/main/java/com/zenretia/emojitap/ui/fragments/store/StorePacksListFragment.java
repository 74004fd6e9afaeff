/*
 * Shows one store tab's packs as a searchable list and opens a chosen pack in a pager over the
 * in-app products. The tab picks which product list backs a PackAdapter. setupTabList,
 * onStoreRefreshed and onPurchaseComplete each build a fresh adapter from a copy of that list.
 * Text typed in the activity's search field goes through a TextWatcher into the adapter's filter,
 * which rewrites the list the rows are drawn from. A click maps the row to its index in the in-app
 * list, which the pager's pages follow, and a deep-linked pack is opened the same way while its
 * stored flag is unset.
 */
package com.zenretia.emojitap.ui.fragments.store;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.ui.widgets.adapters.BaseViewHolder;
import com.zenretia.emojitap.util.AppLogger;
import com.zenretia.emojitap.util.PackLabels;
import com.zenretia.emojitap.util.Prefs;
import com.zenretia.emojitap.ui.activities.StoreActivity;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.GifTextureView;
import pl.droidsonroids.gif.InputSource;

public class StorePacksListFragment extends BaseStoreFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private PackAdapter adapter;
    private TextView emptyView;
    /**
     * Tab name from the arguments. "All", "Free", "Top" and "Own" pick the in-app, subscription,
     * updatable and featured lists; any other value, null included, falls to a default that
     * differs between methods.
     */
    private String tab;
    private View restoreButton;
    private EditText searchField;
    /**
     * Held in a field so onResume and onPause remove and re-add the same listener object.
     */
    private TextWatcher searchWatcher;

    /**
     * The arguments may carry TAB and, for a deep link, productIDGoogle; both are read again on
     * later lifecycle calls, not only here.
     */
    public static BaseStoreFragment newInstance(Bundle args) {
        BaseStoreFragment fragment = new StorePacksListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_packs_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments the tab is All. With arguments that lack TAB it is null, and
        // setupTabList then shows the updatable list.
        tab = getArguments() != null ? getArguments().getString("TAB") : "All";

        listView = (ListView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty);
        // Builds the adapter before it is attached below, since the adapter field is still null on
        // a first view.
        setupTabList(emptyView);
        listView.setEmptyView(view.findViewById(R.id.empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        restoreButton = view.findViewById(R.id.button_restore);
        restoreButton.setOnClickListener(this);

        // The field belongs to the activity and the pager screen reads it too, so this fragment's
        // watcher is tied to its own lifecycle below.
        searchField = ((StoreActivity) getActivity()).getSearchField();
        if (searchField != null) {
                searchWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the field rather than s and normalises it, so "  Cat " filters as
                    // "cat".
                    String text = searchField.getText().toString().toLowerCase(Locale.getDefault()).trim();
                    if(adapter != null) {
                        adapter.filter(text);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            };
            // onResume registers the watcher anew, taking this registration off first, and onPause
            // removes it, so it is attached once at most.
            searchField.addTextChangedListener(searchWatcher);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getString(R.string.title_shop));

        // Runs before the list is rebuilt. If it opens a pack, this fragment is replaced in the
        // container, and the rest of this method still runs.
        openDeepLinkedPack();

        if (searchField != null) {
            AppLogger.logMessage(StorePacksListFragment.class,  "tab: " + tab);
            setupTabList(emptyView);
            // setupTabList made a new adapter from fresh product lists, so it is attached
            // again here, and any text already in the search field is applied to it.
            listView.setAdapter(adapter);
            // Calling the watcher directly applies the current text to the new adapter; an empty
            // field leaves every pack of the tab shown.
            searchWatcher.onTextChanged(searchField.getText(), 0, 0, 0);
            searchField.removeTextChangedListener(searchWatcher);
            searchField.addTextChangedListener(searchWatcher);
        }
    }

    @Override
    public void onPause() {
        if (searchField != null) {
            // Detached while paused, so text typed into the shared search field on another screen
            // doesn't filter this list.
            searchField.removeTextChangedListener(searchWatcher);
        }
        super.onPause();
    }

    /**
     * Picks the backing list and empty text by tab, the Own tab having its own message. The new
     * ArrayList copy lets the adapter clear and refill its list without changing the list the
     * getter returned.
     */
    private void setupTabList(TextView emptyView) {
        if (!TextUtils.isEmpty(tab) && tab.equals("All")) {
            emptyView.setText(getString(R.string.empty_store));
            adapter = new PackAdapter(getActivity(), new ArrayList<>(getInAppProducts()));
        } else if (!TextUtils.isEmpty(tab) && tab.equals("Free")) {
            emptyView.setText(getString(R.string.empty_store));
            adapter = new PackAdapter(getActivity(), new ArrayList<>(getSubscriptionProducts()));
        } else if (!TextUtils.isEmpty(tab) && tab.equals("Own")) {
            emptyView.setText(getString(R.string.empty_store_own));
            adapter = new PackAdapter(getActivity(), new ArrayList<>(getFeaturedProducts()));
        } else {
            emptyView.setText(getString(R.string.empty_store));
            adapter = new PackAdapter(getActivity(), new ArrayList<>(getUpdatableProducts()));
        }
    }

    @Override
    public void onStoreRefreshed() {
        super.onStoreRefreshed();
        // Here a null or unrecognised tab falls to the in-app list, unlike setupTabList, where
        // it falls to the updatable list.
        if (!TextUtils.isEmpty(tab) && tab.equals("Free")) {
            adapter = new PackAdapter(getActivity(), new ArrayList<>(getSubscriptionProducts()));
        } else if (!TextUtils.isEmpty(tab) && tab.equals("Top")) {
            adapter = new PackAdapter(getActivity(), new ArrayList<>(getUpdatableProducts()));
        } else if (!TextUtils.isEmpty(tab) && tab.equals("Own")) {
            adapter = new PackAdapter(getActivity(), new ArrayList<>(getFeaturedProducts()));
        } else {
            adapter = new PackAdapter(getActivity(), new ArrayList<>(getInAppProducts()));
        }
        listView.setAdapter(adapter);

        // As in onResume, the deep link opens only while its flag is unhandled.
        openDeepLinkedPack();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Hides the keyboard the search field may have left open before the screen changes.
        View focusView = getBaseActivity().getCurrentFocus();
        if (focusView != null) {
            InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }

        // This is the same list object the rows are drawn from until setFilteredPacks swaps it.
        // While any row can be clicked it is non-empty and this branch takes the click; the tab
        // branches below run only once it has been swapped for an empty list.
        List<ParseObject> packs = adapter.getFilteredPacks();

        if(!packs.isEmpty()){
            AppLogger.logMessage(StorePacksListFragment.class, "open pack from search");
            // Maps the clicked row to its index in the in-app list, whose order the pager's pages
            // follow. For example, with in-app list [A, B, C] and filtered rows [C], row 0 opens
            // page 2. A pack absent from the in-app list gives -1, and nothing opens.
            int index = getInAppProducts().indexOf(packs.get(position));
            if (index != -1) {
                openPack(index);
                // This swaps the adapter's filtered reference for a new empty list. The
                // ArrayAdapter still holds the old list object, so it is done only once the list
                // is left; with nothing opened the search goes on over the rows shown.
                adapter.setFilteredPacks(new ArrayList<ParseObject>());
            }
            return;
        } else if (!TextUtils.isEmpty(tab) && tab.equals("Free")) {
            AppLogger.logMessage(StorePacksListFragment.class, "open pack free");
            // Here position indexes the tab's full list rather than filtered rows, and it is
            // mapped to the in-app list in the same way.
            int index = getInAppProducts().indexOf(getSubscriptionProducts().get(position));
            AppLogger.logMessage(getClass(), "index: " + index);
            if (index == -1) {
                return;
            } else {
                openPack(index);
            }
        } else if (!TextUtils.isEmpty(tab) && tab.equals("Top")) {
            AppLogger.logMessage(StorePacksListFragment.class, "open pack top");
            int index = getInAppProducts().indexOf(getUpdatableProducts().get(position));
            AppLogger.logMessage(getClass(), "index: " + index);
            if (index == -1) {
                return;
            } else {
                openPack(index);
            }
        }  else if (!TextUtils.isEmpty(tab) && tab.equals("Own")) {
            AppLogger.logMessage(StorePacksListFragment.class, "open pack own");
            // The Own tab looks its pack up in the list of all products instead of the in-app
            // list.
            int index = getAllProducts().indexOf(getFeaturedProducts().get(position));
            AppLogger.logMessage(getClass(), "index: " + index);
            if (index == -1) {
                return;
            } else {
                openPack(index);
            }
        } else {
            AppLogger.logMessage(StorePacksListFragment.class, "open pack all");
            // The All tab's rows are the in-app list itself, so the position is used unchanged as
            // the page index.
            openPack(position);
        }
    }

    /**
     * Opens the pack that the fragment's arguments deep-link to, once per flag: the flag is set
     * before openPack so a later resume or refresh doesn't reopen the pack.
     */
    private void openDeepLinkedPack() {
        if (getArguments() != null && !Prefs.isPushPack(getActivity())) {
            String productId = getArguments().getString("productIDGoogle");
            Prefs.setPushPack(getActivity(), true);
            // Re-reads the tab, which may now be null. In onResume the list rebuilt after this
            // call uses this value.
            tab = getArguments().getString("TAB");

            // A missing or unknown product id gives a null pack, and then nothing opens.
            ParseObject pack = getProductManager().findPack(productId);
            // Each branch opens the pack only if the tab's list holds it; a null or unknown tab
            // checks the in-app list.
            if (pack != null && !TextUtils.isEmpty(tab) && tab.equals("Free")) {
                openListedPack(getSubscriptionProducts(), pack);
            } else if (pack != null && !TextUtils.isEmpty(tab) && tab.equals("Top")) {
                openListedPack(getUpdatableProducts(), pack);
            } else if (pack != null && !TextUtils.isEmpty(tab) && tab.equals("Own")) {
                openListedPack(getFeaturedProducts(), pack);
            } else if (pack != null) {
                openListedPack(getInAppProducts(), pack);
            }
        }
    }

    /**
     * Opens a deep-linked pack that the tab's list holds, at its index in the in-app list, which
     * the pager's pages follow; any other pack opens nothing.
     */
    private void openListedPack(List<ParseObject> tabPacks, ParseObject pack) {
        if (tabPacks.contains(pack)) {
            openPack(getInAppProducts().indexOf(pack));
        }
    }

    /**
     * Hides the activity's search before swapping in the pager, which shows it again when it
     * pauses.
     */
    private void openPack(int position) {
        ((StoreActivity) getActivity()).collapseSearch();
        ((StoreActivity) getActivity()).setSearchVisible(false);
        getBaseActivity().replaceFragment(
                StorePacksPagerFragment.newInstance(position),
                R.id.container
        );
    }

    @Override
    public void onPurchaseComplete() {
        super.onPurchaseComplete();
        // Rebuilds the adapter so rows show the current price or status. The search text isn't
        // applied to it, so all the tab's packs show until the field changes or the fragment
        // resumes.
        if (!TextUtils.isEmpty(tab) && tab.equals("Free")) {
            adapter = new PackAdapter(getActivity(), new ArrayList<>(getSubscriptionProducts()));
        } else if (!TextUtils.isEmpty(tab) && tab.equals("Top")) {
            adapter = new PackAdapter(getActivity(), new ArrayList<>(getUpdatableProducts()));
        } else if (!TextUtils.isEmpty(tab) && tab.equals("Own")) {
            adapter = new PackAdapter(getActivity(), new ArrayList<>(getFeaturedProducts()));
        } else {
            adapter = new PackAdapter(getActivity(), new ArrayList<>(getInAppProducts()));
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v == restoreButton) {
            AppLogger.logMessage(getClass(), "Restore purchases click!");
            consumeProduct(getString(R.string.message_restoring));
            refreshStore();
        }
    }

    /**
     * Rows come from filteredPacks, which the ArrayAdapter also holds as its item list, while
     * allPacks is a separate copy of every pack so a filter always starts from the full set.
     */
    private class PackAdapter extends ArrayAdapter<ParseObject> {
        private ArrayList<ParseObject> allPacks;
        private List<ParseObject> filteredPacks = null;

        public PackAdapter(Context context, List<ParseObject> packs) {
            super(context, 0, packs);
            // The same list object given to super, so filter's changes to it change the rows
            // shown.
            filteredPacks = packs;
            allPacks = new ArrayList<ParseObject>();
            allPacks.addAll(filteredPacks);
        }

        // Keeps only the packs whose tags or name contain the text
        private void filter(String charText) {
            // Lowercasing again keeps the match case-insensitive even for a caller that passes raw
            // text.
            charText = charText.toLowerCase(Locale.getDefault());
            filteredPacks.clear();
            // Empty text puts every pack back in its original order.
            if (charText.length() == 0) {
                filteredPacks.addAll(allPacks);
            } else {
                for (ParseObject pack : allPacks) {
                    if (pack != null) {
                        String packName = (String) pack.get("packName");
                        List<String> tags = pack.getList("tags");
                        // Tags are tried first, and the contains checks stop a pack that matched
                        // by tag from being added again for its name. For "cat", a pack tagged
                        // "Cats" matches on its tag, and one named "Catalog" with no tags matches
                        // on its name.
                        if (tags != null && tags.size() > 0 && !filteredPacks.contains(pack)) {
                            for (String tag : tags) {
                                if (tag.toLowerCase(Locale.getDefault()).contains(charText)) {
                                    filteredPacks.add(pack);
                                    break;
                                }
                            }
                        }
                        if (!filteredPacks.contains(pack) && !TextUtils.isEmpty(packName) && packName.toLowerCase(Locale.getDefault()).contains(charText)) {
                            AppLogger.logMessage(getClass(), "pack name: " + packName);
                            filteredPacks.add(pack);
                        }
                    }
                }
            }
            // Redraws the rows from the refilled backing list.
            notifyDataSetChanged();
        }

        /**
         * Returns the live list, not a copy, so a caller sees later filtering.
         */
        public List<ParseObject> getFilteredPacks() {
            return filteredPacks;
        }

        public void setFilteredPacks(List<ParseObject> filteredPacks) {
            this.filteredPacks = filteredPacks;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PackViewHolder holder;

            // A new row stores its holder in the view's tag; a recycled row takes the holder back
            // instead of finding its views again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_store, parent, false);
                holder = new PackViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PackViewHolder) convertView.getTag();
            }

            ParseObject pack = getItem(position);
            holder.bind(pack);

            return convertView;
        }

        private class PackViewHolder extends BaseViewHolder<ParseObject> {
            private GifTextureView gifView;
            private GifImageView imageView;
            private TextView titleView;
            private TextView priceView;
            private TextView labelView;
            private ParseObject pack;

            public PackViewHolder(View view) {
                super(view);
                gifView = (GifTextureView) view.findViewById(R.id.pack_gif_image_view);
                imageView = (GifImageView) view.findViewById(R.id.pack_image_view);
                titleView = (TextView) view.findViewById(R.id.pack_text_view);
                priceView = (TextView) view.findViewById(R.id.price_text_view);
                labelView = (TextView) view.findViewById(R.id.label_text_view);
            }

            public void bind(ParseObject pack) {
                // Kept so the image callback can tell whether this holder still shows the same
                // pack.
                this.pack = pack;

                // Set pack image
                ParseFile thumb = (ParseFile) this.pack.get("thumbnail");
                if (thumb != null) {
                    // The URL suffix chooses the view. The other view is made invisible rather
                    // than gone, so it keeps its place in the layout.
                    final boolean isGif = thumb.getUrl().endsWith(".gif");
                    if (isGif) {
                        imageView.setVisibility(View.INVISIBLE);
                        gifView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                        gifView.setVisibility(View.INVISIBLE);
                    }

                    // The callback fires later. If the view is recycled in the meantime, the late
                    // result belongs to another pack and is dropped.
                    thumb.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] bytes, ParseException e) {
                        if (pack != PackViewHolder.this.pack) {
                            return;
                        }
                        // On failure the row keeps whatever image it last showed.
                        if (e == null) {
                            // data has the bytes
                            if (isGif) {
                                gifView.setInputSource(new InputSource.ByteArraySource(bytes));
                            } else {
                                imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                            }
                        } else {
                            // something went wrong
                            e.printStackTrace();
                        }
                    }
                    });
                } else {
                    // With no thumbnail, the logo shows in the image view, also in a recycled row
                    // that last showed a GIF.
                    imageView.setVisibility(View.VISIBLE);
                    gifView.setVisibility(View.INVISIBLE);
                    imageView.setImageResource(R.drawable.logo);
                }

                titleView.setText(this.pack.getString("packName"));
                titleView.setSelected(true);

                String productId = this.pack.getString("productIDGoogle");
                priceView.setText(getPriceOrStatus(productId));

                // Set label
                labelView.setVisibility(View.VISIBLE);
                // The label was just made visible again in case a recycled row had it hidden. Only
                // one label shows, featured before limited time before new, and with none of them
                // the label is gone.
                if (PackLabels.isFeatured(pack)) {
                    labelView.setText(R.string.label_featured);
                } else if (PackLabels.isLimitedTime(pack)) {
                    labelView.setText(R.string.label_limited_time);
                } else if (PackLabels.isNew(pack)) {
                    labelView.setText(R.string.label_new);
                } else {
                    labelView.setVisibility(View.GONE);
                }
            }
        }
    }
}
