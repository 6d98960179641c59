// Stand-in for the zoomable image view library (zoom.image.widget): a plain ImageView that shows
// the whole picture.
package zoom.image.widget;

import android.content.Context;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
