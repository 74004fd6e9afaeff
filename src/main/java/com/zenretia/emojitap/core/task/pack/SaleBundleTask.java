/*
 * Builds the sale bundle and pairs it with the cached downloads. It keeps cached packs that have a
 * Google product ID, are not restricted for the device's country, are enabled for sale, and are
 * either in production or allowed by AppConfig.includeUnpublished. These are split into four
 * groups (limited-time, new, featured, other) and each group is sorted by name. The groups are
 * then joined in the order named by the config's packsOrder list, or in a fixed order when that
 * list is absent.
 */
package com.zenretia.emojitap.core.task.pack;

import android.text.TextUtils;

import com.zenretia.emojitap.AppConfig;
import com.zenretia.emojitap.data.task.base.CallbackTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.core.task.country.CountryCodeRequest;
import com.zenretia.emojitap.model.ParseBundle;
import com.zenretia.emojitap.store.ConfigCache;
import com.zenretia.emojitap.util.PackLabels;
import com.parse.ParseConfig;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SaleBundleTask extends CallbackTask<ParseBundle> {
    public SaleBundleTask(TaskCallback<ParseBundle>callback) {
        super(callback);
    }

    private List<ParseObject>orderProducts(List<ParseObject>products)throws Exception {
        ParseConfig config= ConfigCache.getInstance().getConfig();
        List<ParseObject>saleBundle=new ArrayList<>();
        List<ParseObject>featuredBundle=new ArrayList<>();
        List<ParseObject>limitedBundle=new ArrayList<>();
        List<ParseObject>newBundle=new ArrayList<>();
        List<ParseObject>saleOrder=new ArrayList<>();
        // The country code is fetched once per run and used for every restriction check below.
        String countryCode=new CountryCodeRequest(null).fetchCountryCode();
        for (ParseObject product : products) {
            if (!TextUtils.isEmpty(product.getString("productIDGoogle")))
                if (!hasRestriction(product,countryCode))
                    if (AppConfig.includeUnpublished||product.getBoolean("inProduction"))
                        if (product.getBoolean("enabledForSale"))
                            if (PackLabels.isLimitedTime(product))
                                limitedBundle.add(product);
                            else if (PackLabels.isNew(product))
                                newBundle.add(product);
                            else if (PackLabels.isFeatured(product))
                                featuredBundle.add(product);
                            else
                                saleBundle.add(product);
        }
        Collections.sort(limitedBundle,PackLabels.nameComparator());
        Collections.sort(newBundle,PackLabels.nameComparator());
        Collections.sort(featuredBundle,PackLabels.nameComparator());
        Collections.sort(saleBundle,PackLabels.nameComparator());
        // A null config or a missing packsOrder list falls through to the fixed order:
        // limited-time, new, featured, other.
        List<String>groups= config ==null?null: config.getList("packsOrder");
        if(groups!=null) {
            for (String group : groups) {
                // The output follows packsOrder exactly. Unknown names add nothing, a group left
                // out of the list is dropped from the bundle, and a repeated name adds its group
                // again. For example, ["featured","other"] yields featured packs then other packs
                // and omits the limited-time and new ones.
                switch (group) {
                    case "limitedtime":
                        saleOrder.addAll(limitedBundle);
                        break;
                    case "featured":
                        saleOrder.addAll(featuredBundle);
                        break;
                    case "new":
                        saleOrder.addAll(newBundle);
                        break;
                    case "other":
                        saleOrder.addAll(saleBundle);
                        break;
                }
            }
        }
         else {
             saleOrder.addAll(limitedBundle);
             saleOrder.addAll(newBundle);
             saleOrder.addAll(featuredBundle);
             saleOrder.addAll(saleBundle);
        }
        return saleOrder;
    }
    private boolean hasRestriction(ParseObject pack,String countryCode) {
        List<String>filters=pack.getList("restrictions");
        // An unknown country hides any pack with a non-empty restrictions list. A known country
        // hides a pack only when that code appears in the list.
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
        // The config for ordering is read inside orderProducts, separately from the packs read
        // here.
        List<ParseObject>packs=orderProducts(ConfigCache.getInstance().getPacks());
        List<ParseObject>downloads=ConfigCache.getInstance().getDownloads();
        return new ParseBundle(downloads,packs);
    }

    @Override
    public ParseBundle call() throws Exception {
        return loadBundle();
    }
}
