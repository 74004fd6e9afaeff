package com.zenretia.emojitap.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import com.android.vending.billing.BillingTestSupport;
import com.zenretia.emojitap.R;
import com.zenretia.emojitap.ui.fragments.store.StorePacksListFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StoreScratchTest {
    @Test
    public void recreate() throws Exception {
        BillingTestSupport.install();
        ActivityController<StoreActivity> c = Robolectric.buildActivity(StoreActivity.class, new Intent()).setup();
        for (int i = 0; i < 300 && !(c.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof StorePacksListFragment); i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(30); }
        c.recreate();
        StoreActivity a = c.get();
        for (int i = 0; i < 300 && !(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StorePacksListFragment); i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(30); }
        ListView list = a.findViewById(R.id.list);
        System.out.println("SCRATCH rows after recreate: " + list.getAdapter().getCount());
        c.pause().stop().destroy();
    }
}
