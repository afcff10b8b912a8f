/*
 * Runs the loading screen against a MockWebServer that answers every collection request with the
 * shared status code. updates.xml gets the given body and every other collection an empty root
 * element named after it. runLoading launches the app and waits for the activity it starts; the
 * tests then check stored rows, recorded request paths and the since parameter of the next fetch.
 * The last test sends result codes straight into the loading screen's ResultReceiver to check the
 * progress bar, the view switcher and when MainActivity opens.
 */
package io.univercity.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import io.univercity.api.models.Update;
import io.univercity.api.service.ProgramsFetchService;
import io.univercity.api.service.UpdatesFetchService;
import io.univercity.host.AppHost;
import io.univercity.top.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The start: the loading screen syncs every collection, then opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {
    /**
     * The since value of a first fetch, before any 200 answer has stored a later time.
     */
    static final long RELEASE_TIMESTAMP = 1767225600L;
    /**
     * A single Update, news, whose Header is whole HTML kept in CDATA so the XML parser does not
     * read its tags.
     */
    static final String NEWS = "<Updates><Update><Id>9</Id><Identifier>news</Identifier><Title>News</Title>"
            + "<Content>News</Content><Header><![CDATA[<html><body>News</body></html>]]></Header>"
            + "<CreatedAt>2026-03-01T09:00:00Z</CreatedAt><UpdatedAt>2026-03-01T09:00:00Z</UpdatedAt>"
            + "<Url>http://localhost/updates/news</Url></Update></Updates>";

    private MockWebServer server;
    /**
     * Status used for every answer; a test sets it before serve.
     */
    private int code = 200;
    /**
     * CopyOnWriteArrayList because the dispatcher adds paths on server threads while the test
     * reads the list.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();

    /** Starts the API on api_host's port, answering code: updates.xml with body, the others empty. */
    MockWebServer serve(String updates) throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request.getPath());
                // Takes the collection name from the path, so a path for information_items.xml
                // gives information_items; the root is then InformationItems, and any other name
                // just has its first letter raised, as programs gives Programs.
                String name = request.getPath().replaceAll("^/api/v1/(\\w+)\\.xml.*", "$1");
                String root = name.equals("information_items") ? "InformationItems"
                        : Character.toUpperCase(name.charAt(0)) + name.substring(1);
                return new MockResponse().setResponseCode(code).setBody(name.equals("updates") ? updates : "<" + root + "/>");
            }
        });
        server.start(80);
        return server;
    }

    @After
    public void stopServer() throws Exception {
        // A test that never calls serve leaves server null.
        if (server != null) {
            server.shutdown();
        }
    }

    static Intent runLoading() throws InterruptedException {
        AppHost.launch();
        // Waits for the loading screen to start its next activity and returns that intent.
        return AppHost.runUntilActivityStarted(30_000, null);
    }

    @Test
    public void firstSyncStoresNewItemsThenOpensMainAndFetchesIncrementally() throws Exception {
        serve(NEWS);
        Intent main = runLoading();

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("News", Update.get("news").title);
        // welcome comes from the bundled data, news from the server's body.
        assertNotNull(Update.get("welcome"));
        // Five requests: one for each fetch the loading screen starts.
        assertEquals(5, requests.size());
        assertTrue(requests.contains("/api/v1/updates.xml?since=" + RELEASE_TIMESTAMP));

        // The 200 answer stored its request time as the last fetch, and the next fetch starts there.
        UpdatesFetchService.start(RuntimeEnvironment.getApplication(), "localhost");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        long since = Long.parseLong(next.getData().getQueryParameter("since"));
        // since lies after the release timestamp and no later than now in seconds, so it is the
        // time of the 200 request.
        assertTrue(since > RELEASE_TIMESTAMP && since <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void aServerErrorLeavesTheNextFetchAskingSinceTheSameTime() throws Exception {
        // Every answer fails, including updates.xml.
        code = 500;
        serve(NEWS);
        runLoading();

        ProgramsFetchService.start(RuntimeEnvironment.getApplication(), "localhost");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(String.valueOf(RELEASE_TIMESTAMP), next.getData().getQueryParameter("since"));
    }

    @Test
    public void withoutServerTheLoadingStillFinishesOnTheBundledData() throws Exception {
        // No server runs here, so every fetch fails, yet loading still ends on the bundled rows:
        // welcome is present and news is not.
        Intent main = runLoading();

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNotNull(Update.get("welcome"));
        assertNull(Update.get("news"));
    }

    @Test
    public void onlyCountedResultsMoveTheBarAndTheFifthOpensMain() {
        // get() returns the launched activity before its services run, so the test drives the
        // receiver itself.
        Activity loading = AppHost.launch().get();
        ProgressBar bar = (ProgressBar) loading.findViewById(R.id.loading_progress);
        ViewSwitcher switcher = (ViewSwitcher) loading.findViewById(R.id.loading_context);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ResultReceiver receiver = service.getParcelableExtra("io.univercity.api.service.EXTRA_RESULT_RECEIVER");
        // A max of 500 fits the values below: 100 for each of five counted results.
        assertEquals(500, bar.getMax());

        // 999 is not counted: the bar stays indeterminate and the switcher stays on its first
        // child.
        receiver.send(999, null);
        idle(Duration.ofSeconds(1));
        assertTrue(bar.isIndeterminate());
        assertEquals(0, switcher.getDisplayedChild());

        // 200 and 0 both count: two results give a determinate bar at 200 and switch to the advert
        // image.
        receiver.send(200, null);
        receiver.send(0, null);
        idle(Duration.ofSeconds(1));
        assertFalse(bar.isIndeterminate());
        assertEquals(200, bar.getProgress());
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals(R.drawable.advert,
                shadowOf(((ImageView) switcher.getCurrentView()).getDrawable()).getCreatedFromResId());

        // Four counted results so far, and MainActivity has not been started.
        receiver.send(200, null);
        receiver.send(200, null);
        idle(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A 500 counts as well; being the fifth it fills the bar to 500 and starts MainActivity.
        receiver.send(500, null);
        idle(Duration.ofSeconds(1));
        assertEquals(500, bar.getProgress());
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Moves the main looper's clock forward by duration, running what falls due, so posted UI
     * updates happen before the asserts.
     */
    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
