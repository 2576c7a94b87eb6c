package com.lorvanex.snackbar;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message bar at the bottom of an activity. It slides in, stays DURATION ms and slides
 * out again, then removes itself.
 */
public class Snackbar {

    private static final long DURATION = 3000; // ms

    private final Context context;
    private CharSequence text;

    private Snackbar(Context context) {
        this.context = context;
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar text(CharSequence text) {
        this.text = text;
        return this;
    }

    /**
     * Adds the bar to the bottom of the activity's content view.
     */
    public void show(Activity activity) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final View snackbar = LayoutInflater.from(context).inflate(R.layout.snackbar, content,
                false);
        ((TextView) snackbar.findViewById(R.id.snackbar_text)).setText(text);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        content.addView(snackbar, params);
        snackbar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.snackbar_in));

        snackbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation out = AnimationUtils.loadAnimation(snackbar.getContext(),
                        R.anim.snackbar_out);
                out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removed on the next pass, not while the view is still being drawn.
                        content.post(new Runnable() {
                            @Override
                            public void run() {
                                content.removeView(snackbar);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                snackbar.startAnimation(out);
            }
        }, DURATION);
    }
}
