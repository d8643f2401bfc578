/*
 * Adapts HttpHelper's callback to FragmentHelpSleep, so an answered request and an unanswered one
 * both end in handleQueryResult.
 */
package app.fm.core.callback;

import com.peldevo.fm.station.FragmentHelpSleep;
import com.peldevo.fm.utils.HttpHelper;
import com.peldevo.fm.views.Result;

/**
 * 把助眠列表的查询结果交给 FragmentHelpSleep
 */
public class SleepQueryCallback implements HttpHelper.ResultHandler {
    private final FragmentHelpSleep fragment;

    public SleepQueryCallback(FragmentHelpSleep fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Result result) {
        fragment.handleQueryResult(result);
    }

    // 没有应答按失败的结果处理
    @Override
    public void onFailure() {
        // A fresh Result has code 0 and null data, so isSuccess is false and getData returns null.
        fragment.handleQueryResult(new Result());
    }
}
