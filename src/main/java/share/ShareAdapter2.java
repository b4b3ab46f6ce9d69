/*
 * Supplies the cells of a share-target list: each ShareType item becomes a vertical cell built in
 * code, with a 50dp icon above a one-line label. getView either builds a new cell and its
 * ViewHolder or takes the holder tagged on a recycled cell, then hands both to bindView. bindView
 * first shows a bundled drawable chosen by the item's key. When the item has an icon URL, it also
 * starts an asynchronous load whose result replaces that drawable only if the cell still shows the
 * same item.
 */
package share;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;

import java.util.List;

import app.util.BitmapUtil;
import util.StringUtil;

public class ShareAdapter2 extends BaseAdapter
{
    /**
     * Backing list; it may be null, in which case getCount reports 0 and getItem returns null.
     */
    public List<? extends ShareType> items;
    public Context context;

    public ShareAdapter2(List<? extends ShareType> items, Context context)
    {
        this.items = items;
        // Keeps the application context instead of the one passed in, so the adapter does not hold
        // on to the caller's own context; every view and resource below is created from it.
        this.context = context.getApplicationContext();
    }

    /**
     * Maps ShareType.key to a bundled icon. An unknown key, a null item or a null context yields
     * null, which leaves the icon blank until a remote icon arrives.
     */
    private Drawable getIconDrawable(ShareType shareType)
    {
        Drawable d = null;
        if (shareType != null && context != null)
        {
            switch (shareType.key)
            {
                case "qq_zone":
                    d = context.getResources().getDrawable(R.drawable.share_icon_qqzone);
                    break;
                case "qq":
                    d = context.getResources().getDrawable(R.drawable.share_icon_qq);
                    break;
                case "weixin":
                    d = context.getResources().getDrawable(R.drawable.share_icon_wx);
                    break;
                case "weixin_friend":
                    d = context.getResources().getDrawable(R.drawable.share_icon_wxf);
                    break;
                case "sina":
                    d = context.getResources().getDrawable(R.drawable.share_icon_sina);
                    break;
                case "image":
                    d = context.getResources().getDrawable(R.drawable.share_icon_picture);
                    break;
                case "other":
                    d = context.getResources().getDrawable(R.drawable.share_icon_other);
                    break;
                case "save":
                    d = context.getResources().getDrawable(R.drawable.share_icon_download);
                    break;
                default:
                    break;
            }
        }
        return d;
    }

    /**
     * Fills a holder for one item; a null item returns at once, leaving the recycled cell showing
     * whatever it showed before.
     */
    private void bindView(ViewHolder holder, ShareType shareType)
    {
        if (shareType == null)
        {
            return;
        }
        holder.icon.setImageDrawable(getIconDrawable(shareType));
        // Clearing the key first means a load started for the cell's previous item can no longer
        // match, even when this item has no icon URL.
        holder.icon.setTag(R.id.bitmap_str_key, null);

        if (!StringUtil.isEmpty(shareType.iconUrl))
        {
            // The key is the cache directory plus the MD5 of the URL, so one URL always maps to
            // one key, and cells showing the same URL share it.
            final String cache = PATH.getCacheDir() + MD5.getMD5(shareType.iconUrl);

            // Tagging the icon with this key records which load the cell is waiting for; rebinding
            // the cell overwrites the tag.
            holder.icon.setTag(R.id.bitmap_str_key, cache);

            VolleyLoader.getInstance().get(shareType.iconUrl, cache, new ImageListener() {
                @Override
                public void onErrorResponse(ErrorVolley error) {

                }

                @Override
                public void onResponse(ImageContainer response, boolean isImmediate) {

                    // Only a live bitmap whose cache key still equals the icon's current tag is
                    // drawn. If the cell was rebound to another item in the meantime, the tag
                    // differs and the late result is dropped.
                    if (BitmapUtil.isRecycled(response.mBitmap) == false)
                    {
                        if (response.mCacheKey.equals(holder.icon.getTag(R.id.bitmap_str_key)))
                        {
                            holder.icon.setImageBitmap(response.mBitmap);
                        }
                    }
                }
            });
        }

        holder.label.setText(shareType.label);
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids follow positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ShareType shareType = (ShareType) getItem(position);

        View view = convertView;
        ViewHolder holder = null;
        // With no view to recycle, the whole cell is built in code; otherwise the holder stored on
        // the view by an earlier call is reused.
        if (view == null)
        {
            holder = new ViewHolder();
            final int ICON_WH = Util.dipToPixel(context, 50);

            LinearLayout contain = new LinearLayout(context);
            {
                contain.setGravity(Gravity.CENTER);
                contain.setOrientation(LinearLayout.VERTICAL);

                // While pressed, the icon is tinted with item_share_pressed drawn over its own
                // pixels (SRC_ATOP), and the tint is removed on release.
                ImageView icon = new ImageView(context) {
                    @Override
                    public void setPressed(boolean pressed)
                    {
                        super.setPressed(pressed);
                        if (pressed)
                        {
                            setColorFilter(getResources().getColor(R.color.item_share_pressed), PorterDuff.Mode.SRC_ATOP);
                        } else
                        {
                            setColorFilter(null);
                        }
                    }
                };
                {
                    contain.addView(icon, new LinearLayout.LayoutParams(ICON_WH, ICON_WH));

                    // addView stores these LinearLayout params on the icon, so they can be fetched
                    // back here to add a 10dp gap between icon and label.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
                    params.bottomMargin = Util.dipToPixel(context, 10);
                }

                TextView label = new TextView(context);
                {
                    label.setAlpha(0.65f);
                    label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    label.setTextColor(context.getResources().getColor(R.color.item_h1_text_color));

                    label.setIncludeFontPadding(false);
                    label.setGravity(Gravity.CENTER);
                    label.setSingleLine();

                    contain.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                // The cell gets its own LinearLayout params carrying a right margin of 15
                // converted by dipToPixel2.
                contain.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contain.getLayoutParams();
                layoutParams.rightMargin = Util.dipToPixel2(context, 15);

                holder.icon = icon;
                holder.label = label;
            }
            view = contain;
        } else
        {
            holder = (ViewHolder) view.getTag();
        }

        // New and recycled cells are both bound, so every call refreshes icon, tag and label.
        bindView(holder, shareType);

        // Storing the holder on the view is what lets the recycle branch above recover it.
        view.setTag(holder);
        return view;
    }

    /**
     * Caches the two child views of a cell so that rebinding needs no view lookups.
     */
    public class ViewHolder
    {
        public ImageView icon;
        public TextView label;
    }

}
