// Stands in for the image callback of the Picasso fork the app was built with (shipped under a
// ProGuard name): stock Picasso's Callback hands over no bitmap, this one does.
package com.squareup.picasso;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onSuccess(Bitmap bitmap);

    void onError(Exception e);
}
