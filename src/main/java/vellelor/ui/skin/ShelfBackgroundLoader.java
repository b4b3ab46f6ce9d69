package vellelor.ui.skin;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

/**
 * 书架皮肤中的按钮背景。皮肤目录里放各状态的图片；res/xml 中的描述形如
 * &lt;selector&gt;&lt;item state="pressed" image="a_pressed.png"/&gt;&lt;item image="a.png"/&gt;&lt;/selector&gt;，
 * state 可为 pressed、focused 或不写（平常）。
 */
public class ShelfBackgroundLoader {
    private final String mSkinPath;

    public ShelfBackgroundLoader(Context context, String skinPath) {
        mSkinPath = skinPath;
    }

    /** 按描述组成按钮背景；皮肤中缺图或描述读不了时为 null */
    public StateListDrawable createDrawable(XmlResourceParser xml) {
        StateListDrawable d = new StateListDrawable();
        try {
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev != XmlPullParser.START_TAG || !"item".equals(xml.getName())) {
                    continue;
                }
                File f = new File(mSkinPath, xml.getAttributeValue(null, "image"));
                Drawable image = f.isFile() ? Drawable.createFromPath(f.getPath()) : null;
                if (image == null) {
                    return null;
                }
                String state = xml.getAttributeValue(null, "state");
                int[] states = "pressed".equals(state) ? new int[] { android.R.attr.state_pressed }
                        : "focused".equals(state) ? new int[] { android.R.attr.state_focused } : new int[0];
                d.addState(states, image);
            }
        } catch (Exception e) {
            return null;
        } finally {
            xml.close();
        }
        return d;
    }
}
