package com.solvara.diaoyu;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.diao.DiaoDetailActivity;
import com.solvara.diaoyu.activity.diao.DiaoListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 30-36: fishing spots and tackle stores, their details, reviews and adding them. */
@RunWith(RobolectricTestRunner.class)
public class SpotStoreJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The rows of a screen's pull-to-refresh list, once it has some. */
    static ListView rows(final Activity a) throws Exception {
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_scrollview)).getRefreshableView();
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        return list;
    }

    static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    @Test
    public void findSpotsAndOpenOne() throws Exception {
        MainActivity main = LocalJobsTest.localTab();
        main.findViewById(R.id.diaodian).performClick();
        DiaoListActivity spots = AppRun.open(main);
        ListView list = rows(spots);
        System.out.println("rows " + count(list) + " " + AppRun.visibleTexts(spots));
        row(list, 0).performClick();
        DiaoDetailActivity detail = AppRun.open(spots);
        AppRun.settle(1500);
        System.out.println(AppRun.visibleTexts(detail));
    }
}
