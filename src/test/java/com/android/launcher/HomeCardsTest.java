package com.android.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.common.util.LauncherUtil;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherState;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.R;
import com.android.launcher3.card.LauncherCardInfo;
import com.android.launcher3.card.LauncherCardView;
import com.android.launcher3.card.groupcard.GroupCardView;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.launcher3.stack.mode.StackInfo;
import com.android.launcher3.stack.view.Stack;
import com.android.launcher3.stack.view.StackGroupView;
import com.android.launcher3.stack.view.edit.StackEditContainerView;
import com.google.protobuf.nano.MessageNano;
import com.nearme.instant.xcard.EngineCard;
import com.garsatia.server.content.utils.PackageSupportUtil;
import com.garsatia.server.content.utils.SceneSupportUtil;
import com.oplus.card.garsatia.application.GarsatiaCardService;
import com.oplus.card.garsatia.provider.CardServerProvider;
import com.oplus.card.manager.domain.CardManager;
import com.oplus.channel.server.provider.ChannelServerProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import garsatia.app.bean.Entrance;
import garsatia.app.groupcard.utils.GroupCardTools;
import garsatia.content.nano.CardConfigInfoListProto;
import utils.DataCompressor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * Cards on the home screen, from the launcher's start: the card service (played here through the
 * launcher's card server provider, as the card app calls it) hands the launcher its card configs;
 * a card is added from the card store, made by the card SDK client and removed again.
 */
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HomeCardsTest.WithCardService.class,
        shadows = StartScreen.ResolvingLauncherApps.class)
public class HomeCardsTest {
    /** The launcher's application on a phone that has the card service app, where the user allowed cards. */
    public static class WithCardService extends com.android.common.LauncherApplication {
        @Override
        public void onCreate() {
            android.content.pm.PackageInfo cardService = new android.content.pm.PackageInfo();
            cardService.packageName = com.android.launcher3.card.CardPermissionManager.PACKAGE_ASSISTANT_SCREEN;
            cardService.applicationInfo = new android.content.pm.ApplicationInfo();
            cardService.applicationInfo.packageName = cardService.packageName;
            shadowOf(getPackageManager()).installPackage(cardService);
            android.provider.Settings.Secure.putInt(getContentResolver(), "laucher_card_permission_state",
                    com.android.launcher3.card.CardPermissionManager.CARD_PERMISSION_GRANTED);
            com.android.common.config.FeatureOption.initCardFeature(this);
            super.onCreate();
        }
    }

    /** A phone whose card service app holds the group card plugin and supports scenes. */
    public static class WithGroupCardPlugin extends WithCardService {
        boolean scenes() {
            return true;
        }

        @Override
        public void onCreate() {
            installCardServiceWithPlugin(this, scenes());
            super.onCreate();
        }
    }

    /** The same card service app, without the scene ability. */
    public static class WithGroupCardPluginNoScenes extends WithGroupCardPlugin {
        @Override
        boolean scenes() {
            return false;
        }
    }

    private static final String CLIENT = "card_service_launcher";
    private static final String CONFIG_CALLBACK = "card_config_change_to_launcher";
    private static final int WEATHER_TYPE = 888001;
    private static final int GROUP_TYPE = 222220070;
    /** The lowest OS version the plugin runs scenes on, as its manifest declares it. */
    private static final int PLUGIN_MIN_OS = 34;
    private static final int QUICK_APP_TYPE = 888002;
    private static final String QUICK_APP_URL = "hap://card/com.example.news/news";

    /** The same phone with a quick app platform installed, whose engine runs instant cards. */
    public static class WithQuickAppPlatform extends WithCardService {
        @Override
        public void onCreate() {
            android.content.pm.PackageInfo platform = new android.content.pm.PackageInfo();
            platform.packageName = "com.nearme.instant.platform";
            platform.setLongVersionCode(1210);
            platform.applicationInfo = new android.content.pm.ApplicationInfo();
            platform.applicationInfo.packageName = platform.packageName;
            shadowOf(getPackageManager()).installPackage(platform);
            super.onCreate();
        }
    }

    @BeforeClass
    public static void activityContextsAndRealServices() {
        System.setProperty("robolectric.createActivityContexts", "true");
        System.setProperty("robolectric.bindRealServices", "true");
        CardTestState.clear();
    }

    @AfterClass
    public static void clearProperties() {
        System.clearProperty("robolectric.createActivityContexts");
        System.clearProperty("robolectric.bindRealServices");
        // The next class's phone has no card service app.
        com.android.common.config.FeatureOption.setSIsSupportCard(false);
    }

    @After
    public void clear() {
        // The next launcher asks the card service for its whole card list again.
        org.robolectric.util.ReflectionHelpers.setField(CardManager.getInstance().getCardConfigInfoManager(),
                "cardConfigListInitFull", false);
        CardTestState.clear();
    }

    @Test
    public void cardServiceGetsTheLaunchersCommandsThroughItsProviderAndSendsItsCards() throws Exception {
        Launcher launcher = startAndUnlock();
        Bundle pulled = provider(launcher, ChannelServerProvider.METHOD_PULL, null);
        assertTrue(callbackIds(pulled).contains(CONFIG_CALLBACK));
        assertEquals(0, provider(launcher, ChannelServerProvider.METHOD_IDLE_STATE, null)
                .getInt(ChannelServerProvider.KEY_IDLE_STATE));

        sendCards(launcher);
        assertEquals("weather", CardManager.getInstance().getCardConfigInfo(WEATHER_TYPE).getServiceId());
    }

