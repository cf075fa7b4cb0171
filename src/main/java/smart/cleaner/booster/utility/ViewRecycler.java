/*
 * Drops bitmaps, drawables and backgrounds from an activity's views so that they no longer hold
 * image references. clearContentViews starts at the activity's content root and recurses through
 * clearViewTree, while the ImageView methods clear a single view's image.
 */
package smart.cleaner.booster.utility;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 释放视图
 */

public class ViewRecycler {

    public static void clearImageViewById(Activity activity, int id) {
        // findViewById returns null when the id is absent, and clearImage ignores that case.
        ImageView imageView = (ImageView) activity.findViewById(id);
        clearImage(imageView);
    }


    public static void clearImage(ImageView imageView) {
        if(imageView != null) {
            imageView.setImageBitmap(null);
        }
    }


    public static void clearContentViews(Activity activity) {
        // android.R.id.content is the root that holds the activity's own layout.
        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
        clearViewTree(container);
    }


    public static void clearViewTree(ViewGroup container) {
        if(container != null) {
            int count = container.getChildCount();
            if(count > 0) {
                for(int i = 0; i < count; i++) {
                    View view = container.getChildAt(i);
                    // A ViewGroup gets its background removed before its own children are cleared
                    // recursively.
                    if(view instanceof ViewGroup) {
                        view.setBackground(null);
                        clearViewTree((ViewGroup) view);
                    } else if(view instanceof ImageView) {
                        ImageView imageView = (ImageView) view;
                        // An ImageView loses both its image drawable and its background, while
                        // other views lose only their background.
                        imageView.setImageDrawable(null);
                        view.setBackground(null);
                    } else {
                        view.setBackground(null);
                    }
                }
            }
        }
    }
}
