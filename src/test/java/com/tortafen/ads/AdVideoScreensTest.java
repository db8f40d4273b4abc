/*
 * Opens each ad video screen under Robolectric through the screen's own Intent factory and checks
 * when it closes. The URL ad must close only by its close button, the file ad when playback
 * completes, and the surface ad as soon as its video cannot be opened. The URL ad is also expected
 * to record its id in the SettingsManager impression cache when it starts. Before each test the ad
 * service URL is set to a local address, and a last test round-trips LocalKingMemberData through a
 * Bundle and a Parcel.
 */
package com.tortafen.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.tortafen.ads.activity.UiSurfaceViewVideoActivity;
import com.tortafen.ads.activity.UiUrlVideoActivity;
import com.tortafen.ads.activity.UiVideoActivity;
import com.tortafen.ads.login.LocalKingMemberData;
import com.tortafen.ads.utils.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdVideoScreensTest {

    /**
     * One application context serves the URL setter, the intent factories and the impression-cache
     * lookup.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void adServiceOnThisMachine() {
        SettingsManager.setURL(context, "http://localhost:8080/");
    }

    @Test
    public void urlAdCountsItsPlayAndClosesOnlyByItsButton() {
        UiUrlVideoActivity activity = Robolectric.buildActivity(UiUrlVideoActivity.class,
                UiUrlVideoActivity.Intent(context, "ad42", "http://localhost/ad42.mp4")).setup().get();
        // The impression must already be recorded after setup(), before any user action.
        assertTrue(SettingsManager.AdCache.getAdImpressionCache(context).contains("ad42"));
        // onBackPressed is called directly, and the screen must ignore it, which leaves the close
        // image as the only way out.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.imageview_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileAdClosesWhenItEnds() {
        UiVideoActivity activity = Robolectric.buildActivity(UiVideoActivity.class,
                UiVideoActivity.Intent(context, "ad7", "/sdcard/ad7.mp4")).setup().get();
        VideoView video = activity.findViewById(R.id.surface_view);
        // Robolectric plays no video, so the test fires the completion listener the screen set on
        // its VideoView, passing null as the player.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void surfaceAdThatCannotBeOpenedCloses() {
        UiSurfaceViewVideoActivity activity = Robolectric.buildActivity(UiSurfaceViewVideoActivity.class,
                UiSurfaceViewVideoActivity.Intent(context, "ad9", "http://localhost/missing.mp4")).setup().get();
        SurfaceView surface = activity.findViewById(R.id.surface_view);
        // Robolectric's fake holder never creates a surface, so the test calls each callback the
        // screen added by hand; the missing video then cannot be opened, and the screen must
        // finish.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void memberDataIsReadBackFromABundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("member", new LocalKingMemberData("Ann", "1990-05-21", "female", "ann@localhost"));
        Parcel parcel = Parcel.obtain();
        // Writing into a Parcel and rewinding to position 0 forces a real write and read, so the
        // test does not get back the same object.
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The class loader of LocalKingMemberData lets readBundle find its CREATOR; the two
        // getters show the later fields survive in order.
        LocalKingMemberData member = parcel.readBundle(LocalKingMemberData.class.getClassLoader()).getParcelable("member");
        assertEquals("1990-05-21", member.getBirthday());
        assertEquals("ann@localhost", member.getEmail());
    }
}
