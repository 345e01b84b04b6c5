/*
 * Checks that MainUi builds its tab host with five tabs, each with the expected title on its
 * indicator and the expected activity in its content intent. The three arrays are read in parallel
 * by index, so a tag, a title and a screen at the same position belong to one tab.
 */
package com.almera.pandian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import android.widget.TextView;

import com.almera.pandian.diaobodan.ActivityDiaoBoDan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainUiTest {

    @Test
    public void mainUiOpensWithItsFiveTabs() {
        MainUi main = Robolectric.buildActivity(MainUi.class).setup().get();
        ShadowTabHost tabHost = shadowOf(main.getTabHost());
        String[] tags = {MainUi.TAB_ITEM_1, MainUi.TAB_ITEM_2, MainUi.TAB_ITEM_3,
                MainUi.TAB_ITEM_4, MainUi.TAB_ITEM_5};
        String[] titles = {"查书", "盘点", "进销存", "调拨单", "设置"};
        Class<?>[] screens = {ActivitySearchBooks.class, ActivityPiliangPanDian.class,
                ActivityJinxiaocun.class, ActivityDiaoBoDan.class, ActivitySettingDbParms.class};
        // Looks each tab up by its tag, so the check does not depend on the order in which the
        // tabs were added.
        for (int i = 0; i < tags.length; i++) {
            TabHost.TabSpec spec = tabHost.getSpecByTag(tags[i]);
            TextView title = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.title);
            assertEquals(titles[i], title.getText().toString());
            assertEquals(screens[i].getName(),
                    shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }
    }
}
