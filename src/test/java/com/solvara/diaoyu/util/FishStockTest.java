/*
 * Checks that FishStock stores strings unchanged and objects as Gson JSON, and that a missing key
 * reads as "". It also checks that each store name keeps its own values, and that a store reopened
 * after destroy reads back what was written.
 */
package com.solvara.diaoyu.util;

import com.google.gson.Gson;
import com.solvara.diaoyu.collect.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FishStockTest {

    @Test
    public void keepsStringsAsTheyAreAndObjectsAsJson() {
        FishStock userInfo = FishStock.getInstance(RuntimeEnvironment.getApplication(), "user_info");
        assertEquals("", userInfo.getString("cache_ad"));

        userInfo.set("cache_ad", "{\"adlist\":[]}");
        User user = new User();
        user.uid = 42;
        user.nickname = "钓友";
        userInfo.set("user", user);
        ArrayList<String> history = new ArrayList<String>(Arrays.asList("鲫鱼", "路亚"));
        FishStock.getInstance(RuntimeEnvironment.getApplication(), "search_info").set("search_histroy", history);

        // a closed store opens again on the same preferences, and stores stay apart by name
        userInfo.destroy();
        FishStock again = FishStock.getInstance(RuntimeEnvironment.getApplication(), "user_info");
        assertEquals("{\"adlist\":[]}", again.getString("cache_ad"));
        User back = new Gson().fromJson(again.getString("user"), User.class);
        assertEquals(42, back.uid);
        assertEquals("钓友", back.nickname);
        // search_histroy was written to the search_info store, so user_info does not hold it.
        assertEquals("", again.getString("search_histroy"));
        // Gson reads a JSON array back as an ArrayList of strings, so it compares equal to the
        // list that was written.
        assertEquals(history, new Gson().fromJson(
                FishStock.getInstance(RuntimeEnvironment.getApplication(), "search_info").getString("search_histroy"), ArrayList.class));
    }
}
