/*
 * Shows a paged list of sleep tracks fetched from a server and plays them by loading each track's
 * URL into a WebView driven by injected JavaScript. requestData posts pageNum and pageSize, the
 * JSON result is parsed by Gson and posted to the handler as message 136, which fills mData and
 * switches between the list and the empty view. A tap checks membership through PayHelper: members
 * play at once, while non-members may try a track for 60 seconds, counted by message 153. When a
 * page finishes loading, injected script plays the first audio element and passes the page HTML to
 * showSource, which reads the track length and schedules message 152 to advance to the next row.
 * The handler, mData's play flags, positionPlay and the isVip, isPlaying and click flags are
 * shared by these paths, and an EventBus "stop" event pauses playback from outside.
 */
package com.peldevo.fm.station;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fm.core.callback.SleepQueryCallback;
import app.fm.core.station.StationListListener;
import com.peldevo.fm.utils.HttpHelper;
import com.peldevo.fm.utils.UserUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.peldevo.fm.FragmentBase;
import com.peldevo.fm.R;
import com.peldevo.fm.act.LoginActivity;
import com.peldevo.fm.pay.PayHelper;
import com.peldevo.fm.views.Constant;
import com.peldevo.fm.views.MessageEvent;
import com.peldevo.fm.views.Result;
import com.peldevo.fm.wxapi.HelpSleep;
import com.peldevo.fm.wxapi.PayActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.xutils.http.RequestParams;

/**
 * List fragment that also receives station list callbacks through StationListListener and EventBus
 * messages while its view is alive.
 */
