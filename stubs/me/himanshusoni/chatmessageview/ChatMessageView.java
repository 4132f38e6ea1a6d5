// Stand-in for the ChatMessageView library (me.himanshusoni.chatmessageview), which no registry reachable
// here serves. Only what the app uses: a layout container for the message's TextView.
package me.himanshusoni.chatmessageview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A message bubble: its children sit on a rounded background. The bubble takes the colour the layout
 * gives as android:background (light grey without one).
 */
public class ChatMessageView extends FrameLayout {

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int color = Color.parseColor("#E0E0E0");
        if (getBackground() instanceof ColorDrawable) {
            color = ((ColorDrawable) getBackground()).getColor();
        }
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(color);
        bubble.setCornerRadius(12 * density);
        setBackground(bubble);
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            int padding = (int) (8 * density);
            setPadding(padding, padding, padding, padding);
        }
    }
}
