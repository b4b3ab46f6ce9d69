/*
 * Turns the raw result of the single-chapter request into the three callbacks given to
 * ChapterApi.fetchChapterContent. Event 5 parses the body with fastjson into TouFangDetailBean. It
 * calls onFinish only when code is 0, body exists and chapter_url is non-empty, and onError
 * otherwise, both through PluginRely.runOnUiThread. Event 0 hides the progress dialog and calls
 * onNetInvalid only when the net type reads -1; otherwise the caller hears nothing. Other events
 * are ignored.
 */
package app.promo;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fetcher.Model.TouFangDetailBean;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DetailListener implements PluginRely.IPluginHttpListener {

    public final Function0<Unit> onNetInvalid;
    public final Function1<TouFangDetailBean, Unit> onFinish;
    public final Function0<Unit> onError;

    public DetailListener(Function0<Unit> onNetInvalid, Function1<? super TouFangDetailBean, Unit> onFinish, Function0<Unit> onError) {
        this.onNetInvalid = onNetInvalid;
        // Narrows the wildcard so invoke can take a TouFangDetailBean, which any Function1
        // accepting a supertype also accepts.
        this.onFinish = (Function1<TouFangDetailBean, Unit>) onFinish;
        this.onError = onError;
    }

    @Override
    public <T> void onHttpEvent(int _event, @NotNull Object _data, @NotNull Object... _objects) {
        switch (_event) {
            case 0:
                PluginRely.hideProgressDialog();
                if (-1 == PluginRely.getNetTypeImmediately()) {
                    onNetInvalid.invoke();
                }
                break;
            case 5:
                String response = _data.toString();
                try {
                    TouFangDetailBean bean = JSON.parseObject(response, TouFangDetailBean.class);
                    LOG.D("NewTouFangPop", "单章请求" + bean);
                    TouFangDetailBean.BodyBean bodyBean = bean.new BodyBean();
                    LOG.D("NewTouFangPop", "单章请求" + bodyBean);
                    // All three checks must pass; for example code 0 with an empty chapter_url
                    // still goes to onError.
                    if (bean.code == 0 && bean.body != null && !TextUtils.isEmpty(bean.body.chapter_url)) {
                        PluginRely.runOnUiThread(() -> onFinish.invoke(bean));
                    } else {
                        PluginRely.runOnUiThread(() -> onError.invoke());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PluginRely.runOnUiThread(() -> onError.invoke());
                }
                break;
        }
    }
}
