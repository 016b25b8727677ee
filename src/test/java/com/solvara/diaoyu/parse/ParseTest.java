/*
 * The JSON is written with unquoted keys and single quotes, which org.json accepts. Results are
 * read from Global.data or from the returned ForumCollect.
 */
package com.solvara.diaoyu.parse;

import com.solvara.diaoyu.collect.ad.AdCollectItem;
import com.solvara.diaoyu.collect.forum.ForumCollect;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.config.Global;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The start's parsers: ads, forum categories, and the forum lists of the home page and the notice bar. */
@RunWith(RobolectricTestRunner.class)
public class ParseTest {

    @Test
    public void adsReplaceTheCollectionOnlyWhenEveryEntryParses() throws Exception {
        // The stored type is not copied from the JSON. The first entry has no type and gets "1";
        // the second says '1' and gets "2".
        Parse.parseAd(new JSONObject("{adlist:[{tid:5,title:'a',pic:'p.jpg',url:'https://h/x'},"
                + "{title:'b',pic:'q.jpg',url:'https://h/mall/gold.html',type:'1'}]}"));
        ArrayList<AdCollectItem> ads = Global.data.adCollect.getList();
        assertEquals(2, ads.size());
        assertEquals(5, ads.get(0).tid);
        assertEquals("1", ads.get(0).type);
        assertEquals("2", ads.get(1).type);

        // The second entry lacks pic and url, so the whole batch is rejected. assertSame checks
        // that the very same list instance stays, not just equal contents.
        Parse.parseAd(new JSONObject("{adlist:[{title:'c',pic:'r.jpg',url:'u'},{title:'no pic'}]}"));
        assertSame(ads, Global.data.adCollect.getList());
    }

    @Test
    public void categoriesFillTheListAndTheSpecialShortcuts() throws Exception {
        Parse.parseForumCategory(new JSONObject("{list:[{id:11,title:'渔获',desc:'d',day_num:'3',icon:'i'}],"
                + "spe_list:[{id:16,title:'值得买',desc:'d',day_num:'0',icon:'i'},{id:20,title:'x',desc:'d',day_num:'0',icon:'i'}]}"));
        assertEquals("渔获", Global.data.forumCateCollect.getForumCate(11).title);
        assertEquals(2, Global.data.forumCateCollect.speList.size());
        assertEquals("值得买", Global.data.forumCateCollect.getBuyCate().title);
        // The activity shortcut's title 活动专区 appears nowhere in the input; the only other special
        // entry is titled 'x'.
        assertEquals("活动专区", Global.data.forumCateCollect.getActivityCate().title);
    }

    @Test
    public void forumListsKeepThePostsBeforeTheFirstBadOne() throws Exception {
        JSONObject notify = new JSONObject("{invite_title:'t',list:[{id:1,uid:2,title:'a',pictures:['x.jpg'],"
                + "like_list:[{uid:9,nickname:'n',avatar:'v'}],recommended:1},{id:2,uid:3,title:'b',pictures:[]},"
                + "{uid:4,title:'no id'},{id:4,uid:5,title:'d'}]}");
        // The third post has no id, so parsing stops there. The valid fourth post is dropped too,
        // which leaves 2.
        ForumCollect list = Parse.parseForum(notify, "list");
        assertEquals(2, list.getList().size());
        ForumCollectItem first = list.getList().get(0);
        assertTrue(first.hasImage);
        assertTrue(first.isLike);
        // recommended:1 gives the flag 置顶 and level 1.
        assertEquals("置顶", first.flag);
        assertEquals(1, first.level);
        assertEquals(9, first.getLikeList().get(0).uid);
        // An empty pictures array gives hasImage false.
        assertFalse(list.getList().get(1).hasImage);

        // The one-argument parseForum reads the postlist key. notify has no postlist, so that call
        // yields an empty list.
        assertEquals(1, Parse.parseForum(new JSONObject("{postlist:[{id:7,uid:1,title:'p'}]}")).getList().size());
        assertEquals(0, Parse.parseForum(notify).getList().size());
    }
}