    @Test
    public void aCardsMarginOnAPhoneEndsAtTheCellsWidthLessItsLeftMargin() throws Exception {
        Launcher launcher = startAndUnlock();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            DeviceProfile profile = launcher.getDeviceProfile();
            Point cell = profile.cellLayout().getCellSize(
                    profile.config().getInv().getNumColumns(), profile.config().getInv().getNumRows());
            CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
            Rect margin = LauncherUtil.getMarginRectForCard(launcher, page.getShortcutsAndWidgets());
            // The phone's cells are not square
            assertFalse(cell.x == cell.y);
            assertEquals(cell.x - margin.left, margin.right);
        });
    }

    @Test
    public void cardAddedFromTheStoreShowsItsSeedlingCardAndStaysAfterReload() throws Exception {
        Launcher launcher = startAndUnlock();
        sendCards(launcher);
        LauncherCardView[] card = new LauncherCardView[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> assertTrue(launcher.tryAddCardByStore(WEATHER_TYPE, new Bundle())));
        idle();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> card[0] = findCard(launcher));
        assertNotNull(card[0]);
        LauncherCardInfo info = (LauncherCardInfo) card[0].getTag();
        assertEquals(String.valueOf(WEATHER_TYPE), row(launcher, info.id));
        View seedling = card[0].getCardModel().getCardModel().getCard().getView();
        assertTrue(isInside(seedling, card[0]));

        reload(launcher);
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> card[0] = findCard(launcher));
        assertEquals(info.id, ((LauncherCardInfo) card[0].getTag()).id);
    }

    @Test
    public void longPressedCardShowsItsPopupAndIsDraggedToAnEmptyCell() throws Exception {
        Launcher launcher = startAndUnlock();
        sendCards(launcher);
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> assertTrue(launcher.tryAddCardByStore(WEATHER_TYPE, new Bundle())));
        idle();
        LauncherCardView[] card = new LauncherCardView[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> card[0] = findCard(launcher));
        LauncherCardInfo info = (LauncherCardInfo) card[0].getTag();
        CellLayout page = (CellLayout) card[0].getParent().getParent();
        int[] empty = new int[2];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> page.findCellForSpan(empty, 2, 2));
        View root = launcher.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        float[] at = new float[2];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            Rect place = new Rect();
            card[0].getGlobalVisibleRect(place);
            at[0] = place.exactCenterX();
            at[1] = place.exactCenterY();
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        });
        SystemClock.sleep(ViewConfiguration.getLongPressTimeout() + 100);
        idle();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> assertNotNull(PopupContainerWithArrow.getOpen(launcher)));

        // The finger moves to the middle of the empty two by two cells, as the page shows them while
        // the card is dragged, and lifts there
        for (int step = 1; step <= 6; step++) {
            int action = step < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            float part = Math.min(step, 5) / 5f;
            InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
                int[] middle = new int[2];
                page.regionToCenterPoint(empty[0], empty[1], 2, 2, middle);
                float[] to = {middle[0], middle[1]};
                com.android.launcher3.Utilities.getDescendantCoordRelativeToAncestor(page, root, to, false);
                root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                        at[0] + (to[0] - at[0]) * part, at[1] + (to[1] - at[1]) * part, 0));
            });
            SystemClock.sleep(20);
            idle();
        }
        assertEquals(Favorites.CONTAINER_DESKTOP + " " + empty[0] + " " + empty[1],
                WorkspaceDropTest.row(launcher, info.id));
    }

    @Test
    public void cardDroppedOnACardOfItsSizeMakesAStackThatStaysAfterReload() throws Exception {
        Launcher launcher = startAndUnlock();
        sendCards(launcher);
        for (int i = 0; i < 2; i++) {
            InstrumentationRegistry.getInstrumentation().runOnMainSync(
                    () -> assertTrue(launcher.tryAddCardByStore(WEATHER_TYPE, new Bundle())));
            idle();
        }
        CellLayout page = (CellLayout) findCard(launcher).getParent().getParent();
        View[] cards = new View[2];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            cards[0] = page.getChildAt(0, 0);
            cards[1] = page.getChildAt(2, 0);
        });
        int target = ((LauncherCardInfo) cards[0].getTag()).id;
        int carried = ((LauncherCardInfo) cards[1].getTag()).id;
        // Let go off the card's centre, at 85% of its width and height: the stack takes its cell
        float[] to = placeOf(cards[0]);
        carry(launcher, cards[1], new float[] {to[0] + .35f * cards[0].getWidth(), to[1] + .35f * cards[0].getHeight()});
        StackGroupView[] stack = new StackGroupView[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            // The page as it shows now (a write may bind the pages again)
            CellLayout shownPage = (CellLayout) launcher.getWorkspace().getChildAt(0);
            stack[0] = (StackGroupView) shownPage.getChildAt(0, 0);
            assertNull(shownPage.getChildAt(2, 0));
            View shown = stack[0].getCurrentVisibleView(false);
            assertTrue(shown instanceof LauncherCardView && shown.isShown());
            assertEquals(target, ((LauncherCardInfo) shown.getTag()).id);
        });
        int id = stack[0].getMInfo().id;
        assertEquals(Favorites.CONTAINER_DESKTOP + " 0 0", WorkspaceDropTest.row(launcher, id));
        try (Cursor c = launcher.getContentResolver().query(Favorites.CONTENT_URI, new String[] {Favorites.ITEM_TYPE},
                Favorites._ID + " = ?", new String[] {String.valueOf(id)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(105, c.getInt(0));
        }
        assertEquals(id + " -1 -1", WorkspaceDropTest.row(launcher, target));
        assertEquals(id + " -1 -1", WorkspaceDropTest.row(launcher, carried));

        reload(launcher);
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            CellLayout reloaded = (CellLayout) launcher.getWorkspace().getChildAt(0);
            StackGroupView again = (StackGroupView) reloaded.getChildAt(0, 0);
            StackInfo info = again.getMInfo();
            assertEquals(id, info.id);
            assertEquals(target, ((LauncherCardInfo) again.getCurrentVisibleView(false).getTag()).id);
            assertEquals(carried, info.getContents().get(0).id);
            assertEquals(target, info.getContents().get(1).id);
            assertNull(reloaded.getChildAt(2, 0));
        });
    }

    @Test
    public void stacksEditStackOpensItsCardsAndItsEditTakesOneOutLeavingTheOtherInItsCell() throws Exception {
        Launcher launcher = startAndUnlock();
        sendCards(launcher);
        StackGroupView stack = stackOfCards(launcher, 2);
        int id = stack.getMInfo().id;
        List<Integer> cards = new ArrayList<>();
        stack.getMInfo().getContents().forEach(item -> cards.add(item.id));

        // Its pop-up's "Edit stack" opens it over the home screen, both cards shown; Back closes it
        editStack(launcher, stack);
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            Stack open = Stack.getOpen(launcher);
            List<Integer> shown = new ArrayList<>();
            open.getEditView().getAllContainerViews().forEach(item -> {
                assertTrue(item.getItemView().isShown());
                shown.add(((LauncherCardInfo) item.getItemView().getTag()).id);
            });
            assertEquals(cards, shown);
            assertTrue(launcher.isInState(LauncherState.NORMAL));
        });
        InstrumentationRegistry.getInstrumentation().runOnMainSync(launcher::onBackPressed);
        settle();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            assertNull(Stack.getOpen(launcher));
            assertEquals(-1, launcher.getDragLayer().indexOfChild(stack.getLauncherStack()));
            assertEquals(stack, ((CellLayout) launcher.getWorkspace().getChildAt(0)).getChildAt(0, 0));
            assertTrue(stack.getAlpha() == 1 && stack.getCurrentVisibleView(false).isShown());
        });

        // Its "Edit" opens it in edit mode; a tap on a card's delete icon takes that card out
        EditModeTest.press(launcher, stack, ViewConfiguration.getLongPressTimeout() + 100);
        EditModeTest.press(launcher, EditModeTest.entry(launcher, "Edit"), 50);
        settle();
        View[] removed = new View[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            assertTrue(launcher.isInState(LauncherState.TOGGLE_BAR));
            Stack.getOpen(launcher).getEditView().getAllContainerViews().forEach(item -> assertTrue(
                    ((LauncherCardView) item.getItemView()).getSwitchStateDrawParam().mAnimationFraction > 0));
            removed[0] = Stack.getOpen(launcher).getEditView().getCurrentItemView().getItemView();
        });
        int removedId = ((LauncherCardInfo) removed[0].getTag()).id;
        int left = cards.get(0) == removedId ? cards.get(1) : cards.get(0);
        EditModeTest.tapAt(removed[0], () -> {
            Rect icon = ((LauncherCardView) removed[0]).getDeleteIconRect();
            int[] on = new int[2];
            removed[0].getLocationOnScreen(on);
            float scale = ((View) removed[0].getParent()).getScaleX();
            return new float[] {on[0] + icon.exactCenterX() * scale, on[1] + icon.exactCenterY() * scale};
        });
        settle();
        assertEquals(0, EditModeTest.rows(launcher, removedId));

        // The edit view closes: the card left takes the stack's cell, and has it after a reload
        InstrumentationRegistry.getInstrumentation().runOnMainSync(launcher::onBackPressed);
        settle();
        for (int reload = 0; reload < 2; reload++) {
            InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
                assertNull(Stack.getOpen(launcher));
                View atCell = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getChildAt(0, 0);
                assertEquals(left, ((LauncherCardInfo) atCell.getTag()).id);
            });
            assertEquals(Favorites.CONTAINER_DESKTOP + " 0 0", WorkspaceDropTest.row(launcher, left));
            assertEquals(0, EditModeTest.rows(launcher, id));
            if (reload == 0) {
                reload(launcher);
            }
        }
    }

    @Test
    public void cardCarriedOntoAStackJoinsItAndTheStacksRemoveTakesItAllAway() throws Exception {
        Launcher launcher = startAndUnlock();
        sendCards(launcher);
        for (int i = 0; i < 3; i++) {
            InstrumentationRegistry.getInstrumentation().runOnMainSync(
                    () -> assertTrue(launcher.tryAddCardByStore(WEATHER_TYPE, new Bundle())));
            idle();
            if (i == 1) {
                CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
                carry(launcher, page.getChildAt(2, 0), page.getChildAt(0, 0));
            }
        }
        // The third card, at the cell the stack freed, is carried onto the stack
        CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
        StackGroupView stack = (StackGroupView) page.getChildAt(0, 0);
        LauncherCardInfo third = (LauncherCardInfo) page.getChildAt(2, 0).getTag();
        carry(launcher, page.getChildAt(2, 0), stack);
        int id = stack.getMInfo().id;
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            CellLayout shownPage = (CellLayout) launcher.getWorkspace().getChildAt(0);
            assertEquals(3, ((StackGroupView) shownPage.getChildAt(0, 0)).getMInfo().getContents().size());
            assertNull(shownPage.getChildAt(2, 0));
        });
        assertEquals(id + " -1 -1", WorkspaceDropTest.row(launcher, third.id));
        // A reload shows the card the stack showed; a swipe up shows another, which a reload shows too
        int before = ((LauncherCardInfo) stack.getCurrentVisibleView(false).getTag()).id;
        reload(launcher);
        StackGroupView joined = (StackGroupView) ((CellLayout) launcher.getWorkspace().getChildAt(0)).getChildAt(0, 0);
        assertEquals(before, ((LauncherCardInfo) joined.getCurrentVisibleView(false).getTag()).id);
        float[] middle = placeOf(joined);
        EditModeTest.press(launcher, joined, 0, () -> { }, new float[] {middle[0], middle[1] - joined.getHeight() / 2f});
        SystemClock.sleep(1000);
        idle();
        int shown = ((LauncherCardInfo) joined.getCurrentVisibleView(false).getTag()).id;
        assertTrue(shown != before);
        reload(launcher);
        StackGroupView[] reloaded = new StackGroupView[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            CellLayout shownPage = (CellLayout) launcher.getWorkspace().getChildAt(0);
            reloaded[0] = (StackGroupView) shownPage.getChildAt(0, 0);
            assertEquals(3, reloaded[0].getMInfo().getContents().size());
            assertEquals(shown, ((LauncherCardInfo) reloaded[0].getCurrentVisibleView(false).getTag()).id);
            assertNull(shownPage.getChildAt(2, 0));
        });

        // Its pop-up's Remove stack asks first; Cancel leaves it, Remove takes it and its cards
        List<Integer> ids = new ArrayList<>();
        reloaded[0].getMInfo().getContents().forEach(item -> ids.add(item.id));
        ids.add(id);
        for (int button : new int[] {android.R.id.button2, android.R.id.button1}) {
            EditModeTest.press(launcher, reloaded[0], ViewConfiguration.getLongPressTimeout() + 100);
            EditModeTest.press(launcher, EditModeTest.entry(launcher, "Remove stack"), 50);
            android.app.Dialog[] confirm = new android.app.Dialog[1];
            InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
                confirm[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                ArrayList<View> title = new ArrayList<>();
                confirm[0].getWindow().getDecorView().findViewsWithText(title,
                        "Remove this stack from the home screen?", View.FIND_VIEWS_WITH_TEXT);
                assertEquals(1, title.size());
            });
            EditModeTest.tap(launcher, confirm[0].findViewById(button));
            idle();
            InstrumentationRegistry.getInstrumentation().runOnMainSync(
                    () -> assertTrue(button == android.R.id.button1 || reloaded[0].isShown()));
        }
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            CellLayout shownPage = (CellLayout) launcher.getWorkspace().getChildAt(0);
            assertNull(reloaded[0].getParent());
            assertFalse(shownPage.isOccupied(0, 0));
        });
        for (int item : ids) {
            assertEquals(0, EditModeTest.rows(launcher, item));
        }
    }

    @Test
    public void stacksRenameShowsTheNewNameAtOnceAndAfterAReload() throws Exception {
        Launcher launcher = startAndUnlock();
        sendCards(launcher);
        StackGroupView stack = stackOfCards(launcher, 2);
        EditModeTest.press(launcher, stack, ViewConfiguration.getLongPressTimeout() + 100);
        EditModeTest.press(launcher, EditModeTest.entry(launcher, "Rename"), 50);
        android.app.Dialog[] rename = new android.app.Dialog[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> rename[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog());
        EditModeTest.tap(launcher, rename[0].findViewById(R.id.edit_splitscreen_rename));
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            // The field holds the stack's name, "weather": the finger deletes it and types the new one
            View window = rename[0].getWindow().getDecorView();
            for (int i = 0; i < "weather".length(); i++) {
                window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
            }
            for (android.view.KeyEvent key : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD)
                    .getEvents("Travel".toCharArray())) {
                window.dispatchKeyEvent(key);
            }
        });
        EditModeTest.tap(launcher, rename[0].findViewById(android.R.id.button1));
        for (int reload : new int[] {0, 1}) {
            InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
                StackGroupView shown = (StackGroupView) ((CellLayout) launcher.getWorkspace().getChildAt(0)).getChildAt(0, 0);
                assertEquals("reload " + reload, "Travel", shown.getStackName().getText().toString());
                assertTrue(shown.getStackName().isShown());
            });
            if (reload == 0) {
                reload(launcher);
            }
        }
    }

    @Test
    public void aCardCarriedInAnOpenStackSwapsWithTheNextAndOneCarriedOutStandsOnTheHomeScreen() throws Exception {
        Launcher launcher = startAndUnlock();
        sendCards(launcher);
        StackGroupView stack = stackOfCards(launcher, 3);
        int id = stack.getMInfo().id;
        List<Integer> cards = new ArrayList<>();
        stack.getMInfo().getContents().forEach(item -> cards.add(item.id));
        assertEquals(3, cards.size());

        // In the open stack, the shown card held and carried over the one before (or after) it swaps with it
        List<Integer> swapped = new ArrayList<>(cards);
        swapShownInOpenStack(launcher, stack, swapped);
        // The open stack shows the new order; closed, the rows carry it, and a reload shows it
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            List<Integer> shown = new ArrayList<>();
            Stack.getOpen(launcher).getEditView().getAllContainerViews().forEach(
                    item -> shown.add(((LauncherCardInfo) item.getItemView().getTag()).id));
            assertEquals(swapped, shown);
            // The let-go inside the open stack leaves no drag view on the drag layer
            for (int i = 0; i < launcher.getDragLayer().getChildCount(); i++) {
                assertFalse(launcher.getDragLayer().getChildAt(i) instanceof com.android.launcher3.dragndrop.DragView);
            }
        });
        InstrumentationRegistry.getInstrumentation().runOnMainSync(launcher::onBackPressed);
        settle();
        reload(launcher);
        StackGroupView reloaded = (StackGroupView) ((CellLayout) launcher.getWorkspace().getChildAt(0)).getChildAt(0, 0);
        List<Integer> order = new ArrayList<>();
        reloaded.getMInfo().getContents().forEach(item -> order.add(item.id));
        assertEquals(swapped, order);

        // The shown card carried out of the open stack onto empty cells stands there; out of the
        // stack of two left, the other card takes the stack's cell
        int[] empty = new int[2];
        for (int left : new int[] {2, 1}) {
            View group = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getChildAt(0, 0);
            View held = editStack(launcher, group).getItemView();
            int carried = ((LauncherCardInfo) held.getTag()).id;
            float[] to = new float[2];
            InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
                CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
                page.findCellForSpan(empty, 2, 2);
                int[] middle = new int[2];
                page.regionToCenterPoint(empty[0], empty[1], 2, 2, middle);
                to[0] = middle[0];
                to[1] = middle[1];
                com.android.launcher3.Utilities.getDescendantCoordRelativeToAncestor(page, launcher.getWindow().getDecorView(), to, false);
            });
            int[] cell = empty.clone();
            EditModeTest.press(launcher, held, ViewConfiguration.getLongPressTimeout() + 100, () -> { }, to);
            settle();
            for (int reload : new int[] {0, 1}) {
                InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
                    assertNull(Stack.getOpen(launcher));
                    CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
                    assertEquals(carried, ((LauncherCardInfo) page.getChildAt(cell[0], cell[1]).getTag()).id);
                    View atStack = page.getChildAt(0, 0);
                    assertEquals(left, atStack instanceof StackGroupView ? ((StackGroupView) atStack).getMInfo().getContents().size() : 1);
                });
                assertEquals(Favorites.CONTAINER_DESKTOP + " " + cell[0] + " " + cell[1], WorkspaceDropTest.row(launcher, carried));
                reload(launcher);
            }
        }
        assertEquals(0, EditModeTest.rows(launcher, id));
    }

    @Test
    public void aCardCarriedOutOfAnOpenStackWhereNoCellIsFreeGoesBackIntoItsStack() throws Exception {
        Launcher launcher = startAndUnlock();
        sendCards(launcher);
        int id = stackOfCards(launcher, 2).getMInfo().id;
        // A stack of two, then one of three (the card at 2,0 carried onto it); store cards fill the
        // page's free cells (the default icons stand in row 5)
        for (int count : new int[] {2, 3}) {
            if (count == 3) {
                CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
                carry(launcher, page.getChildAt(2, 0), page.getChildAt(0, 0));
            }
            for (int i = count == 2 ? 0 : 2; i < 3; i++) {
                InstrumentationRegistry.getInstrumentation().runOnMainSync(
                        () -> assertTrue(launcher.tryAddCardByStore(WEATHER_TYPE, new Bundle())));
                idle();
            }
            // The open stack's shown card carried onto the row of icons, where no cell is free, and let go
            View group = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getChildAt(0, 0);
            View held = editStack(launcher, group).getItemView();
            int carried = ((LauncherCardInfo) held.getTag()).id;
            EditModeTest.press(launcher, held, ViewConfiguration.getLongPressTimeout() + 100, () -> { },
                    new float[] {32, 363});
            settle();
            // The card is back in a stack at 0,0 of all the cards (of two: a stack made anew), its
            // row inside it; the stack of two's old row is gone; a reload keeps its order and shown card
            List<List<Integer>> orders = new ArrayList<>();
            for (int reload : new int[] {0, 1}) {
                StackInfo[] stack = new StackInfo[1];
                List<Integer> order = new ArrayList<>();
                InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
                    assertNull(Stack.getOpen(launcher));
                    StackGroupView view = (StackGroupView) ((CellLayout) launcher.getWorkspace().getChildAt(0)).getChildAt(0, 0);
                    stack[0] = view.getMInfo();
                    stack[0].getContents().forEach(item -> order.add(item.id));
                    order.add(((ItemInfo) view.getCurrentVisibleView(false).getTag()).id);
                });
                orders.add(order);
                assertEquals(count, stack[0].getContents().size());
                assertTrue(stack[0].getContents().stream().anyMatch(item -> item.id == carried));
                for (ItemInfo item : stack[0].getContents()) {
                    assertEquals(stack[0].id, Integer.parseInt(WorkspaceDropTest.row(launcher, item.id).split(" ")[0]));
                }
                assertEquals(Favorites.CONTAINER_DESKTOP + " 0 0", WorkspaceDropTest.row(launcher, stack[0].id));
                assertTrue(count == 3 || EditModeTest.rows(launcher, id) == 0);
                reload(launcher);
            }
            assertEquals(orders.get(0), orders.get(1));
        }
    }

    @Test
    public void aWidgetStacksSwapAfterAReloadKeepsItsOrderAndShownWidgetAfterTheNext() throws Exception {
        android.appwidget.AppWidgetProviderInfo clock = EditModeTest.installWidgetProvider();
        Launcher launcher = startAndUnlock();
        // The model, a process singleton, asks the widget service of the context an earlier test
        // made it with: that one lists the Clock too, and the model loads again
        shadowOf(android.appwidget.AppWidgetManager.getInstance(com.android.launcher3.LauncherAppState.getInstance(launcher)
                .getContext())).addInstalledProvidersForProfile(android.os.Process.myUserHandle(), clock);
        reload(launcher);
        // Three Clock widgets from edit mode's widget sheet; the second carried onto the first, the third onto the stack
        View[] placed = new View[3];
        for (int i = 0; i < 3; i++) {
            placed[i] = EditModeTest.placeWidget(launcher);
        }
        for (int i = 1; i < 3; i++) {
            carry(launcher, placed[i], ((CellLayout) launcher.getWorkspace().getChildAt(0)).getChildAt(0, 0));
        }
        reload(launcher);
        StackGroupView stack = (StackGroupView) ((CellLayout) launcher.getWorkspace().getChildAt(0)).getChildAt(0, 0);
        List<Integer> widgets = new ArrayList<>();
        stack.getMInfo().getContents().forEach(item -> widgets.add(item.id));
        assertEquals(3, widgets.size());

        // In the open stack the shown widget carried over its neighbour swaps with it; Back closes it
        swapShownInOpenStack(launcher, stack, widgets);
        InstrumentationRegistry.getInstrumentation().runOnMainSync(launcher::onBackPressed);
        settle();
        int shown = ((ItemInfo) stack.getCurrentVisibleView(false).getTag()).id;

        // A reload shows the same order and the same widget
        reload(launcher);
        StackGroupView reloaded = (StackGroupView) ((CellLayout) launcher.getWorkspace().getChildAt(0)).getChildAt(0, 0);
        List<Integer> order = new ArrayList<>();
        reloaded.getMInfo().getContents().forEach(item -> order.add(item.id));
        assertEquals(widgets, order);
        assertEquals(shown, ((ItemInfo) reloaded.getCurrentVisibleView(false).getTag()).id);
    }

    /** Opens the stack {@code group} by its pop-up's "Edit stack"; gives the container it shows in front. */
    private static StackEditContainerView editStack(Launcher launcher, View group) throws InterruptedException {
        EditModeTest.press(launcher, group, ViewConfiguration.getLongPressTimeout() + 100);
        EditModeTest.press(launcher, EditModeTest.entry(launcher, "Edit stack"), 50);
        settle();
        StackEditContainerView[] shown = new StackEditContainerView[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> shown[0] = Stack.getOpen(launcher).getEditView().getCurrentItemView());
        return shown[0];
    }

    /**
     * Opens the stack and carries the item it shows over the one before (or after) it, which
     * swaps them; {@code order}, the ids of the stack's items, takes the same swap.
     */
    private static void swapShownInOpenStack(Launcher launcher, View stack, List<Integer> order)
            throws InterruptedException {
        StackEditContainerView held = editStack(launcher, stack);
        int index = order.indexOf(((ItemInfo) held.getItemView().getTag()).id);
        int next = index > 0 ? index - 1 : index + 1;
        float[] from = placeOf(held);
        EditModeTest.press(launcher, held, ViewConfiguration.getLongPressTimeout() + 100,
                () -> assertTrue(launcher.getDragController().isDragging()),
                new float[] {from[0], from[1] + (next - index) * held.getHeight()});
        settle();
        java.util.Collections.swap(order, index, next);
    }

    /**
     * The stack at 0,0 that {@code count} weather cards from the store make: each card after the
     * first, at the cells beside it, is carried onto it by a finger.
     */
    private static StackGroupView stackOfCards(Launcher launcher, int count) {
        for (int i = 0; i < count; i++) {
            InstrumentationRegistry.getInstrumentation().runOnMainSync(
                    () -> assertTrue(launcher.tryAddCardByStore(WEATHER_TYPE, new Bundle())));
            idle();
            if (i > 0) {
                CellLayout page = (CellLayout) launcher.getWorkspace().getChildAt(0);
                carry(launcher, page.getChildAt(2, 0), page.getChildAt(0, 0));
            }
        }
        return (StackGroupView) ((CellLayout) launcher.getWorkspace().getChildAt(0)).getChildAt(0, 0);
    }

    /** The launcher loads and binds its home screen again (a grid set anew). */
    private static void reload(Launcher launcher) {
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() ->
                com.android.launcher3.LauncherAppState.getIDP(launcher).setCurrentGridManual(launcher));
        idle();
    }

    /**
     * A finger held on the view lifts it, carries it onto the other, is held there with small
     * moves and lifts.
     */
    private static void carry(Launcher launcher, View carried, View onto) {
        carry(launcher, carried, placeOf(onto));
    }

    /** As above, let go at the place {@code to} on the screen. */
    private static void carry(Launcher launcher, View carried, float[] to) {
        View root = launcher.getWindow().getDecorView();
        float[] from = placeOf(carried);
        long down = SystemClock.uptimeMillis();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> root.dispatchTouchEvent(
                MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0)));
        SystemClock.sleep(ViewConfiguration.getLongPressTimeout() + 100);
        idle();
        for (int step = 1; step <= 16; step++) {
            int action = step < 16 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            float x = from[0] + (to[0] - from[0]) * Math.min(step, 5) / 5f + step % 2;
            float y = from[1] + (to[1] - from[1]) * Math.min(step, 5) / 5f;
            InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> root.dispatchTouchEvent(
                    MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)));
            SystemClock.sleep(100);
            idle();
        }
        SystemClock.sleep(1500);
        idle();
    }

    /** Two seconds of the looper's clock, frame by frame, for the stack's springs to come to rest. */
    private static void settle() {
        for (int frame = 0; frame < 40; frame++) {
            SystemClock.sleep(50);
            idle();
        }
    }

    /** The middle of the view's place on the screen. */
    private static float[] placeOf(View view) {
        float[] at = new float[2];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            Rect place = new Rect();
            view.getGlobalVisibleRect(place);
            at[0] = place.exactCenterX();
            at[1] = place.exactCenterY();
        });
        return at;
    }

    @Test
    @Config(application = WithQuickAppPlatform.class)
    public void instantCardAddedFromTheStoreShowsTheViewItsEngineRendered() throws Exception {
        Launcher launcher = startAndUnlock();
        sendCards(launcher);
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> assertTrue(launcher.tryAddCardByStore(QUICK_APP_TYPE, new Bundle())));
        idle();
        LauncherCardView[] card = new LauncherCardView[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> card[0] = findCard(launcher));
        LauncherCardInfo info = (LauncherCardInfo) card[0].getTag();
        assertEquals(String.valueOf(QUICK_APP_TYPE), row(launcher, info.id));
        garsatia.app.Card instant = card[0].getCardModel().getCardModel().getCard();
        assertTrue(instant instanceof garsatia.app.InstantCard);
        EngineCard engineCard = (EngineCard) instant.getInnerCard();
        assertTrue(engineCard.getUri().startsWith(QUICK_APP_URL));
        assertEquals(engineCard.getView(), instant.getView());
        assertTrue(isInside(instant.getView(), card[0]));
    }

    @Test
    public void cardRemovedFromItsPopupLosesItsViewRowAndRegistration() throws Exception {
        Launcher launcher = startAndUnlock();
        sendCards(launcher);
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> launcher.tryAddCardByStore(WEATHER_TYPE, new Bundle()));
        idle();
        LauncherCardView[] card = new LauncherCardView[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> card[0] = findCard(launcher));
        LauncherCardInfo info = (LauncherCardInfo) card[0].getTag();

        // A finger held on the card opens its pop-up; its Remove asks first, naming the card
        EditModeTest.press(launcher, card[0], ViewConfiguration.getLongPressTimeout() + 100);
        EditModeTest.press(launcher, EditModeTest.entry(launcher, "Remove"), 50);
        android.app.Dialog[] confirm = new android.app.Dialog[1];
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            confirm[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ArrayList<View> title = new ArrayList<>();
            confirm[0].getWindow().getDecorView().findViewsWithText(title,
                    "Remove the card \"" + info.title + "\" from the home screen?", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, title.size());
        });
        EditModeTest.tap(launcher, confirm[0].findViewById(android.R.id.button1));
        idle();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> assertNull(findCard(launcher)));
        assertNull(row(launcher, info.id));
        assertTrue(!CardManager.getInstance().isCardModeCreate(info.mCardType, info.mCardId, info.mHostId));
    }

    @Test
    public void groupCardSceneAbilityFollowsTheCardServiceAndItsPlugin() throws Exception {
        Launcher launcher = startAndUnlock();
        // The card service holds no group card plugin: the group card SDK reports that at start.
        for (int i = 0; i < 100 && GarsatiaCardService.sGroupCardPluginStatus
                != GarsatiaCardService.GROUPCARD_PLUGIN_FAIL; i++) {
            Thread.sleep(20);
        }
        assertEquals(GarsatiaCardService.GROUPCARD_PLUGIN_FAIL, GarsatiaCardService.sGroupCardPluginStatus);
        List<Boolean> heard = new ArrayList<>();
        GroupCardTools.registerSceneSupportObserver(Entrance.LAUNCHER.getEntranceType(), launcher, heard::add);

        // The card service is updated to one that supports scenes.
        android.content.pm.PackageInfo ums = new android.content.pm.PackageInfo();
        ums.packageName = PackageSupportUtil.STATIC_SERVICE_PACKAGE;
        ums.applicationInfo = new android.content.pm.ApplicationInfo();
        ums.applicationInfo.packageName = ums.packageName;
        ums.applicationInfo.metaData = new Bundle();
        ums.applicationInfo.metaData.putBoolean("com.oplus.garsatia.ums.support.isSupportSceneAbility", true);
        shadowOf(launcher.getPackageManager()).installPackage(ums);
        launcher.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:" + ums.packageName)));
        idle();
        assertTrue(SceneSupportUtil.INSTANCE.isSupport(launcher, false));
        // The group card is told again, and stays without scenes while no plugin runs them.
        assertEquals(java.util.Arrays.asList(false, false), heard);
        GroupCardTools.unRegisterAllSceneSupportObserver(Entrance.LAUNCHER.getEntranceType());
    }

    @Test
    @Config(application = WithGroupCardPlugin.class)
    public void groupCardRunsItsScenesWhenTheCardServiceAndItsPluginSupportThem() throws Exception {
        assertTrue(groupCardMadeAsThePluginAnswers().isSupportSceneAbility());
    }

    @Test
    @Config(application = WithGroupCardPluginNoScenes.class)
    public void groupCardRunsNoScenesWhenTheCardServiceSupportsNone() throws Exception {
        assertFalse(groupCardMadeAsThePluginAnswers().isSupportSceneAbility());
    }

    /**
     * A group card added on an OS version its plugin runs scenes on, before the plugin has answered
     * (as on a start where the plugin comes up late); the plugin then answers and the card is made,
     * asking GroupCardTools whether it runs scenes.
     */
    private static GroupCardView groupCardMadeAsThePluginAnswers() throws Exception {
        Launcher launcher = startAndUnlock();
        for (int i = 0; i < 100 && GarsatiaCardService.sGroupCardPluginStatus
                != GarsatiaCardService.GROUPCARD_PLUGIN_SUCCESS; i++) {
            Thread.sleep(20);
        }
        assertEquals(GarsatiaCardService.GROUPCARD_PLUGIN_SUCCESS, GarsatiaCardService.sGroupCardPluginStatus);
        sendCards(launcher, config(GROUP_TYPE, "group", 100, ""));
        com.oplus.os.OplusBuild.VERSION.SDK_VERSION = PLUGIN_MIN_OS;
        // The plugin's answer is not in yet when the card is added (here it came before the page).
        GarsatiaCardService.setGroupCardStatus(GarsatiaCardService.GROUPCARD_PLUGIN_DEFAULT);
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> assertTrue(launcher.tryAddCardByStore(GROUP_TYPE, new Bundle())));
        idle();
        GroupCardView card = (GroupCardView) findCard(launcher);
        CardManager.getInstance().initCardGroupSDK();
        for (int i = 0; i < 250 && !GarsatiaCardService.Companion.getDelayJob().isCompleted(); i++) {
            Thread.sleep(20);
        }
        idle();
        assertNotNull(card.getCardModel().getCardModel().getCard());
        return card;
    }

    /**
     * The card service app as the package manager has it: its apk holds the group card plugin and
     * the plugin's config in its assets and declares whether it supports scenes; the plugin's own
     * manifest, read where the launcher copies it, declares the lowest OS version of its scenes.
     */
    static void installCardServiceWithPlugin(android.app.Application app, boolean scenes) {
        try {
            byte[] plugin = "group card plugin".getBytes(StandardCharsets.UTF_8);
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(plugin)) {
                hash.append(String.format("%02x", b));
            }
            byte[] config = ("{\"version\":1,\"hashCardGroup\":{\"hash\":\"" + hash + "\"}}")
                    .getBytes(StandardCharsets.UTF_8);
            File apk = new File(app.getCacheDir(), "ums.apk");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                for (String name : new String[] {"card_group_plugin_lite/config.json",
                        "card_group_plugin/config.json", "card_group_plugin_lite/GarsatiaCardGroupSdk.apk"}) {
                    zip.putNextEntry(new ZipEntry("assets/" + name));
                    zip.write(name.endsWith(".apk") ? plugin : config);
                    zip.closeEntry();
                }
            }
            android.content.pm.PackageInfo ums = new android.content.pm.PackageInfo();
            ums.packageName = PackageSupportUtil.STATIC_SERVICE_PACKAGE;
            ums.applicationInfo = new android.content.pm.ApplicationInfo();
            ums.applicationInfo.packageName = ums.packageName;
            ums.applicationInfo.sourceDir = apk.getPath();
            ums.applicationInfo.publicSourceDir = apk.getPath();
            ums.applicationInfo.metaData = new Bundle();
            ums.applicationInfo.metaData.putBoolean("com.oplus.garsatia.ums.support.isSupportSceneAbility", scenes);
            shadowOf(app.getPackageManager()).installPackage(ums);
            android.content.pm.PackageInfo pluginManifest = new android.content.pm.PackageInfo();
            pluginManifest.applicationInfo = new android.content.pm.ApplicationInfo();
            pluginManifest.applicationInfo.metaData = new Bundle();
            pluginManifest.applicationInfo.metaData.putInt("gcpLauncherSceneSupportMinOS", PLUGIN_MIN_OS);
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(
                    app.getFilesDir() + "/card_group_plugin/GarsatiaCardGroupSdk.apk", pluginManifest);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The launcher started as the home activity, then its card list
     * asks the card service for the cards, as the toggle bar's card list does when it opens.
     */
    static Launcher startAndUnlock() throws Exception {
        StartScreen.installDefaultWorkspaceApps();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(CardServerProvider.PROVIDER_PERMISSION);
        Launcher[] started = new Launcher[1];
        // The home is on screen: its window has the focus (a held finger's long press needs it). It
        // is the phone's only home: the model binds no launcher an earlier test left.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            com.android.launcher3.LauncherModel model = com.android.launcher3.LauncherAppState
                    .getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getModel();
            for (com.android.launcher3.model.BgDataModel.Callbacks callbacks : model.getCallbacks()) {
                model.removeCallbacks(callbacks);
            }
            started[0] = Robolectric.buildActivity(Launcher.class).setup().windowFocusChanged(true).get();
        });
        idle();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(
                () -> CardManager.getInstance().reFetchCardList(started[0]));
        idle();
        return started[0];
    }

    /**
     * The card service answers the launcher's card config observe with its cards: a seedling
     * weather card and an instant (quick app) news card.
     */
    static void sendCards(Launcher launcher) throws Exception {
        sendCards(launcher, config(WEATHER_TYPE, "weather", 100, ""), config(QUICK_APP_TYPE, "news", 1, QUICK_APP_URL));
    }

    /** The card service answers the launcher's card config observe with these cards. */
    static void sendCards(Launcher launcher, CardConfigInfoListProto.CardConfigInfoProto... cards) throws Exception {
        CardConfigInfoListProto list = new CardConfigInfoListProto();
        list.list = cards;
        Bundle answer = new Bundle();
        answer.putString(ChannelServerProvider.KEY_CALLBACK_ID, CONFIG_CALLBACK);
        answer.putByteArray(ChannelServerProvider.KEY_DATA, DataCompressor.INSTANCE.compress(MessageNano.toByteArray(list)));
        provider(launcher, ChannelServerProvider.METHOD_CALLBACK, answer);
        idle();
    }

    private static CardConfigInfoListProto.CardConfigInfoProto config(int type, String serviceId, int category, String url) {
        CardConfigInfoListProto.CardConfigInfoProto config = new CardConfigInfoListProto.CardConfigInfoProto();
        config.type = type;
        config.serviceId = serviceId;
        config.name = serviceId;
        config.size = 1;
        config.category = category;
        config.instantCardUrl = url;
        return config;
    }

    static Bundle provider(Launcher launcher, String method, Bundle extras) {
        return launcher.getContentResolver().call(
                Uri.parse("content://" + CardServerProvider.PROVIDER_AUTHORITY), method, CLIENT, extras);
    }

    /** The callback ids of the commands a pull hands over, as CommandDataManager writes them. */
    private static List<String> callbackIds(Bundle pulled) {
        byte[] bytes = pulled.getByteArray("RESULT_COMMAND_LIST");
        Parcel p = Parcel.obtain();
        p.unmarshall(bytes, 0, bytes.length);
        p.setDataPosition(0);
        p.readInt();
        List<String> ids = new ArrayList<>();
        for (int i = p.readInt(); i > 0; i--) {
            p.readInt();
            p.readInt();
            p.readInt();
            ids.add(p.readString());
            p.readInt();
            p.readByteArray(new byte[p.readInt()]);
            p.readInt();
        }
        p.recycle();
        return ids;
    }

    static LauncherCardView findCard(Launcher launcher) {
        for (int i = 0; i < launcher.getWorkspace().getChildCount(); i++) {
            ViewGroup items = ((CellLayout) launcher.getWorkspace().getChildAt(i)).getShortcutsAndWidgets();
            for (int j = 0; j < items.getChildCount(); j++) {
                if (items.getChildAt(j) instanceof LauncherCardView) return (LauncherCardView) items.getChildAt(j);
            }
        }
        return null;
    }

    private static boolean isInside(View view, View parent) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == parent) return true;
        }
        return false;
    }

    /** The card type of the item's row; null without a row. */
    private static String row(Launcher launcher, int id) {
        try (Cursor c = launcher.getContentResolver().query(Favorites.CONTENT_URI,
                new String[] {"card_type"}, Favorites._ID + " = ?", new String[] {String.valueOf(id)}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static void idle() {
        for (int round = 0; round < 5; round++) {
            RunningLoopers.idle();
        }
    }
}
