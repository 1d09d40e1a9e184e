package com.kf5sdk.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;

/** Stands in for the help-desk SDK's panel swap: hides from, shows to, and slides the view it is set on down. */
public class OutToBottomAnimation extends TranslateAnimation {

    public OutToBottomAnimation(Context context, View from, View to) {
        super(RELATIVE_TO_SELF, 0, RELATIVE_TO_SELF, 0, RELATIVE_TO_SELF, 0, RELATIVE_TO_SELF, 1);
        setDuration(200);
        from.setVisibility(View.GONE);
        to.setVisibility(View.VISIBLE);
    }
}
