package cn.sharesdk.framework;

import android.util.Log;

/**
 * Stand-in for a ShareSDK platform (WeChat, Weibo, QQ...): share logs what it was asked to
 * share and sends nothing.
 */
public class Platform {
    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public void share(ShareParams params) {
        Log.i("ShareSDK", name + " share: " + params.title + " | " + params.text + " | " + params.url
                + " | " + params.imageUrl);
    }

    /** What to share: title, text, link and picture. */
    public static class ShareParams {
        String title;
        String text;
        String url;
        String imageUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
