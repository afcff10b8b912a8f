/*
 * The app's start on this machine: Robolectric hosts it, AppHost plays the system's part. It runs
 * the launcher activity until it opens the main screen and prints what the screens show. Not a
 * test: it asserts nothing. Run it with: mvn -q test-compile exec:exec@start
 */
package io.univercity.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.univercity.base.activities.DrawerActivity;
import io.univercity.top.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(App.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class App {
        @Test
        public void start() throws InterruptedException {
            Activity loading = AppHost.launch().get();
            System.out.println("Started " + loading.getClass().getName());
            ProgressBar bar = (ProgressBar) loading.findViewById(R.id.loading_progress);
            int[] shown = {-1};
            Intent main = AppHost.runUntilActivityStarted(60_000, () -> {
                if (!bar.isIndeterminate() && bar.getProgress() != shown[0]) {
                    shown[0] = bar.getProgress();
                    System.out.println("Loading " + bar.getProgress() + " / " + bar.getMax());
                }
            });
            if (main == null) {
                System.out.println("The loading screen did not finish within a minute");
                return;
            }
            DrawerActivity activity = (DrawerActivity) AppHost.open(main).get();
            AppHost.runUntilActivityStarted(2_000, null);
            System.out.println("Opened " + activity.getClass().getName() + ", title: " + activity.getActionBar().getTitle());
            ViewGroup drawer = (ViewGroup) activity.findViewById(R.id.navigation_drawer);
            for (int i = 0; i < drawer.getChildCount(); i++) {
                TextView item = (TextView) drawer.getChildAt(i);
                System.out.println("  drawer: " + item.getText() + (item.isSelected() ? " (selected)" : ""));
            }
            WebView page = AppHost.find(activity.findViewById(R.id.container), WebView.class);
            System.out.println("Page:\n" + (page == null ? "(none)" : shadowOf(page).getLastLoadDataWithBaseURL().data));
        }
    }
}
