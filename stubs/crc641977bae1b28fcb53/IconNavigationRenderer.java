/*
 * Stand-in for a Xamarin.Forms renderer base that the app's build generates from managed code: a plain
 * ViewGroup with the three view constructors, laying its children over its whole area.
 */
package crc641977bae1b28fcb53;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class IconNavigationRenderer extends ViewGroup {
    public IconNavigationRenderer(Context context) {
        super(context);
    }

    public IconNavigationRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconNavigationRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
