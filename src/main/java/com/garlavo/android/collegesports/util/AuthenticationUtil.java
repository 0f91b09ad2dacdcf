/*
 * Answers permission checks with true every time; neither the activity nor the permission code is
 * read.
 */
package com.garlavo.android.collegesports.util;

import com.garlavo.android.framework.activity.BaseActivity;

public class AuthenticationUtil {

    /**
     * Always grants the requested permission.
     */
    public static boolean check(BaseActivity activity, int permission) {
        return true;
    }
}
