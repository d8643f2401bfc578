/*
 * Collects a feedback text and a contact and posts them to the feedback server. When the screen is
 * started with a station name and id, the text is prefilled as an invalid-station report and the
 * id is sent along with it. submitFeedback checks both fields, builds the request and passes
 * handleCommitResult as the callback. The canSubmit flag is shared by the two and blocks further
 * submits after a success. A copy button puts the feedback email address on the clipboard.
 */
package com.peldevo.fm.act;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.peldevo.fm.utils.HttpHelper;
import com.peldevo.fm.utils.StatusBarUtil;
import com.peldevo.fm.utils.UserUtils;
import com.peldevo.fm.views.Result;

import com.peldevo.fm.R;
import org.xutils.http.RequestParams;

/**
 * 意见反馈
 */
public class FeedBackAct extends AppCompatActivity {
    /**
     * Stays true until a submit comes back with code 200.
     */
    public boolean canSubmit = true;
    public Toolbar mToolBar;
    public EditText problemEt;
    public EditText relationEt;
    public TextView commitTv;
    public TextView tv_hint_email;
    public TextView tv_clone;
    public ImageView mBackIv;
    public Activity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.feed_back_act);
        commitTv = findViewById(R.id.commit_tv);
        problemEt = findViewById(R.id.et_problem);
        relationEt = findViewById(R.id.et_relation);
        tv_clone = findViewById(R.id.tv_clone);
        tv_hint_email = findViewById(R.id.tv_hint_email);
        mToolBar = findViewById(R.id.tool_bar);
        mToolBar.setTitle("");
        StatusBarUtil.hideSystemNavigationBar(this);
        StatusBarUtil.setStatusBarDarkText(this, true);
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.white_ECECEC));
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        String stationName = getIntent().getStringExtra("station_name");
        // Defaults to 0 when the extra is absent, which submitFeedback treats as general feedback
        // without a station prefix.
        int id = getIntent().getIntExtra("station_id", 0);
        // The prefix is added only when a name was passed, and the user can still edit it.
        if (ObjectUtils.isNotEmpty(stationName)) {
            problemEt.setText("无效电台反馈：" + stationName);
        }
        mToolBar.setNavigationOnClickListener(this::onNavigationClick);
        // The listener captures the id read once above.
        commitTv.setOnClickListener(r -> submitFeedback(id, r));
        tv_clone.setOnClickListener(this::copyEmail);
        setToolbarCustomTheme();

    }

    private void onNavigationClick(View v) {
        finish();
    }

    /**
     * 复制邮箱地址
     */
    private void copyEmail(View v) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText("feedback@mail.example"); //设置剪切板数据
        ToastUtils.showShort("复制成功");
    }

    /**
     * 提交反馈
     */
    private void submitFeedback(int id, View v) {
        if (!canSubmit) {
            ToastUtils.showShort("不能重复提交");
            return;
        }
        // Both fields are trimmed first, so input made only of whitespace counts as empty and is
        // refused.
        String problem = problemEt.getText().toString().trim();
        String relation = relationEt.getText().toString().trim();
        if (ObjectUtils.isEmpty(problem)) {
            ToastUtils.showShort("反馈内容不能为空");
            return;
        }
        if (StringUtils.isEmpty(relation)) {
            ToastUtils.showShort("联系方式不能空");
            return;
        }
        //根据电台id，提取无效的电台
        RequestParams request = HttpHelper.getInstance().createParams("http://203.0.113.10:8080/fmserver/feedback/commit");
        int userId = UserUtils.getUserId();
        boolean is_vips = SPUtils.getInstance().getBoolean("is_vips", false);
        // Body example: id 42, text "x", user 7, not VIP gives "42--无效电台--x\nuid:7\nisVip:false".
        // With id 0 the body is just "x\nuid:7\nisVip:false".
        if (id == 0){
            request.addBodyParameter("problem", problem+"\nuid:"+userId+"\nisVip:"+is_vips);
        }else {
            request.addBodyParameter("problem", id + "--无效电台--" + problem+"\nuid:"+userId+"\nisVip:"+is_vips);
        }
        request.addBodyParameter("relation", relation);
        // The server response is delivered to handleCommitResult.
        HttpHelper.getInstance().submit(request, this::handleCommitResult);
    }

    private void handleCommitResult(Result result) throws Exception {
        // Only code 200 shows success, blocks resubmitting and closes the screen. Any other code
        // shows nothing and leaves the form open for another try.
        if (result.getCode() == 200) {
            ToastUtils.showShort("提交成功");
            canSubmit = false;
            activity.finish();
        }
    }

    /**
     * Tints the back icon with colorAccent using SRC_ATOP and sets it as the home-as-up indicator,
     * only when both the drawable and the action bar exist.
     */
    public void setToolbarCustomTheme() {
        Drawable navigationIcon = ContextCompat.getDrawable(this, com.peldevo.fm.R.drawable.abc_ic_ab_back_material);
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(navigationIcon);
            }
        }
    }
}
