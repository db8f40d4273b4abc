/*
 * Checks that parsing a JSON views config resolves each named drawable through the theme manager.
 * A name found in the resources yields a drawable and a nonzero resource id. An unknown name
 * leaves the field null and its id 0.
 */
package com.android.launcher2.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.pelvivel.xtlibrary.twproject.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonViewPluginTest {
    @Test
    public void viewsConfigNamesResolveInTheThemeAndMissingOnesStayEmpty() {
        // The theme manager is initialized with the application before parsing, because the
        // config's names are looked up through it.
        ThemeManager.init(RuntimeEnvironment.getApplication());
        CommonViewPlugin plugin = CommonViewPlugin.parsingViewsConfig(
                "{\"wallpaper\":\"coui_popup_list_top_selector\",\"appsBackground\":\"no_such_drawable\"}");

        assertNotNull(plugin.wallpaper);
        assertNotEquals(0, plugin.wallpaperRes);
        assertNull(plugin.appsBackground);
        assertEquals(0, plugin.appsBackgroundRes);
    }
}
