package com.solvara.diaoyu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.solvara.diaoyu.activity.LoginActivity;
import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.activity.SplashActivity;
import com.solvara.diaoyu.network.ServerHttp;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android starts it (the manifest's Application, then the launcher SplashActivity) under
 * Robolectric against stubs/server, for the start command and the tests.
 */
public final class AppRun {

    private AppRun() {
    }

    /** The backend stand-in on 127.0.0.1:8081, where the HTTP DNS setting of the build points the app. */
    public static StubServer startServer() throws Exception {
        return StubServer.start(StubServer.DEFAULT_PORT);
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds (Volley answers
     * on its own threads) or 30 s pass.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Lets the app run for a while, and on until the server has answered each request it sent: delayed posts run. */
    public static void settle(long millis) throws Exception {
        final long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return System.nanoTime() > end && answered();
            }
        });
    }

    /** Whether the app's Volley queue holds no request whose answer is still to be handed on. */
    private static boolean answered() throws Exception {
        RequestQueue queue = queue();
        if (queue == null) {
            return true;
        }
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(queue);
        synchronized (requests) {
            return requests.isEmpty();
        }
    }

    /** ServerHttp's queue, or null before the app has made one. */
    private static RequestQueue queue() throws Exception {
        Field instance = ServerHttp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object http = instance.get(null);
        if (http == null) {
            return null;
        }
        Field queue = ServerHttp.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(http);
    }

    /** Ends a test: the app's requests still out are dropped, so that no answer reaches the next test; the server stops. */
    public static void stop(StubServer server) throws Exception {
        RequestQueue queue = queue();
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(com.android.volley.Request<?> request) {
                    return true;
                }
            });
        }
        server.stop();
    }

    /** The first pull-to-refresh list or grid shown under a view, or null. */
    public static PullToRefreshAdapterViewBase<?> pullIn(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof PullToRefreshAdapterViewBase) {
            return (PullToRefreshAdapterViewBase<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PullToRefreshAdapterViewBase<?> found = pullIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The pull-to-refresh list or grid of the screen's first fragment of this class. */
    public static PullToRefreshAdapterViewBase<?> pullOf(FragmentActivity screen, Class<?> fragment) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return pullIn(f.getView());
            }
        }
        throw new AssertionError("no " + fragment.getSimpleName() + " on " + screen.getClass().getSimpleName());
    }

    /** Scrolls a pull-to-refresh list or grid to its end, as a user does to load more. */
    public static void scrollToEnd(PullToRefreshAdapterViewBase<? extends AbsListView> pull) {
        AbsListView view = pull.getRefreshableView();
        int count = view.getAdapter().getCount();
        pull.onScroll(view, 0, count, count);
        pull.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Lets the list's pull-down and then its load-more fail (the server answers path with 500), then checks that
     * neither stays stuck: the pull-down ends, and the next scroll to the end asks the server again.
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbsListView> void failThenLoadMore(final StubServer server, final String path, PullToRefreshAdapterViewBase<T> pull) throws Exception {
        server.failing.add(path);
        pull.setRefreshing(false);
        // as a pull released past the header: setRefreshing alone calls no listener
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        if (listener.get(pull) != null) {
            ((PullToRefreshBase.OnRefreshListener<T>) listener.get(pull)).onRefresh(pull);
        } else {
            Field both = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            both.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener2<T>) both.get(pull)).onPullDownToRefresh(pull);
        }
        settle(1500);
        if (pull.isRefreshing()) {
            throw new AssertionError("a failed pull-down still shows as refreshing");
        }
        scrollToEnd(pull);
        settle(300);
        server.failing.remove(path);
        server.lastParams.remove(path);
        scrollToEnd(pull);
        if (!waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastParams.containsKey(path);
            }
        })) {
            throw new AssertionError("after a failed load-more, the list loads no more");
        }
        settle(1500);
    }

    /** The next screen an activity started, once it has started one. */
    public static Intent nextStarted(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** From SplashActivity to MainActivity, as the launcher starts the app. */
    public static ActivityController<MainActivity> launch() throws Exception {
        ServerHttp.destroy();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent main = nextStarted(splash.get());
        if (main == null) {
            throw new AssertionError("SplashActivity started no screen");
        }
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** Builds and shows the screen that an activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from) throws Exception {
        Intent intent = nextStarted(from);
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Logs in through the login screen that a refused isLogin() opens, as a user types it, and lets the answers that follow arrive. */
    public static void login(BaseFragmentActivity from, String mobile, String password) throws Exception {
        from.isLogin();
        final LoginActivity login = open(from);
        ((EditText) login.findViewById(R.id.user_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.user_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        if (!waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        })) {
            throw new AssertionError("the login screen did not close");
        }
        settle(0);
    }

    /** The texts a person sees on the screen, in drawing order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
