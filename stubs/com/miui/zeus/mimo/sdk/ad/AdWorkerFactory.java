// Stand-in for the MiMo ad service, which is not rebuilt here: each ad is a plain placeholder, a
// solid-coloured view with its word on it, that loads at once unless its id is empty. A click on a
// shown interstitial or video closes it; a video left open runs to its end after VIDEO_MILLIS. A
// recycled banner or interstitial is released and throws when loaded again.
package com.miui.zeus.mimo.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {
    public static final long VIDEO_MILLIS = 5000;

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return new PlaceholderAdWorker(context, container, listener, type);
    }

    /**
     * This stub ignores the id and type, and its load always succeeds, whereas the real MiMo
     * reward video worker loads the ad unit that the id names.
     */
    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String id, AdType type) {
        return new PlaceholderVideoAdWorker((Activity) context);
    }

    private static TextView placeholder(Context context, String word, int colour, int padding) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(colour);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, padding, 0, padding);
        return view;
    }

    private static void remove(View view) {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }

    private static class PlaceholderAdWorker implements IAdWorker {
        private final ViewGroup container;
        private final MimoAdListener listener;
        private final TextView view;
        private boolean recycled;

        PlaceholderAdWorker(Context context, ViewGroup container, final MimoAdListener listener, AdType type) {
            this.container = container;
            this.listener = listener;
            if (type == AdType.AD_BANNER) {
                view = placeholder(context, "banner", 0xFF1565C0, 40);
            } else {
                view = placeholder(context, "interstitial", 0xFF6A1B9A, 300);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remove(view);
                        listener.onAdDismissed();
                    }
                });
            }
        }

        @Override
        public void load(String id) {
            if (recycled) throw new IllegalStateException("recycled");
            if (id == null || id.isEmpty()) listener.onAdFailed("no ad id");
            else listener.onAdLoaded(1);
        }

        @Override
        public void show() {
            if (view.getParent() == null) container.addView(view);
            listener.onAdPresent();
        }

        @Override
        public void loadAndShow(String id) {
            load(id);
            show();
        }

        @Override
        public void recycle() {
            recycled = true;
            remove(view);
        }
    }

    private static class PlaceholderVideoAdWorker implements IRewardVideoAdWorker {
        private final Activity activity;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final TextView view;
        private MimoRewardVideoListener listener;
        private final Runnable end = new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onStimulateSuccess();
            }
        };

        PlaceholderVideoAdWorker(Activity activity) {
            this.activity = activity;
            view = placeholder(activity, "video", 0xFF2E7D32, 0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.removeCallbacks(end);
                    remove(view);
                    listener.onAdDismissed();
                }
            });
        }

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            this.listener = listener;
        }

        @Override
        public void load() {
            listener.onAdLoaded(1);
        }

        @Override
        public void show() {
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdPresent();
            listener.onVideoStart();
            handler.postDelayed(end, VIDEO_MILLIS);
        }
    }
}
