package com.garlavo.android;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, not the app's: Robolectric's ShadowActivity answers getParent() from a field of its
 * own, which stays unset for an activity that a LocalActivityManager attaches to its group. On a device
 * a hosted page's parent is its group; this answers with the parent the real attach has set.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {

    @RealObject
    private Activity mRealActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(mRealActivity, "mParent");
    }
}
