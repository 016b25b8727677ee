/*
 * Robolectric tests for the app's forum writing flows, run from the app's start on a phone-sized
 * screen, each against a local server whose stored rows the tests check. A test logs in with
 * loggedIn and opens an editor by clicking, as a user would. It then builds each picker screen
 * from the intent the app started, using pick, choose and chooseCate, and hands the picker's
 * result back with receiveResult. Photo picking reads PNG files written to the external pictures
 * folder. Video picking goes through the Videos provider plus shadow media metadata. Most checks
 * end by reading the last row the server stored in a table.
 */
package com.solvara.diaoyu;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvara.diaoyu.activity.MainActivity;
import com.solvara.diaoyu.db.ForumDbHelper;
import com.solvara.diaoyu.view.fragment.PublishFragment;
import com.solvara.diaoyu.activity.forum.ForumSelectCateActivity;
import com.solvara.diaoyu.activity.forum.ForumTempActivity;
import com.solvara.diaoyu.activity.forum.ForumWriteActivity;
import com.solvara.diaoyu.activity.forum.ForumWriteShortActivity;
import com.solvara.diaoyu.activity.forum.ForumWriteSwipActivity;
import com.solvara.diaoyu.activity.forum.capture.SelectBaitActivity;
import com.solvara.diaoyu.activity.forum.ForumWriteVideoActivity;
import com.solvara.diaoyu.activity.forum.capture.SelectFishActivity;
import com.solvara.diaoyu.activity.forum.ReplyActivity;
import com.solvara.diaoyu.activity.forum.ThreadDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.solvara.diaoyu.ContentJobsTest.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing in the forum (reply, long post, short post, video post, drafts), from the app's start, on a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ForumWriteJobsTest {
    /**
     * Started fresh before each test and stopped after it; its state holds the tables that last()
     * reads.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
        // Marks external storage as mounted, so code that checks
        // Environment.getExternalStorageState sees it usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FILES is static and outlives a single test, so it is cleared here. That keeps each
        // test's first clip at index 0, which the content URI and Videos.FILES.get(0) rely on.
        Videos.FILES.clear();
    }

    @After
    public void stopServer() throws Exception {
        AppRun.stop(server);
    }

    /** Small PNG files in the device's pictures folder, where the photo picker looks. */
    private static void pictures(int count) throws Exception {
        // mkdirs makes sure the public pictures folder exists before any file is written into it.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            // Each 40×30 bitmap gets a fill colour shifted by i * 0x1000, so the files differ in
            // content.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff3366cc + i * 0x1000);
            // The files are named catch0.png, catch1.png and so on; the stream is closed by
            // try-with-resources even if compress throws.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "catch" + i + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Ticks the first n files in the photo picker that the app opened, then "完成". */
    private static void pick(int n) throws Exception {
        // The next unconsumed started intent must be the gallery's picker; the picker is built and
        // set up from that intent.
        Activity picker = Robolectric.buildActivity(cn.finalteam.galleryfinal.PhotoSelectActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = find(picker, ListView.class);
        // Clicks list positions 0 to n-1, so at least n pictures must have been written first.
        for (int i = 0; i < n; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        // Confirming with "完成" is what returns the chosen photos to the app.
        click(picker, "完成");
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(Activity a, Class<T> type) {
        return (T) find(a.getWindow().getDecorView(), type);
    }

    /**
     * Depth-first search that checks v itself before its children and returns the first match in
     * child order, or null.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks the shown text, or the nearest parent of it that listens to clicks. */
    private static void click(Activity a, String text) {
        // shownText from ContentJobsTest finds the view showing the text; the assertion message
        // names the missing text.
        View v = shownText(a.getWindow().getDecorView(), text);
        assertNotNull("on screen: " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private static MainActivity loggedIn() throws Exception {
        // The 1000 ms settle lets the home screen's first loads finish; the 300 ms after login
        // lets the logged-in state reach the screens.
        MainActivity main = AppRun.launch().get();
        AppRun.settle(1000);
        AppRun.login(main, "13800138000", "diaoyu123");
        AppRun.settle(300);
        return main;
    }

    @Test
    public void replyWithImagesComesBackIntoTheThread() throws Exception {
        pictures(2);
        MainActivity main = loggedIn();
        // The first thread row is opened by clicking its title on the home screen.
        Map<String, Object> thread = server.state.table("threads").get(0);
        click(main, String.valueOf(thread.get("title")));
        ThreadDetailActivity detail = AppRun.open(main);
        AppRun.settle(1500);
        detail.findViewById(R.id.btn_reply_con).performClick();
        Intent asked = AppRun.nextStarted(detail);
        // The reply screen is built from the kept intent asked, so that intent can be passed to
        // receiveResult later.
        final ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, asked).setup().get();
        // Publishing stays disabled while the message is empty.
        assertFalse(reply.findViewById(R.id.header_publish).isEnabled());
        // reply_img_show shows the image area, and replay_img_add then opens the photo picker.
        reply.findViewById(R.id.reply_img_show).performClick();
        reply.findViewById(R.id.replay_img_add).performClick();
        pick(2);
        ((EditText) reply.findViewById(R.id.reply_message)).setText("好大的鱼");
        reply.findViewById(R.id.header_publish).performClick();
        assertTrue(AppRun.waitFor(() -> reply.isFinishing()));

        Map<String, Object> saved = last("replies");
        assertEquals(thread.get("id"), saved.get("target"));
        assertEquals(2, ((List<?>) saved.get("pictures")).size());
        // The stored message is the text followed by one {img:...} token per uploaded picture; the
        // first URL contains /upload/.
        assertTrue(String.valueOf(saved.get("msg")).matches("好大的鱼\\{img:http.*/upload/.*\\}\\{img:.*\\}"));
        assertEquals(2000, shadowOf(reply).getResultCode());
        // The reply's result code 2000 and its intent are handed back to the detail screen. The
        // screen then loads a javascript:addReply(...) URL carrying the new reply's text and id.
        shadowOf(detail).receiveResult(asked, 2000, shadowOf(reply).getResultIntent());
        String js = shadowOf((android.webkit.WebView) detail.findViewById(R.id.activity_thread)).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:addReply(") && js.contains("好大的鱼") && js.contains("\"id\":\"" + saved.get("id") + "\""));
    }

    /** The editor that the home page's publish button and its menu entry open. */
    private static Activity fromPublishMenu(MainActivity main, int entry) throws Exception {
        // The publish button shows a popup window, and entry is the id of the menu item clicked in
        // its content view.
        main.findViewById(R.id.btn_publis_forum).performClick();
        AppRun.settle(300);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(entry).performClick();
        Activity editor = AppRun.open(main);
        AppRun.settle(200);
        return editor;
    }

    @Test
    public void longPostWithCatchTagsAndImagesShowsInItsBoard() throws Exception {
        pictures(3);
        MainActivity main = loggedIn();
        final ForumWriteSwipActivity editor = (ForumWriteSwipActivity) fromPublishMenu(main, R.id.pop_fish);
        assertEquals("渔获展示", ((TextView) editor.findViewById(R.id.header_title)).getText().toString());
        ((EditText) editor.findViewById(R.id.forum_title)).setText("水库爆护");
        AppRun.settle(100);
        ((EditText) editor.findViewById(R.id.edit_desc)).setText("早上五点出发到水库");
        editor.findViewById(R.id.header_publish).performClick();
        // The image count is checked before the text length, as the first toast shows even though
        // the text is also short.
        assertEquals("渔获请上传至少3张图片", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.btn_add_img).performClick();
        pick(3);
        AppRun.settle(100);
        editor.findViewById(R.id.header_publish).performClick();
        // With three images attached, the nine-character description is refused as too short; the
        // longer text that follows passes.
        assertEquals("内容太短", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.edit_desc)).setText("早上五点出发到水库，中午收竿");
        // Tags the catch as "鲫鱼" through SelectFishActivity; the stored thread's tag must contain
        // it.
        choose(editor, R.id.ll_select_fish, SelectFishActivity.class, "鲫鱼");

        editor.findViewById(R.id.header_publish).performClick();
        assertTrue(AppRun.waitFor(() -> editor.isFinishing()));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> thread = last("threads");
        assertEquals(11L, thread.get("catid"));
        assertEquals(3, ((List<?>) thread.get("pictures")).size());
        // A long post stores its text wrapped in <p> followed by exactly three {img:...} tokens,
        // and lands in board 11.
        assertTrue(String.valueOf(thread.get("msg")).matches("<p>早上五点出发到水库，中午收竿</p>(\\{img:[^}]+\\}){3}"));
        assertTrue(String.valueOf(thread.get("tag")).contains("鲫鱼"));

        main.findViewById(R.id.rbDiscover).performClick();
        AppRun.settle(300);
        // The board opened from Discover must list the new thread's title.
        click(main, "渔获展示");
        Activity board = AppRun.open(main);
        AppRun.settle(1000);
        assertTrue(AppRun.visibleTexts(board).contains("水库爆护"));
    }

    /** Opens a picker for result from the editor, picks the shown text in it, submits, and hands its result back. */
    private static void choose(Activity editor, int row, Class<? extends Activity> picker, String text) throws Exception {
        // The row click starts the picker for result; asked is kept so the result can be routed
        // back.
        editor.findViewById(row).performClick();
        Intent asked = AppRun.nextStarted(editor);
        Activity screen = Robolectric.buildActivity(picker, asked).setup().get();
        click(screen, text);
        // The picker's header_publish sets its result, and that result and intent are passed back
        // to the editor.
        screen.findViewById(R.id.header_publish).performClick();
        shadowOf(editor).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void shortPostWithBaitAndImagesIsPublished() throws Exception {
        pictures(3);
        MainActivity main = loggedIn();
        // The pop_prop menu entry opens the short editor, which publishes from
        // forum_bottom_publish.
        final ForumWriteShortActivity editor = (ForumWriteShortActivity) fromPublishMenu(main, R.id.pop_prop);
        ((EditText) editor.findViewById(R.id.forum_title)).setText("黑坑一日");
        ((EditText) editor.findViewById(R.id.forum_content)).setText("上午三条，下午空军");
        editor.findViewById(R.id.btn_forum_image_add).performClick();
        pick(3);
        choose(editor, R.id.ll_select_bait, SelectBaitActivity.class, "蚯蚓");
        editor.findViewById(R.id.forum_bottom_publish).performClick();
        assertTrue(AppRun.waitFor(() -> editor.isFinishing()));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> thread = last("threads");
        assertEquals(11L, thread.get("catid"));
        // Unlike the long post, the short post's text is stored as typed, without <p>, and is_show
        // is the string "1".
        assertEquals("上午三条，下午空军", thread.get("msg"));
        assertEquals("1", thread.get("is_show"));
        assertEquals(3, ((List<?>) thread.get("pictures")).size());
        assertTrue(String.valueOf(thread.get("tag")).contains("蚯蚓"));
    }

    @Test
    public void draftIsAutosavedReopenedInItsEditorAndDeleted() throws Exception {
        MainActivity main = loggedIn();
        ForumWriteSwipActivity editor = (ForumWriteSwipActivity) fromPublishMenu(main, R.id.pop_fish);
        ((EditText) editor.findViewById(R.id.forum_title)).setText("没写完的帖子");
        AppRun.settle(100);
        ((EditText) editor.findViewById(R.id.edit_desc)).setText("先记下今天的鱼情");
        // Moves the main looper's clock forward two minutes, so delayed tasks posted for that span
        // run, among them the draft autosave this test expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        ForumDbHelper drafts = new ForumDbHelper(RuntimeEnvironment.getApplication());
        // One draft row is expected from the draft database's getLimitRecord called with 1 and
        // 100.
        assertEquals(1, drafts.getLimitRecord(1, 100).size());
        editor.finish();

        main.findViewById(R.id.rbProfile).performClick();
        AppRun.settle(300);
        main.findViewById(R.id.user_forum_tmp).performClick();
        ForumTempActivity list = AppRun.open(main);
        AppRun.settle(100);
        List<String> shown = AppRun.visibleTexts(list);
        // The drafts list shows the "[新贴]" label next to the title.
        assertTrue(shown.toString(), shown.contains("[新贴]") && shown.contains("没写完的帖子"));

        list.findViewById(R.id.btn_forum_edit).performClick();
        // Editing a draft reopens ForumWriteSwipActivity with the saved title and description
        // filled in.
        Activity reopened = AppRun.open(list);
        AppRun.settle(200);
        assertEquals(ForumWriteSwipActivity.class, reopened.getClass());
        assertEquals("没写完的帖子", ((EditText) reopened.findViewById(R.id.forum_title)).getText().toString());
        assertEquals("先记下今天的鱼情", ((EditText) reopened.findViewById(R.id.edit_desc)).getText().toString());

        list.findViewById(R.id.btn_forum_remove).performClick();
        // Confirming the delete dialog removes the draft from the list and from the database.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        assertFalse(AppRun.visibleTexts(list).contains("没写完的帖子"));
        assertTrue(drafts.getLimitRecord(1, 100).isEmpty());
    }

    /** A video file on the device, found by the content provider that a video pick answers with. */
    public static class Videos extends ContentProvider {
        /**
         * Paths of the clips that video() wrote; a URI's last path segment is an index into this
         * list.
         */
        static final List<String> FILES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data"});
            c.addRow(new Object[]{1, FILES.get(Integer.parseInt(uri.getLastPathSegment()))});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports video/mp4, whatever it names.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert, delete and update change nothing and return null or 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A recorded clip of the given size and length, as the gallery hands it back to a pick. */
    private static Intent video(int bytes, int seconds) throws Exception {
        // The first clip after a clear is clip0.mp4 in the cache folder, because the name uses the
        // list's current size.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip" + Videos.FILES.size() + ".mp4");
        byte[] data = new byte[bytes];
        // The seed is the byte count, so clips of the same size have the same content; the video
        // test compares the stored bytes with this file.
        new java.util.Random(bytes).nextBytes(data);
        java.nio.file.Files.write(file.toPath(), data);
        // The duration is given in milliseconds, for example 8 seconds as "8000". A 32×24 frame at
        // time 1 gives the editor a picture to take from the clip.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + seconds * 1000);
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, frame);
        Videos.FILES.add(file.getPath());
        // The returned URI carries the clip's new index, matching what Videos.query looks up.
        return new Intent().setData(Uri.parse("content://test.videos/video/" + (Videos.FILES.size() - 1)));
    }

    /** Picks a category in ForumSelectCateActivity, opened by the editor for result 1000. */
    private static void chooseCate(Activity editor, String title) throws Exception {
        // The editor's next started intent must be the category picker; clicking a title there
        // sets the picker's result, which is passed back.
        Intent asked = AppRun.nextStarted(editor);
        Activity cates = Robolectric.buildActivity(ForumSelectCateActivity.class, asked).setup().get();
        click(cates, title);
        shadowOf(editor).receiveResult(asked, shadowOf(cates).getResultCode(), shadowOf(cates).getResultIntent());
    }

    /** The video editor, opened by its explicit Intent, with title, text and board filled in. */
    private ForumWriteVideoActivity videoEditor(String title, String content, String cate) throws Exception {
        // The provider is registered under the authority test.videos before the editor exists, so
        // picked URIs resolve.
        Robolectric.buildContentProvider(Videos.class).create("test.videos");
        MainActivity main = loggedIn();
        ForumWriteVideoActivity editor = Robolectric.buildActivity(ForumWriteVideoActivity.class,
                new Intent(main, ForumWriteVideoActivity.class)).setup().get();
        ((EditText) editor.findViewById(R.id.forum_title)).setText(title);
        ((EditText) editor.findViewById(R.id.forum_content)).setText(content);
        // Clicking header_title is what opens the category picker, and chooseCate consumes it.
        editor.findViewById(R.id.header_title).performClick();
        chooseCate(editor, cate);
        return editor;
    }

    @Test
    public void videoPostGoesToTheStorageStandInInChunksAndWaitsForReview() throws Exception {
        final ForumWriteVideoActivity editor = videoEditor("夜钓鲫鱼", "二十秒的小视频", "台钓");
        editor.findViewById(R.id.btn_video_select).performClick();
        // A 700 KiB, 8-second clip is handed back as if picked from the gallery.
        shadowOf(editor).receiveResult(AppRun.nextStarted(editor), Activity.RESULT_OK, video(700 * 1024, 8));
        // Publishing can only start once the upload has produced a key and the progress dialog is
        // gone.
        assertTrue(AppRun.waitFor(() -> keyed(editor) && !ShadowDialog.getLatestDialog().isShowing()));
        Map<String, Object> stored = last("qiniu_files");
        // The stored size is 700 × 1024 = 716800 bytes, and the stored bytes must equal the clip
        // file exactly.
        assertEquals(700 * 1024L, stored.get("fsize"));
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new File(Videos.FILES.get(0)).toPath()),
                server.state.files.get(stored.get("path"))));

        editor.findViewById(R.id.forum_bottom_publish).performClick();
        assertTrue(AppRun.waitFor(() -> editor.isFinishing()));
        Map<String, Object> thread = last("threads");
        assertEquals("夜钓鲫鱼", thread.get("title"));
        // The thread is stored in board 15, chosen as "台钓", with the upload key as its video and
        // one picture. The toast says it is awaiting review.
        assertEquals(15L, thread.get("catid"));
        assertEquals(stored.get("key"), thread.get("video"));
        assertEquals(1, ((List<?>) thread.get("pictures")).size());
        assertEquals("发布成功，等待审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void legacyEditorFromThePublishPagePostsTextAndImage() throws Exception {
        pictures(1);
        MainActivity main = loggedIn();
        // commitNow attaches PublishFragment at once, so btn_forum_fish exists for the next line.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new PublishFragment()).commitNow();
        main.findViewById(R.id.btn_forum_fish).performClick();
        final ForumWriteActivity editor = AppRun.open(main);
        ((EditText) editor.findViewById(R.id.forum_title)).setText("老编辑器");
        editor.findViewById(R.id.header_publish).performClick();
        // The old editor needs a category before anything else, so publishing with only a title
        // gives "请选择类别".
        assertEquals("请选择类别", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.header_title).performClick();
        chooseCate(editor, "路亚");
        ((EditText) editor.findViewById(R.id.edit_desc)).setText("翘嘴一条，鲈鱼两条");
        editor.findViewById(R.id.btn_add_img).performClick();
        pick(1);
        AppRun.settle(100);
        editor.findViewById(R.id.header_publish).performClick();
        assertTrue(AppRun.waitFor(() -> editor.isFinishing()));
        Map<String, Object> thread = last("threads");
        assertEquals(13L, thread.get("catid"));
        // "路亚" puts the post in board 13, and the message is the <p> text followed by one image
        // token.
        assertTrue(String.valueOf(thread.get("msg")).matches("<p>翘嘴一条，鲈鱼两条</p>\\{img:[^}]+\\}"));
    }

    @Test
    public void replyTakesAtMostThreeImagesAndStaysOpenWhenTheServerRefuses() throws Exception {
        pictures(4);
        MainActivity main = loggedIn();
        Map<String, Object> thread = server.state.table("threads").get(0);
        click(main, String.valueOf(thread.get("title")));
        ThreadDetailActivity detail = AppRun.open(main);
        AppRun.settle(1500);
        detail.findViewById(R.id.btn_reply_con).performClick();
        // Here the reply screen is opened with AppRun.open, since no result is passed back in this
        // test.
        final ReplyActivity reply = AppRun.open(detail);
        EditText text = reply.findViewById(R.id.reply_message);
        // Text made only of spaces keeps publishing disabled.
        text.setText("   ");
        assertFalse(reply.findViewById(R.id.header_publish).isEnabled());
        reply.findViewById(R.id.reply_img_show).performClick();
        reply.findViewById(R.id.replay_img_add).performClick();
        pick(4);
        // After four pictures are picked, adding again gives the three-image limit toast.
        reply.findViewById(R.id.replay_img_add).performClick();
        assertEquals("最多只能为3张", ShadowToast.getTextOfLatestToast());

        // With the thread gone from the server, the reply is refused with "内容不存在". The screen
        // stays open and no reply row is added, yet the three uploads are already stored.
        server.state.table("threads").remove(thread);
        text.setText("沙发");
        int replies = server.state.table("replies").size();
        reply.findViewById(R.id.header_publish).performClick();
        assertTrue(AppRun.waitFor(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(reply.isFinishing());
        assertEquals(replies, server.state.table("replies").size());
        assertEquals(3, server.state.table("uploads").size());
    }

    @Test
    public void friendCircleStatusNeedsContentAndTakesNoCategory() throws Exception {
        MainActivity main = loggedIn();
        main.findViewById(R.id.rbDiscover).performClick();
        AppRun.settle(300);
        main.findViewById(R.id.dis_friend_circle).performClick();
        Activity circle = AppRun.open(main);
        circle.findViewById(R.id.write).performClick();
        final ForumWriteShortActivity editor = AppRun.open(circle);
        // The friend-circle editor comes with "钓友圈" as its title and hides the category header.
        assertEquals("钓友圈", ((EditText) editor.findViewById(R.id.forum_title)).getText().toString());
        assertFalse(editor.findViewById(R.id.header_title_ll).isShown());
        editor.findViewById(R.id.header_publish).performClick();
        // With the title filled, an empty body gives the content toast; with both empty, the title
        // toast comes, so the title is checked first.
        assertEquals("内容不允许为空", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.forum_title)).setText("");
        editor.findViewById(R.id.header_publish).performClick();
        assertEquals("标题不允许为空", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.forum_title)).setText("钓友圈");
        ((EditText) editor.findViewById(R.id.forum_content)).setText("今天风大，没出钓");
        editor.findViewById(R.id.header_publish).performClick();
        assertTrue(AppRun.waitFor(() -> editor.isFinishing()));
        Map<String, Object> status = last("threads");
        // A friend-circle status is stored in board 12, with the text as typed.
        assertEquals(12L, status.get("catid"));
        assertEquals("今天风大，没出钓", status.get("msg"));
    }

    @Test
    public void videoOverTwentySecondsIsRefusedAndASmallOneGoesUpInOneForm() throws Exception {
        final ForumWriteVideoActivity editor = videoEditor("短视频", "抛竿", "路亚");
        editor.findViewById(R.id.btn_video_select).performClick();
        shadowOf(editor).receiveResult(AppRun.nextStarted(editor), Activity.RESULT_OK, video(1000, 20));
        // A 20-second clip is refused, so the limit is below 20 s. No video is kept, publishing
        // reports it as empty, and nothing reaches the upload table.
        assertEquals("最大不超过20s", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.header_publish).performClick();
        assertEquals("视频内容为空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.table("qiniu_files").isEmpty());

        editor.findViewById(R.id.btn_video_select).performClick();
        // A 19-second, 100 KiB clip is accepted, and its stored size is 102400 bytes.
        shadowOf(editor).receiveResult(AppRun.nextStarted(editor), Activity.RESULT_OK, video(100 * 1024, 19));
        assertTrue(AppRun.waitFor(() -> keyed(editor)));
        editor.findViewById(R.id.header_publish).performClick();
        assertTrue(AppRun.waitFor(() -> editor.isFinishing()));
        assertEquals(last("qiniu_files").get("key"), last("threads").get("video"));
        assertEquals(100 * 1024L, last("qiniu_files").get("fsize"));
    }

    /** The editor has the storage's answer for its video: publishing may start. */
    private static boolean keyed(ForumWriteVideoActivity editor) throws Exception {
        // Reads the private strKey field through reflection; getDeclaredField throws
        // NoSuchFieldException if the field is absent, and the test fails.
        java.lang.reflect.Field key = ForumWriteVideoActivity.class.getDeclaredField("strKey");
        key.setAccessible(true);
        return !"".equals(key.get(editor));
    }

    /**
     * The last row in insertion order; an empty table throws IndexOutOfBoundsException.
     */
    private Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = server.state.table(table);
        return rows.get(rows.size() - 1);
    }
}
