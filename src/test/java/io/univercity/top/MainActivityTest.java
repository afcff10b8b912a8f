/*
 * Opens MainActivity from the intent the loading screen starts, with no API server running, so
 * only the bundled data is stored. Tests check titles, drawer selection, the HTML in the
 * container's WebView and navigation through links and back. start, recreate, tap and follow each
 * end with settle so queued work runs before an assertion; page finds the WebView under the
 * container and html reads the data last loaded into it. Further tests cover ActionBreadCrumbStack
 * parcelling, DayProgram.getFor's choice of day and the script InterceptedNowWebViewClient loads.
 */
package io.univercity.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import io.univercity.api.collections.Updates;
import io.univercity.api.models.Advertisement;
import io.univercity.api.models.DayProgram;
import io.univercity.api.models.Program;
import io.univercity.api.models.Update;
import io.univercity.base.activities.DrawerActivity;
import io.univercity.base.models.ActionBreadCrumb;
import io.univercity.base.models.ActionBreadCrumbStack;
import io.univercity.base.webkit.InterceptedNowWebViewClient;
import io.univercity.base.webkit.InterceptedWebViewClient;
import io.univercity.host.AppHost;
import io.univercity.top.activities.MainActivity;
import io.univercity.top.fragments.MapsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Instant;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The main screen as the app opens it after loading, on the bundled data. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so recreate and pause/resume act on the same activity that start opened.
     */
    private ActivityController<? extends android.app.Activity> controller;

    /** Runs the loading screen and opens what it starts, with extras added to its intent. */
    MainActivity start(int drawerAction) throws InterruptedException {
        Intent intent = LoadingTest.runLoading();
        // 0 adds no drawer extra, so the activity opens on its default page, which the first test
        // shows is Updates.
        if (drawerAction != 0) {
            intent.putExtra(DrawerActivity.EXTRA_DRAWER_ACTION, drawerAction);
        }
        controller = AppHost.open(intent);
        settle();
        return (MainActivity) controller.get();
    }

    MainActivity recreate() throws InterruptedException {
        controller.recreate();
        settle();
        return (MainActivity) controller.get();
    }

    static void settle() throws InterruptedException {
        // Lets queued work run for a short while; no activity start is awaited.
        AppHost.runUntilActivityStarted(300, null);
    }

    static WebView page(MainActivity activity) {
        return AppHost.find(activity.findViewById(R.id.container), WebView.class);
    }

    static String html(MainActivity activity) {
        return shadowOf(page(activity)).getLastLoadDataWithBaseURL().data;
    }

    static void tap(MainActivity activity, int actionId) throws InterruptedException {
        activity.findViewById(actionId).performClick();
        settle();
    }

    static void follow(MainActivity activity, String url) throws InterruptedException {
        WebView view = page(activity);
        // Calls the client as a tapped link would, without a real page load.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        settle();
    }

    @Test
    public void opensOnUpdatesJoiningTheBodiesInTheLastHeader() throws Exception {
        MainActivity activity = start(0);

        assertEquals("Updates", activity.getActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.action_updates).isSelected());
        String html = html(activity);
        // Each update becomes an h2 section inside one html document, Opening night before
        // Welcome, all in the body.
        assertTrue(html, html.matches("<html><head>.*</head><body><h2>Opening night</h2>.*<h2>Welcome</h2>.*</body></html>"));
        // The screens log their analytics under the ParseAnalytics tag, so ShadowLog shows the
        // app-opened event.
        assertTrue(ShadowLog.getLogsForTag("ParseAnalytics").stream().anyMatch(log -> log.msg.startsWith("app-opened")));
    }

    @Test
    public void eachDrawerItemShowsItsPageAndTitleAndAShownPageIsReattached() throws Exception {
        MainActivity activity = start(R.id.action_contact);
        assertEquals("Contact", activity.getActionBar().getTitle());
        assertTrue(html(activity).contains("Call us"));

        tap(activity, R.id.action_information);
        assertEquals("Information", activity.getActionBar().getTitle());
        assertTrue(html(activity).contains("About the city"));
        // Kept to check that returning to Information reuses this fragment.
        Object information = activity.getSupportFragmentManager().findFragmentById(R.id.container);

        tap(activity, R.id.action_deals);
        assertTrue(html(activity).contains("Two for one"));

        tap(activity, R.id.action_programs);
        assertEquals("Programme", activity.getActionBar().getTitle());
        assertTrue(html(activity).contains("Opening day"));
        // The programme page uses the client that places the now anchor.
        assertTrue(shadowOf(page(activity)).getWebViewClient() instanceof InterceptedNowWebViewClient);

        tap(activity, R.id.action_locations);
        assertEquals("Locations", activity.getActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapsFragment);

        tap(activity, R.id.action_information);
        // The same fragment instance comes back, so a page shown before is reattached, not
        // rebuilt.
        assertSame(information, activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void linksStayInThePageOrPushTheirPageAndBackUndoesThem() throws Exception {
        MainActivity activity = start(R.id.action_information);

        // A link to an information item replaces the page's content in place; back restores the
        // list.
        follow(activity, "univercity://localhost/information_items/about");
        assertTrue(html(activity).contains("An old town"));
        activity.onBackPressed();
        assertTrue(html(activity).contains("About the city"));

        // A link to a location switches the drawer action to Locations and logs the read events
        // checked below.
        follow(activity, "univercity://localhost/locations/park");
        assertEquals("Locations", activity.getActionBar().getTitle());
        assertEquals(R.id.action_locations, activity.getCurrentAction());
        for (String event : new String[]{"read-inner", "read {", "cross-read"}) {
            assertTrue(event, ShadowLog.getLogsForTag("ParseAnalytics").stream().anyMatch(log -> log.msg.startsWith(event)));
        }

        // After recreation back still returns to Information, so the bread crumbs survive it.
        activity = recreate();
        assertEquals("Locations", activity.getActionBar().getTitle());
        activity.onBackPressed();
        settle();
        assertEquals("Information", activity.getActionBar().getTitle());
        assertEquals(R.id.action_information, activity.getCurrentAction());

        // A link to an update switches to the Updates page showing that update.
        follow(activity, "univercity://localhost/updates/opening");
        assertEquals("Updates", activity.getActionBar().getTitle());
        assertTrue(html(activity).contains("The <a"));
    }

    @Test
    public void otherSchemesStartTheirIntents() throws Exception {
        MainActivity activity = start(R.id.action_contact);
        WebView view = page(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Each scheme maps to an action: tel gives ACTION_DIAL, mailto ACTION_SENDTO and https
        // ACTION_VIEW, and the intent's data is the link itself.
        String[][] cases = {{"tel:+3130000000", Intent.ACTION_DIAL}, {"mailto:info@example.org", Intent.ACTION_SENDTO},
                {"https://example.org/deals", Intent.ACTION_VIEW}};
        for (String[] link : cases) {
            client.shouldOverrideUrlLoading(view, link[0]);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(link[1], started.getAction());
            assertEquals(link[0], started.getDataString());
        }

        // A client built with nulls still claims a link of its own scheme, returning true, and the
        // shown page is left unchanged.
        WebViewClient bare = new InterceptedWebViewClient("univercity", null, null);
        assertTrue(bare.shouldOverrideUrlLoading(view, "univercity://localhost/information_items/none"));
        assertTrue(html(activity).contains("Call us"));
    }

    @Test
    public void recreationKeepsTheDrawerPageItsContentAndTitle() throws Exception {
        start(R.id.action_deals);
        MainActivity activity = recreate();

        assertEquals("Deals", activity.getActionBar().getTitle());
        assertEquals(R.id.action_deals, activity.getCurrentAction());
        assertTrue(html(activity).contains("Two for one"));
    }

    @Test
    public void aPageMadeWithoutArgumentsRefetchesOnResumeAndShowsNewContent() throws Exception {
        MainActivity activity = start(0);
        Update fresh = new Update();
        fresh.identifier = "fresh";
        fresh.createdAt = "2026-12-01T00:00:00Z";
        fresh.updatedAt = fresh.createdAt;
        fresh.header = "<html><body><p>Fresh</p></body></html>";
        fresh.url = "http://localhost/updates/fresh";
        // Stored after the page was made, so only the refetch on resume can show it.
        fresh.upsert();

        controller.pause().resume();
        settle();
        // The fresh update's body now comes before Opening night.
        assertTrue(html(activity).contains("<p>Fresh</p><h2>Opening night</h2>"));
    }

    @Test
    public void withNothingStoredTheUpdatesPageOpensEmptyAndTheBannerOpensNothing() throws Exception {
        Intent intent = LoadingTest.runLoading();
        // Rows are removed after loading and before the activity opens, so the page is built from
        // an empty table.
        for (Update update : Updates.all()) {
            update.delete();
        }
        for (Advertisement advertisement : Advertisement.all()) {
            advertisement.delete();
        }
        controller = AppHost.open(intent);
        MainActivity activity = (MainActivity) controller.get();
        // With no updates stored the page data is the empty string.
        assertEquals("", html(activity));

        // With no advertisement stored, tapping the banner starts no activity.
        AppHost.find(activity.findViewById(R.id.advertisement), ImageView.class).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        settle();
        assertTrue(html(activity).contains("<h2>Welcome</h2>"));
    }

    @Test
    public void switchingToAnActionWithoutFragmentLeavesThePageEmpty() throws Exception {
        MainActivity activity = start(0);
        // switchToFragment is private in DrawerActivity, so it is reached by reflection; 12345
        // matches no drawer item.
        Method switchTo = DrawerActivity.class.getDeclaredMethod("switchToFragment", int.class);
        switchTo.setAccessible(true);
        switchTo.invoke(activity, 12345);
        settle();

        // The unknown action is still recorded as current, but no WebView is shown.
        assertEquals(12345, activity.getCurrentAction());
        assertNull(page(activity));
    }

    @Test
    public void breadCrumbStackKeepsItsOrderThroughAParcel() {
        ActionBreadCrumbStack stack = new ActionBreadCrumbStack();
        for (String title : new String[]{"a", "b", "c"}) {
            stack.push(new ActionBreadCrumb(1, title));
        }
        Parcel parcel = Parcel.obtain();
        stack.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from its start.
        parcel.setDataPosition(0);
        ActionBreadCrumbStack copy = ActionBreadCrumbStack.CREATOR.createFromParcel(parcel);

        // Writing to the parcel leaves the original stack as it was, and the copy pops in the same
        // order, c first.
        assertEquals(3, stack.size());
        assertEquals("c", stack.peek().title);
        assertEquals("c", copy.pop().title);
        assertEquals("b", copy.pop().title);
        assertEquals("a", copy.pop().title);
    }

    @Test
    public void dayProgramIsTodaysElseTheFirstOfTheProgram() throws Exception {
        // Loading stores the bundled default programme, which the checks below rely on.
        start(0);
        DayProgram other = new DayProgram();
        other.identifier = "default-2026-06-02";
        other.updatedAt = "2026-01-01";
        other.upsert();

        // On a day matching a stored day's identifier, that day is returned.
        SystemClock.setCurrentTimeMillis(Instant.parse("2026-06-02T12:00:00Z").toEpochMilli());
        assertEquals("default-2026-06-02", DayProgram.getFor("default").identifier);
        // On a day with no matching identifier the programme's first day is returned.
        SystemClock.setCurrentTimeMillis(Instant.parse("2026-07-01T12:00:00Z").toEpochMilli());
        assertEquals("default-2026-06-01", DayProgram.getFor("default").identifier);

        // An unknown programme and a programme with no days both give null.
        assertNull(DayProgram.getFor("none"));
        Program empty = new Program();
        empty.identifier = "empty";
        empty.id = 99;
        empty.upsert();
        assertNull(DayProgram.getFor("empty"));
    }

    @Test
    public void nowAnchorRoundsToTheNearestHalfHourAndScrollsWithValidScript() {
        // Local times and the anchor each should give: 15:50 rounds up to 16:00, 15:40 and 15:10
        // round down, and 7:10 gives now-9:00 rather than 7:00.
        String[][] cases = {{"15:50", "now-16:00"}, {"15:40", "now-15:30"}, {"15:10", "now-15:00"}, {"7:10", "now-9:00"}};
        TimeZone saved = TimeZone.getDefault();
        try {
            for (String[] time : cases) {
                String[] parts = time[0].split(":");
                // Milliseconds since local midnight: 15:50 gives (15 × 60 + 50) × 60000 =
                // 57000000.
                long local = (Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60_000;
                // The offset is the wanted time of day minus the current UTC time of day, so local
                // time now reads as the case's time.
                TimeZone.setDefault(new SimpleTimeZone((int) (local - System.currentTimeMillis() % 86_400_000), "T"));
                WebView view = new WebView(RuntimeEnvironment.getApplication());
                // onPageFinished loads a javascript: URL that scrolls to the now anchor.
                new InterceptedNowWebViewClient("univercity", null, null).onPageFinished(view, "http://localhost/");

                String url = shadowOf(view).getLastLoadedUrl();
                assertTrue(url, url.contains("'" + time[1] + "'"));
                // Rhino compiles the script without the javascript: prefix; a syntax error throws
                // and fails the test. exit pairs the enter.
                Context.enter().compileString(url.substring("javascript:".length()), "now", 1, null);
                Context.exit();
            }
        } finally {
            // Restores the default time zone so later tests see the real one.
            TimeZone.setDefault(saved);
        }
    }
}
