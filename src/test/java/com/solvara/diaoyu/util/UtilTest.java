/*
 * Checks that Util.urlToEncode percent-encodes non-ASCII characters and spaces. Existing %XX
 * escapes, the characters ?, &, = and #, and an already valid URL are left as they are.
 */
package com.solvara.diaoyu.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void urlToEncodeEncodesOnlyWhatAUrlMayNotHold() {
        String url = "http://127.0.0.1:8081/api/search.html?keyword=鲫鱼 饵&city=%E5%8E%A6&a=1#top";
        assertEquals("http://127.0.0.1:8081/api/search.html?keyword=%E9%B2%AB%E9%B1%BC%20%E9%A5%B5&city=%E5%8E%A6&a=1#top",
                Util.urlToEncode(url));
        String plain = "https://www.angler.example/api/ad.html?uid=0&sign=0a1b&app_version=1.0";
        assertEquals(plain, Util.urlToEncode(plain));
    }
}
