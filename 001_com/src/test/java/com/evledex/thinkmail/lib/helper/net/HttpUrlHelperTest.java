package com.evledex.thinkmail.lib.helper.net;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUrlHelperTest {

    @Test
    public void mailApiUrlsCarryFuncThenSidAndJoinAnExistingQuery() {
        assertEquals("http://h/s?func=mbox:listMessages&sid=S1",
                HttpUrlHelper.getUrlWithFuncSid("http://h/s", "mbox:listMessages", "S1"));
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", "1");
        params.put("b", "2");
        assertEquals("http://h/s?x=0&a=1&b=2", HttpUrlHelper.getUrlWithQueryString("http://h/s?x=0", params));
        assertEquals("http://h/s", HttpUrlHelper.getUrlWithQueryString("http://h/s", new LinkedHashMap<String, String>()));
    }
}
