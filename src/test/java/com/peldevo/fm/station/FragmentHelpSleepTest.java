package com.peldevo.fm.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.peldevo.fm.MainActivity;
import com.peldevo.fm.R;
import com.peldevo.fm.StandInTest;
import com.peldevo.fm.views.MessageEvent;
import com.peldevo.fm.views.Result;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;

import standin.FmServer;

public class FragmentHelpSleepTest extends StandInTest {
    private MainActivity activity;
    private FragmentHelpSleep sleep;

    /**
     * The fragment is the one MainActivity puts in the content container. The list counts as
     * loaded only once the whole first page of 40 tracks has arrived.
     */
    private void open() throws Exception {
        activity = start(MainActivity.class, null);
        sleep = (FragmentHelpSleep) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> sleep.mData.size() == 40);
    }

    /**
     * The nanoTime suffix makes each call create a new FmServer user, since user() returns an
     * existing user for a known name. The user is stored as JSON under isLogin and its id under
     * user_id.
     */
    private static void login(boolean vip) {
        FmServer.User user = FmServer.user("user" + System.nanoTime(), "pw");
        if (vip) {
            FmServer.makeVip(user.id);
        }
        SPUtils.getInstance().put("isLogin", new Gson().toJson(user));
        SPUtils.getInstance().put("user_id", user.id);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so only the top
     * rows (0 to 2) are tapped.
     */
    private void tap(int position) {
        RecyclerView list = sleep.getView().findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Script calls made through loadUrl show up here as well, which is how assertPaused finds
     * ".pause()".
     */
    private String lastUrl() {
        return shadowOf(sleep.webView).getLastLoadedUrl();
    }

    /** The track's page as the WebView gets it, handed to the page's script interface. */
    private void pageLoaded(String html) throws Exception {
        Object js = shadowOf(sleep.webView).getJavascriptInterface("java_obj");
        ((FragmentHelpSleep.InJavaScriptLocalObj) js).showSource(html);
    }

    /**
     * Fetches the track page from FmServer; its jp-duration div holds the track's length as mm:ss.
     */
    private static String page(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
    }

    /**
     * Runs every main-looper message that falls due within the given time, so delayed track
     * changes and trial stops fire here.
     */
    private static void after(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * A pause needs both the script call to the player and no track left marked as playing.
     */
    private void assertPaused() {
        assertTrue(lastUrl().contains(".pause()"));
        assertTrue(sleep.mData.stream().noneMatch(t -> t.isPlay()));
    }

    @Test
    public void listsTheFirstPage() throws Exception {
        open();
        assertEquals("雨声 1", sleep.mData.get(0).getName());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("雨声 1"));
        assertEquals(View.GONE, sleep.llEmpty.getVisibility());
    }

    @Test
    public void emptyAnswerShowsTheEmptyState() throws Exception {
        open();
        // Hands an empty but successful answer straight to the fragment, with no network, then
        // lets the posted UI work run.
        sleep.handleQueryResult(new Gson().fromJson("{\"code\":200,\"data\":[]}", Result.class));
        idle();
        assertEquals(View.VISIBLE, sleep.llEmpty.getVisibility());
        assertEquals(View.GONE, sleep.getView().findViewById(R.id.recyclerview).getVisibility());
    }

    @Test
    public void loadMoreAppendsAndRefreshReplaces() throws Exception {
        open();
        // Page 2 of 40 holds only the last 5 tracks, indices 40 to 44, so the list grows from 40
        // to 45.
        sleep.swipeRefreshLayout.autoLoadMore();
        waitFor(() -> sleep.mData.size() == 45);
        assertEquals("颂钵 3", sleep.mData.get(40).getName());
        // past the last page: the list stays
        waitFor(() -> sleep.swipeRefreshLayout.autoLoadMore());
        // Page 3 starts at min(2 × 40, 45) = 45, so the server sends an empty list. The fragment
        // must keep its 45 tracks and must not show the empty state.
        waitFor(() -> sleep.page == 3 && sleep.swipeRefreshLayout.getState() == RefreshState.None);
        assertEquals(45, sleep.mData.size());
        assertEquals(View.GONE, sleep.llEmpty.getVisibility());
        // A refresh asks for page 1 again and replaces the list, bringing it back to 40.
        waitFor(() -> sleep.swipeRefreshLayout.autoRefresh());
        waitFor(() -> sleep.mData.size() == 40);
    }

    @Test
    public void failedLoadEndsTheSpinnerAndAsksForThePageAgain() throws Exception {
        open();
        String port = System.getProperty("http.proxyPort");
        // Requests go through the proxy port to FmServer. Port 1 makes the load fail, and the
        // finally block restores the port for the retry and for later tests.
        System.setProperty("http.proxyPort", "1"); // nothing answers there
        try {
            sleep.swipeRefreshLayout.autoLoadMore();
            waitFor(() -> sleep.swipeRefreshLayout.getState() == RefreshState.None);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        sleep.swipeRefreshLayout.autoLoadMore();
        // Reaching 45 shows the retry asked for page 2 again, so the failed load did not move the
        // page counter on.
        waitFor(() -> sleep.mData.size() == 45);
    }

    @Test
    public void leavingStopsThePlayerAndTheTrial() throws Exception {
        open();
        tap(0);
        // A non-member's tap opens a dialog; pressing 试听 starts the trial.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "试听");
        // commitNow runs the fragment's teardown before the asserts; no message 153 may be left
        // pending on its handler.
        activity.getSupportFragmentManager().beginTransaction().remove(sleep).commitNow();
        assertTrue(shadowOf(sleep.webView).wasDestroyCalled());
        assertFalse(sleep.handler.hasMessages(153));
    }

    @Test
    public void memberPlaysPausesAndAdvances() throws Exception {
        login(true);
        open();
        String first = sleep.mData.get(0).getUrl();
        // A member's tap plays at once, with no dialog, by loading the track's page.
        tap(0);
        waitFor(() -> sleep.mData.get(0).isPlay());
        assertEquals(first, lastUrl());
        // the player has not read the duration yet: nothing is scheduled
        pageLoaded("<div class=\"jp-duration\">00:00</div>");
        after(600);
        assertEquals(first, lastUrl());
        // The advance counts from when the real duration is read. It fires at 119 + 1 = 120
        // seconds, which the first track's 02:00 length in the track list implies.
        pageLoaded(page(first));
        after(119);
        assertEquals(first, lastUrl());
        after(1);
        assertEquals(sleep.mData.get(1).getUrl(), lastUrl());
        assertTrue(sleep.mData.get(1).isPlay());
        // Tapping the track that is playing pauses it.
        tap(1);
        waitFor(() -> !sleep.mData.get(1).isPlay());
        assertPaused();
    }

    @Test
    public void stopPauses() throws Exception {
        login(true);
        open();
        tap(2);
        waitFor(() -> sleep.mData.get(2).isPlay());
        MessageEvent stop = new MessageEvent();
        stop.setMessage("stop");
        EventBus.getDefault().post(stop);
        // Checked right after post with no idle, so the fragment handles "stop" before post
        // returns.
        assertPaused();
    }

    @Test
    public void nonMemberTriesSixtySecondsAndNeverAdvances() throws Exception {
        open();
        tap(0);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "试听");
        assertTrue(sleep.mData.get(0).isPlay());
        // The trial clock is checked from this page load onward.
        pageLoaded(page(sleep.mData.get(0).getUrl()));
        after(59);
        assertTrue(sleep.mData.get(0).isPlay());
        // At 60 seconds the trial pauses, well before the track ends. The 600 seconds that follow
        // show that a trial never moves on to the next track.
        after(1);
        assertPaused();
        after(600);
        assertPaused();
    }

    @Test
    public void upgradeOpensLoginOrPayment() throws Exception {
        open();
        tap(0);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开通会员");
        // With nobody signed in, the upgrade button leads to LoginActivity.
        assertEquals("com.peldevo.fm.act.LoginActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        login(false);
        tap(0);
        // After sign-in the dialog may not be shown at once, so the test waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开通会员");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.peldevo.fm.wxapi.PayActivity", pay.getComponent().getClassName());
        assertEquals("genTypeFrag", pay.getStringExtra("PAY_ID"));
    }
}
