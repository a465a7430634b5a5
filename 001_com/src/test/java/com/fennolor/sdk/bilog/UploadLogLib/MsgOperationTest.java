/*
 * Tests MsgOperation, the store of pending log records in SharedPreferences. load() builds a new
 * instance over the same preferences, which stands for an app restart. The static setMaxLine caps
 * how many lines one record joins with CRLF, and deleteSendedMsg frees a record once it has been
 * sent.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MsgOperationTest {
    private final SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("t", 0);

    private MsgOperation load() {
        MsgOperation o = new MsgOperation(p);
        o.loadData();
        return o;
    }

    @Test
    public void unsentRecordsSurviveRestartFourLinesEach() {
        // setMaxLine is static, so it also applies to instances loaded later.
        MsgOperation.setMaxLine(4);
        MsgOperation o = load();
        for (String s : "a,b,c,d,e".split(",")) o.logMsg(s);
        // Reloading must still find the unsent lines: the first four become one record and "e" the
        // next.
        o = load();
        MsgInfo i = o.getMsgInfo();
        assertEquals("a\r\nb\r\nc\r\nd", i.getMsgVal());
        o.deleteSendedMsg(i);
        i = o.getMsgInfo();
        assertEquals("e", i.getMsgVal());
        // The new limit applies to later messages: f, g, h give "f\r\ng" once e is deleted.
        MsgOperation.setMaxLine(2);
        for (String s : "f,g,h".split(",")) o.logMsg(s);
        o.deleteSendedMsg(i);
        assertEquals("f\r\ng", o.getMsgInfo().getMsgVal());
    }

    @Test
    public void ringWrapsAt257DroppingOldestAndDeleteMovesTail() {
        MsgOperation.setMaxLine(1);
        MsgOperation o = load();
        for (int n = 0; n < 300; n++) o.logMsg("m" + n);
        // With one line per record and keys 0 to 256, m299 lands at key 299 − 257 = 42.
        assertEquals("m299", p.getString("log_upload_key42", ""));
        MsgInfo i = o.getMsgInfo();
        // The oldest surviving record is m44, so 256 records remain and older ones were dropped.
        assertEquals(44, i.getMsgKey());
        assertEquals("m44", i.getMsgVal());
        // Deleting a record that is not the oldest leaves the oldest at 44; deleting 44 then makes
        // 46 next, so 45 is already gone.
        o.deleteSendedMsg(new MsgInfo(45, "m45"));
        assertEquals(44, o.getMsgInfo().getMsgKey());
        o.deleteSendedMsg(i);
        i = o.getMsgInfo();
        assertEquals(46, i.getMsgKey());
        assertEquals("m46", i.getMsgVal());
    }
}
