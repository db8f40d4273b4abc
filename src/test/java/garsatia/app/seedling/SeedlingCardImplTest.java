/*
 * Walks a seedling card through load, show and release. The card is built for entrance 2 with a
 * standard seedling engine and service id weather. It loads on the main looper and hands its view
 * to the callback. onShow and release then reach the inner Seedling, and release also drops the
 * card's own view.
 */
package garsatia.app.seedling;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import com.oplus.seedling.sdk.manager.Seedling;
import garsatia.app.OnLoadCallback;
import garsatia.app.bean.CardCategory;
import garsatia.app.bean.CardViewInfo;
import garsatia.app.bean.Configuration;
import garsatia.app.bean.Entrance;
import garsatia.app.manager.ServiceManagerProxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import p7.ContextProxy;

@RunWith(RobolectricTestRunner.class)
public class SeedlingCardImplTest {
    @Test
    public void seedlingCardLoadsItsViewShowsAndReleases() {
        Context context = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration.Builder().entrance(2)
                .seedlingConfiguration(new SeedlingConfiguration(SeedingEngineType.Standard)).build();
        // Every argument is spelled out because Java callers cannot use the Kotlin defaults that
        // the Kotlin tests rely on.
        CardViewInfo info = new CardViewInfo(Entrance.LAUNCHER, 1, 7, 1, CardCategory.SEEDLING, 2,
                "", 0, 0, "weather", false, false, null, null);
        SeedlingCardImpl card = new SeedlingCardImpl(new ServiceManagerProxy(new ContextProxy(context, null), config),
                context, info, config, "k", null);
        // A one-slot array, because the anonymous callback can only write through an effectively
        // final local.
        View[] loaded = new View[1];
        card.load(new OnLoadCallback() {
            @Override
            public void onSuccess(View view) {
                loaded[0] = view;
            }
        });
        // Draining the main looper lets the load finish and fill loaded[0].
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(loaded[0]);
        assertSame(loaded[0], card.getView());
        Seedling seedling = (Seedling) card.getInnerCard();
        card.onShow();
        assertTrue(seedling.isShown());
        card.release();
        assertTrue(seedling.isDestroyed());
        assertNull(card.getView());
    }
}
