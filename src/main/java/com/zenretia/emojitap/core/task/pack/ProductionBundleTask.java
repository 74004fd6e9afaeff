/*
 * Builds the bundle of cached packs that are not offered for sale in production and pairs it with
 * the cached downloads. It first pins every cached pack in the background. It keeps only packs
 * that have a Google product ID, are not restricted for the device's country, carry no
 * limited-time, new or featured label, are not excluded and are not marked inProduction. The kept
 * packs are sorted by name.
 */
package com.zenretia.emojitap.core.task.pack;

import android.text.TextUtils;

import com.zenretia.emojitap.data.task.base.CallbackTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.core.task.country.CountryCodeRequest;
import com.zenretia.emojitap.model.ParseBundle;
import com.zenretia.emojitap.store.ConfigCache;
import com.zenretia.emojitap.util.PackLabels;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductionBundleTask extends CallbackTask<ParseBundle> {
    public ProductionBundleTask(TaskCallback<ParseBundle>callback) {
        super(callback);
    }

    private List<ParseObject>filterProducts(List<ParseObject>products)throws Exception {
        List<ParseObject>bundle=new ArrayList<>();
        List<ParseObject>safeProducts=new ArrayList<>();
        // The country code is fetched once per run and shared by every restriction check.
        String countryCode=new CountryCodeRequest(null).fetchCountryCode();
        for (ParseObject product : products) {
            // The nested ifs form one AND chain, so failing any single test drops the product.
            if (!TextUtils.isEmpty(product.getString("productIDGoogle")))
                if (!hasRestriction(product,countryCode))
                    if (!PackLabels.isLimitedTime(product))if (!PackLabels.isNew(product))
                        if (!PackLabels.isFeatured(product))
                            if (!PackLabels.isExcludedProduct(product.getString("productIDGoogle")))
                                if (!product.getBoolean("inProduction"))
                                    safeProducts.add(product);
        }
        Collections.sort(safeProducts,PackLabels.nameComparator());
        bundle.addAll(safeProducts);
        return bundle;
    }
    private boolean hasRestriction(ParseObject pack,String countryCode) {
        List<String>filters=pack.getList("restrictions");
        // With no known country, any non-empty restrictions list hides the pack: restrictions
        // ["DE"] hides it everywhere. With country "US", the pack is hidden only when the list
        // contains "US".
        if(TextUtils.isEmpty(countryCode)) {
            return filters!=null&&filters.size()>0;
        }
        else {
            return filters!=null&&
                filters.size()!=0&&
                    filters.contains(countryCode);
        }
    }

    public ParseBundle loadBundle() throws Exception{
        List<ParseObject>packs= ConfigCache.getInstance().getPacks();
        // Pinning runs on the unfiltered list, so every cached pack is pinned, including those the
        // filter drops.
        ParseObject.pinAllInBackground(packs);
        packs=filterProducts(packs);
        List<ParseObject>downloads=ConfigCache.getInstance().getDownloads();
        return new ParseBundle(downloads,packs);
    }

    @Override
    public ParseBundle call() throws Exception {
        return loadBundle();
    }
}
