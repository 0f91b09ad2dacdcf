/*
 * Binds the generic IParser contract to a result of an ArrayList of PhotoAlbum beans.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.PhotoAlbum;
import com.garlavo.android.framework.parser.IParser;

import java.util.ArrayList;

public interface IPhotoAlbumParser extends IParser<ArrayList<PhotoAlbum>> {

}