public class FragmentHelpSleep extends FragmentBase implements StationListListener {
    /**
     * Trial length in ticks and tick length in milliseconds; 60 × 1000 ms gives the one-minute
     * trial.
     */
    private static final int COUNTDOWN_START = 60;
    private static final int COUNTDOWN_INTERVAL = 1000;
    public WebView webView;
    public SmartRefreshLayout swipeRefreshLayout;
    public SleepAdapter adapter;
    public LinearLayout llEmpty;
    public LottieAnimationView animationView;
    public TextView tvEmpty;
    public String city;
    /**
     * One-based page sent as pageNum; refresh sets it to 1, load-more adds one, and a failed
     * request recalculates it from the rows held.
     */
    public int page = 1;
    /**
     * Backing list handed to the adapter; each play path clears every item's play flag before
     * setting the one it starts, so at most one row shows as playing.
     */
    public List<HelpSleep> mData = new ArrayList<>();
    /**
     * playNextMusic increments this without a bound, so after the last row it can sit beyond the
     * last index.
     */
    public int positionPlay = 0;//当前播放的位置
    private RecyclerView recyclerView;
    private int countdownSeconds = COUNTDOWN_START;
    /**
     * Set only by the member path of checkVipAndPlay; message 152 advances only while this and
     * isPlaying are both true.
     */
    public boolean isVip = false;
    /**
     * Set by every play path; showSource reads the page duration only while this is true.
     */
    public boolean click = false;
    public boolean isPlaying = true;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The countdown starts at 60 and a tick arrives each second, so the pause runs on the
            // 60th tick, 60 s after the trial began.
            if (msg.what == 153) {
                if (--countdownSeconds > 0) {
                    sendMessageDelayed(obtainMessage(153), COUNTDOWN_INTERVAL);
                } else {
                    // Only the side effect of pause() matters; whatever it returns reaches
                    // showSource, which schedules nothing unless it finds a non-zero duration
                    // element.
                    webView.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('audio')[0].pause());");
                    for (HelpSleep helpSleep : mData) {
                        helpSleep.setPlay(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == 136) {
                if (ObjectUtils.isNotEmpty(swipeRefreshLayout)) {
                    swipeRefreshLayout.finishRefresh();
                    swipeRefreshLayout.finishLoadMore();
                }
                // parseSleepResult posts the list Gson built for an ArrayList type token, so this
                // cast holds; a null or empty page shows the empty state only when no track is listed.
                ArrayList<HelpSleep> helpSleeps = (ArrayList<HelpSleep>) msg.obj;
                // The page field is read when the reply is handled: page 1 means a first load or a
                // refresh, so old rows are dropped and replaced, while later pages append.
                if (page == 1) {
                    mData.clear();
                }

                if (ObjectUtils.isNotEmpty(helpSleeps)) {
                    // 将新数据显示到界面上
                    mData.addAll(helpSleeps);
                    adapter.setNewData(mData);
                    adapter.notifyDataSetChanged();
                    animationView.setVisibility(View.GONE);
                    llEmpty.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else if (mData.isEmpty()) {
                    animationView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    llEmpty.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == 152) {
                //自动播放下一曲
                if (isVip && isPlaying) {
                    playNextMusic();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_help_sleep, container, false);
        // Checked because the view can be rebuilt for the same fragment while unregistering waits
        // for onDestroy, and EventBus throws if an object registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        recyclerView = rootView.findViewById(R.id.recyclerview);
        animationView = rootView.findViewById(R.id.animation_view);
        llEmpty = rootView.findViewById(R.id.ll_empty);
        webView = rootView.findViewById(R.id.webview);
        tvEmpty = rootView.findViewById(R.id.tv_empty);
        tvEmpty.setText("");
        // 设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SleepAdapter(mData);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            checkVipAndPlay(adapter, view, position);
        });
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout = rootView.findViewById(R.id.swipelayout);
        swipeRefreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshData(refreshLayout);
        });

        swipeRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadMoreData(refreshLayout);
        });
        requestData(String.valueOf(page));

        setWeb();

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(getWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The name java_obj must match window.java_obj in every injected script; this is how audio
        // results and page HTML reach showSource.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        return rootView;
    }

    /**
     * Membership is checked through a PayHelper callback on each tap; members toggle the tapped
     * row directly, and others get a dialog offering a 60-second trial or the membership purchase.
     */
    private void checkVipAndPlay(BaseQuickAdapter adapter, View view, int position) {
        PayHelper.getInstance().isVIP(getActivity(), (isVip, result) -> {
            if (isVip) {
                isPlaying = true;
                click = true;
                this.isVip = isVip;
                positionPlay = position;
                HelpSleep helpSleep = (HelpSleep) adapter.getData().get(position);
                // Drops any advance scheduled for the earlier track so it cannot skip past the one
                // chosen now; showSource schedules a fresh one when the new page loads.
                handler.removeMessages(152);
                // Tapping the playing row pauses it and clears all flags; tapping another row
                // loads its URL, and onPageFinished then starts its audio.
                if (helpSleep.isPlay()) {
                    isPlaying = false;
                    webView.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('audio')[0].pause());");
                    for (HelpSleep ht : mData) {
                        ht.setPlay(false);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // 当前位置的音乐是暂停状态
                    webView.loadUrl(helpSleep.getUrl());

                    for (HelpSleep ht : mData) {
                        ht.setPlay(false);
                    }
                    helpSleep.setPlay(true);
                    adapter.notifyDataSetChanged();
                }
            } else {
                //如果不是会员，只能试听1分钟
                new QMUIDialog.MessageDialogBuilder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage("非会员用户，只能试听60秒钟，是否试听?")
                        .addAction(0, "试听", 0, (dialog, index) -> {
                            dialog.dismiss();
                            click = true;
                            isPlaying = true;
                            // Each trial tap restarts the count at 60 and removes a pending tick
                            // so only one tick chain runs; a second tap 30 s in gives a fresh 60
                            // s.
                            countdownSeconds = COUNTDOWN_START;
                            handler.removeMessages(153);
                            Message message = new Message();
                            message.what = 153;
                            handler.sendMessageDelayed(message, COUNTDOWN_INTERVAL);
                            positionPlay = position;
                            HelpSleep helpSleep = (HelpSleep) adapter.getData().get(position);
                            handler.removeMessages(152);
                            if (helpSleep.isPlay()) {
                                isPlaying = false;
                                webView.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('audio')[0].pause());");
                                for (HelpSleep ht : mData) {
                                    ht.setPlay(false);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // 当前位置的音乐是暂停状态
                                webView.loadUrl(helpSleep.getUrl());
                                for (HelpSleep ht : mData) {
                                    ht.setPlay(false);
                                }
                                helpSleep.setPlay(true);
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .addAction(0, "开通会员", 0, (dialog, which) -> {
                            dialog.dismiss();
                            // Logged-in users go straight to payment with PAY_ID genTypeFrag,
                            // others are sent to log in first, and both use request code 264.
                            if (ObjectUtils.isNotEmpty(UserUtils.getLoginInfo())) {
                                Intent intent = new Intent(getActivity(), PayActivity.class);
                                intent.putExtra("PAY_ID", "genTypeFrag");
                                startActivityForResult(intent, 264);
                            } else {
                                //还没有登录，先登录
                                Intent login = new Intent(getActivity(), LoginActivity.class);
                                startActivityForResult(login, 264);
                            }
                        })
                        .create(Constant.mCurrentDialogStyle).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving stops the player and drops the pending countdown and advance messages.
        handler.removeCallbacksAndMessages(null);
        webView.destroy();
    }

    // 刷新数据，重置页码并重新请求数据
    private void refreshData(RefreshLayout refreshLayout) {
        page = 1;
        requestData(String.valueOf(page));
    }

    // 加载更多数据，增加页码并重新请求数据
    private void loadMoreData(RefreshLayout refreshLayout) {
        // If this request fails, parseSleepResult rebuilds page from the rows held, undoing the
        // increment: with 40 rows a failed page 2 gives (40 + 39) / 40 = 1.
        page++;
        requestData(String.valueOf(page));
    }

    public void handleQueryResult(Result result) {
        try {
            parseSleepResult(result);
        } catch (Exception e) {
            // rethrow never returns; writing throw here only tells the compiler the branch ends.
            throw rethrow(e);
        }
    }

    // 原样抛出异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private void parseSleepResult(Result result) throws Exception {
        // A failed result posts nothing: it sets the page back to the pages listed (40 each) and
        // stops the spinners.
        if (result.isSuccess()) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<HelpSleep>>() {
            }.getType();
            // Data must be a JSON array string; a non-string value or malformed JSON throws and
            // leaves through handleQueryResult.
            List<HelpSleep> helpSleeps = gson.fromJson((String) result.getData(), type);
            Message message = new Message();
            message.what = 136;
            message.obj = helpSleeps;
            handler.sendMessage(message);
        } else {
            // This is the ceiling of rows over 40: 85 rows gives (85 + 39) / 40 = 3 and 80 rows
            // gives 2; an empty list gives 0, so the next load-more asks for page 1.
            page = (mData.size() + 39) / 40;
            swipeRefreshLayout.finishRefresh(false);
            swipeRefreshLayout.finishLoadMore(false);
            animationView.setVisibility(View.GONE);
            if (mData.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                llEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * These station list callbacks are accepted and ignored by this fragment.
     */
    @Override
    public void Search(StationsFilter.SearchStyle style, String term) {

    }

    @Override
    public void DownloadFinished() {

    }

    @Override
    public void RefreshListGui() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownload(MessageEvent msgevent) {
        // Any other message is ignored; "stop" pauses, cancels the pending advance and clears
        // isPlaying so a late 152 cannot start the next track.
        if (msgevent.getMessage().equals("stop")) {
            //主动暂停
            if (ObjectUtils.isNotEmpty(webView)) {
                webView.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('audio')[0].pause());");
                handler.removeMessages(152);
                isPlaying = false;
                for (HelpSleep ht : mData) {
                    ht.setPlay(false);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Plays the row after positionPlay the same way a tap does; once past the last row it returns
     * without loading anything.
     */
    private void playNextMusic() {
        click = true;
        positionPlay++;
        if (positionPlay >= mData.size()) {
            return;
        }
        HelpSleep helpSleep = mData.get(positionPlay);
        LogUtils.d("下一首：" + helpSleep.toString());
        webView.loadUrl(helpSleep.getUrl());

        for (HelpSleep ht : mData) {
            ht.setPlay(false);
        }
        helpSleep.setPlay(true);
        adapter.notifyDataSetChanged();
    }

    private void requestData(String page) {
        // pageSize 40 must stay in step with the 40 used to rebuild page after a failure.
        final RequestParams params = HttpHelper.getInstance().createParams("http://203.0.113.10:8080/fmserver/sleep/query");
        params.addBodyParameter("pageNum", page);
        params.addBodyParameter("pageSize", "40");
        HttpHelper.getInstance().request(params, new SleepQueryCallback(this));
    }

    /**
     * Bridge exposed to page JavaScript as java_obj; WebView calls its methods on its own
     * background thread, so showSource only reads click and posts to the handler.
     */
    public final class InJavaScriptLocalObj {
        public InJavaScriptLocalObj() {
        }

        @JavascriptInterface
        public void showSource(String html) {
            try {
                // The duration text mm:ss becomes seconds, e.g. 03:25 gives 3 × 60 + 25 = 205, and
                // message 152 fires 205000 ms later.
                if (click) {
                    Document doc = Jsoup.parse(html);
                    //读取播放器显示的总时长(mm:ss)
                    Element element = doc.select(".jp-duration").first();
                    String jpTime = element.text();
                    // 00:00 means the player has not filled in the length, so no advance is
                    // scheduled; a missing element throws and is caught below, likewise scheduling
                    // nothing.
                    if (ObjectUtils.isNotEmpty(jpTime) && !ObjectUtils.equals("00:00", jpTime)) {
                        String[] split = jpTime.split(":");
                        int time = Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1]);
                        LogUtils.d("jpTime:" + time);
                        Message message = new Message();
                        message.what = 152;
                        // Multiplying by 1000L keeps the delay in long arithmetic.
                        handler.sendMessageDelayed(message, time * 1000L);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    // 设置web参数
    @SuppressLint("SetJavaScriptEnabled")
    private void setWeb() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets page script open windows and use DOM storage and databases, and keeps network
        // images loading.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6)" +
                "AppleWebKit/605.1.15 (KHTML, like Gecko) Version/12.0.3" +
                "Safari/605.1.15";      //模拟OS X 上的 Safari浏览器

        webSettings.setUserAgentString(userAgent);
    }

    /**
     * Client that leaves link loads to the WebView, logs load errors, cancels on SSL errors and,
     * after each page, runs the scripts that start playback and report the HTML.
     */
    public WebViewClient getWebViewClient() {

        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favico) {
                super.onPageStarted(view, url, favico);
            }

            // 网页加载错误回调方法
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            // webview截取url的加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default false lets the WebView load the link itself instead of passing it to
                // another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //js 调用第一个<audio>元素的play()方法
                view.loadUrl("javascript:window.java_obj.showSource(document.getElementsByTagName('audio')[0].play());");
                //把网页源码传给showSource
                view.loadUrl("javascript:window.java_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Only this older overload logs; the request-based one above just defers to the
                // default.
                LogUtils.w("errorCode:" + errorCode + "|" + "failingUrl:" + failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                handler.cancel(); // Android默认的处理方式
            }
        };
    }

}
