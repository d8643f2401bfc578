/*
 * Tests the feedback screen's checks and its submission to FmServer, which records each received
 * form in FEEDBACKS.
 */
package com.peldevo.fm.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.peldevo.fm.StandInTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.FmServer;

public class FeedBackActTest extends StandInTest {
    @Test
    public void reportReachesTheServerOnce() throws Exception {
        // user_id 7 and station id 12 both reappear in the problem text the server receives.
        SPUtils.getInstance().put("user_id", 7);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedBackAct.class)
                .putExtra("station_name", "城市之声").putExtra("station_id", 12);
        FeedBackAct feedBack = start(FeedBackAct.class, intent);
        assertEquals("无效电台反馈：城市之声", feedBack.problemEt.getText().toString());
        feedBack.commitTv.performClick();
        assertEquals("联系方式不能空", toast());
        feedBack.relationEt.setText("13800000000");
        // Noting the list size first lets the test read exactly the form this submission added.
        int before = FmServer.FEEDBACKS.size();
        feedBack.commitTv.performClick();
        waitFor(feedBack::isFinishing);
        assertEquals("提交成功", toast());
        Map<String, String> sent = FmServer.FEEDBACKS.get(before);
        // The expected text joins the station id, a fixed label and the prefilled problem with --,
        // then adds the uid and the member flag on lines of their own.
        assertEquals("12--无效电台--无效电台反馈：城市之声\nuid:7\nisVip:false", sent.get("problem"));
        assertEquals("13800000000", sent.get("relation"));
        // A further tap after success is refused instead of being sent again.
        feedBack.commitTv.performClick();
        assertEquals("不能重复提交", toast());
    }

    @Test
    public void emptyProblemIsRefusedAndAddressCopies() throws Exception {
        // Started without extras, the problem field is empty, so the first tap is refused.
        FeedBackAct feedBack = start(FeedBackAct.class, null);
        feedBack.commitTv.performClick();
        assertEquals("反馈内容不能为空", toast());
        feedBack.tv_clone.performClick();
        ClipboardManager clipboard = (ClipboardManager) feedBack.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("feedback@mail.example", clipboard.getText().toString());
        assertTrue(feedBack.tv_hint_email.getText().toString().contains("feedback@mail.example"));
    }
}
