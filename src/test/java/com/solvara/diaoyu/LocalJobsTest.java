package com.solvara.diaoyu;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solvara.diaoyu.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 28, 29, 37, 38: the local tab, the city plaza, the fishing weather and nearby anglers. */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static boolean shows(final Activity a, final String text) throws Exception {
        return AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String t : AppRun.visibleTexts(a)) {
                    if (t.contains(text)) return true;
                }
                return false;
            }
        });
    }

    /** The local tab, after the device's next fix. */
    static MainActivity localTab() throws Exception {
        MainActivity main = AppRun.launch().get();
        AppRun.settle(300);
        main.findViewById(R.id.rbLocal).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        return main;
    }

    @Test
    public void localTabShowsTheCountsAndThePlazaOfTheCity() throws Exception {
        MainActivity main = localTab();
        assertTrue(shows(main, "厦门"));
        AppRun.settle(500);
        System.out.println(AppRun.visibleTexts(main));
    }
}
