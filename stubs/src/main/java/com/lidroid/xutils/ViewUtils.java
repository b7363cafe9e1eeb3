// Stand-in for xUtils 2.x (com.lidroid.xutils, not served by any registry): view injection. No
// field or method in this app carries an injection annotation, so there is nothing to bind.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

/**
 * Both inject methods do nothing, unlike xUtils, which binds annotated views and listeners.
 */
public class ViewUtils {
    public static void inject(Activity activity) {
    }

    public static void inject(Object handler, View view) {
    }
}
