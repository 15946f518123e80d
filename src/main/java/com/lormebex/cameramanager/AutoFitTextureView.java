package com.lormebex.cameramanager;

import android.content.Context;
import android.view.TextureView;

/**
 * The preview surface. It keeps the aspect ratio its layout params give it: PartialView sizes it
 * to the display's ratio, large enough to cover the container, and crops it with a scroll view;
 * the managers stretch the whole frame over it, so frame percent and view percent stay the same
 * (which the scanning rectangle and the overlay rely on).
 */
public class AutoFitTextureView extends TextureView {

    public AutoFitTextureView(Context context) {
        super(context);
    }
}
