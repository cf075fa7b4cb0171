/*
 * Sets an ImageView inside a FrameLayout to the given width and a height at a 1200:628 ratio; a
 * null view is skipped.
 */
package wonder.city.ads3;

import android.widget.FrameLayout;
import android.widget.ImageView;

public class AdImageSizer
{
    public static void setAdImageSize(ImageView adImage, int width)
    {
        // Integer math truncates: width 600 gives 600 * 628 / 1200 = 314.
        int height = width * 628 / 1200;

        if (adImage != null)
        {
            FrameLayout.LayoutParams imageParam =
                    ((FrameLayout.LayoutParams) adImage.getLayoutParams());
            imageParam.height = height;
            imageParam.width = width;
            adImage.setLayoutParams(imageParam);
        }
    }
}
