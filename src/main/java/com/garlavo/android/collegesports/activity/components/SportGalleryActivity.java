/*
 * Gives the sports gallery its own activity type, which keeps all of GalleryActivity's behaviour
 * unchanged.
 */
package com.garlavo.android.collegesports.activity.components;

public class SportGalleryActivity extends GalleryActivity {
}
