/*
 * Static helpers that report push-permission popup and top push button events. Each method builds
 * a JSONObject of page, block, position, page_type and test-group fields and sends it to
 * ActionTracker.trackEvent under its own event name. A JSONException is logged and that event is
 * not sent.
 */
package app.bookshelf;

import tracker.ActionTracker;

import com.torbedor.iReader.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public class PushStatTracker {

    /**
     * 上报弹窗点击
     * @param  style 是否样式2  true样式2 false 样式1
     * @param  actType  弹窗类型
     * @param fromPage 调用来源
     * @param close 是否点击关闭
     */
    public static void trackPushWindowClick(boolean style,int actType,String fromPage,boolean close){
        try{
            JSONObject jo = new JSONObject();
            jo.put("page", "弹窗");
            jo.put("block", "弹窗");
            jo.put("position", "弹窗");
            jo.put("from_page", fromPage);
            // An actType of -1 leaves act_type out of the payload, 5 sends an empty string, and
            // any other value is sent as the number.
            if(actType==-1){

            }else{
                if (actType == 5) {
                    jo.put("act_type", "");
                } else {
                    jo.put("act_type", actType);
                }
            }
            jo.put("page_type", "popup_window");
            // The button label depends only on close: one label for closing, the other for
            // enabling.
            jo.put("button", close?"关闭":"立即开启");
            // style picks the test-group label, with true for the experiment group and false for
            // the control group.
            if(style){
                jo.put("test_group", "实验组");
            }else{
                jo.put("test_group", "对照组");
            }
            ActionTracker.trackEvent("click_Push_Window", jo);

        }catch (JSONException e){
            LOG.e(e);
        }
    }


    /**
     * 上报顶部推送按钮点击
     * @param  style 是否点击关闭
     * @param fromPage 来源页面
     */
    public static void trackTopPushClick(boolean style,String fromPage){
        try{
            JSONObject jo = new JSONObject();
            jo.put("page", fromPage);
            jo.put("block", "顶部");
            jo.put("position", "");
            jo.put("page_type", "message");
            // Here style picks the close or enable button label, and the test group below is
            // fixed.
            jo.put("button", style?"关闭":"立即开启");
            // Both top push events always report the experiment group, whatever the arguments.
            jo.put("test_group", "实验组");
            ActionTracker.trackEvent("click_Message_Top_Push_Button", jo);

        }catch (JSONException e){
            LOG.e(e);
        }
    }


    /**
     * 上报块曝光
     * @param fromPage 来源页面
     */
    public static void trackTopPushBlockShown(String fromPage){
        try{
            JSONObject jo = new JSONObject();
            jo.put("page", fromPage);
            jo.put("block", "顶部");
            jo.put("position", "");
            jo.put("page_type", "message");
            jo.put("test_group", "实验组");
            ActionTracker.trackEvent("get_Message_Top_Push_Block", jo);

        }catch (JSONException e){
            LOG.e(e);
        }
    }

    /**
     * 弹窗曝光
     * @param style 是否样式2  true样式2 false 样式1
     * @param actType 弹窗类型
     * @param fromPage 来源页面
     */
    public static void trackPushWindowShown(boolean style,int actType,String fromPage){
        try{
            JSONObject jo = new JSONObject();
            jo.put("page", "弹窗");
            jo.put("block", "弹窗");
            jo.put("position", "弹窗");
            jo.put("from_page", fromPage);
            if(actType==-1){

            }else{
                // Unlike the click event, style false also sends an empty act_type. Example: style
                // false with actType 3 sends "" here, while trackPushWindowClick sends 3.
                if (!style || actType == 5) {
                    jo.put("act_type", "");
                } else {
                    jo.put("act_type", actType);
                }
            }
            jo.put("page_type", "popup_window");
            if(style){
                jo.put("test_group", "实验组");
            }else{
                jo.put("test_group", "对照组");
            }
            ActionTracker.trackEvent("popup_Push_Window", jo);

        }catch (JSONException e){
            LOG.e(e);
        }
    }
}
