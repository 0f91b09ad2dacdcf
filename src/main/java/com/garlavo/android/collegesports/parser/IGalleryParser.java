/*
 * Contract for parsers that turn a feed URL into an array of CollegePhoto beans.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.CollegePhoto;

public interface IGalleryParser {

    CollegePhoto[] parse(String feedUrl);

}
