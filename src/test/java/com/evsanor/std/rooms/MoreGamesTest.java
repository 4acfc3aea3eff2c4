package com.evsanor.std.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;

public class MoreGamesTest extends ScreenTest {
    private static final String[] PAGES = {
            "search?q=pub:TREFOIL apps",
            "details?id=com.Superswell.FindTheHiddenObjects",
            "details?id=com.evsanor.std.houses",
            "details?id=com.evsanor.std.findthedifference.rooms2",
            "details?id=com.evsanor.std.desserts",
            "details?id=com.sexyapps.std.buildings",
            "details?id=com.sexyapps.std.cats",
            "details?id=com.superswell.find.differences"};

    private ActivityMoreGames openMoreGames() {
        ActivityStart menu = openMenu().get();
        menu.findViewById(R.id.btnMoreGames).performClick();
        return follow(menu, ActivityMoreGames.class).get();
    }

    @Test
    public void eachBannerOpensItsStorePage() {
        ActivityMoreGames more = openMoreGames();
        for (int tag = 0; tag < PAGES.length; tag++) {
            more.getWindow().getDecorView().findViewWithTag(String.valueOf(tag)).performClick();
            assertEquals("market://" + PAGES[tag], shadowOf(more).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void withoutAStoreAppTheWebPageOpens() {
        ActivityMoreGames more = openMoreGames();
        // With activity checking on, an intent that nothing resolves is not started. Only the web
        // form of page 1 gets a resolver, so banner 1 falls back to the browser and banner 2
        // starts nothing.
        shadowOf(app).checkActivities(true);
        String web = "https://play.google.com/store/apps/" + PAGES[1];
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);

        more.getWindow().getDecorView().findViewWithTag("1").performClick();
        assertEquals(web, shadowOf(more).getNextStartedActivity().getDataString());
        more.getWindow().getDecorView().findViewWithTag("2").performClick();
        assertNull(shadowOf(more).getNextStartedActivity());
    }
}
