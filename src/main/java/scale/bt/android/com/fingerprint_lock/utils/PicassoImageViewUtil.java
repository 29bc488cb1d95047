package scale.bt.android.com.fingerprint_lock.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import scale.bt.android.com.fingerprint_lock.R;

/**
 * Picasso加载图片工具
 * Picasso 支持在线加载图片，本地加载图片，加载图片过程均可以自定义，支持的源有 res ， resource Id ， Assets(需要自定义)，File，Uri
 */

public class PicassoImageViewUtil {

    /**
     * 加载网络图片源
     *
     * @param context
     * @param url
     * @param iv
     */
    public static void loaderNetWelcomImage(Context context, String url, ImageView iv) {
        Picasso.with(context)
                .load(url)
                .into(iv);
    }

    /**
     * 加载用户头像网络图片源
     *
     * @param context
     * @param url
     * @param iv
     * @param value
     */
    public static void loaderNetUseHeadImage(Context context, String url, ImageView iv, int value) {
        Picasso.with(context)
                .load(url)
                .resize(value, value)
                .placeholder(R.mipmap.def_touxiang)
                .error(R.mipmap.def_touxiang)
                .into(iv);
    }

    /**
     * 加载用户头像资源图片
     *
     * @param context
     * @param iv
     * @param r
     * @param value
     */
    public static void loaderRUseHeadImage(Context context, ImageView iv, int r , int value) {
        Picasso.with(context)
                .load(r)
                .resize(value, value)
                .into(iv);
    }

}
