/*
 * Turns a photo album XML feed into an array of CollegePhoto beans. The public parse fetches and
 * parses the feed and finds the first album element below the root. It then fills one bean with
 * DOMAutoFill for each albumImage element inside that album. Any failure is dropped, and a feed
 * with no album or no images also gives null, so callers never get an empty array.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.CollegePhoto;
import com.garlavo.android.common.util.DOMAutoFill;
import com.garlavo.android.common.util.DOMUtil;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GalleryParser implements IGalleryParser {

    @Override
    public CollegePhoto[] parse(String feedUrl) {
        CollegePhoto[] photos = null;
        Document doc;
        try {
            doc = DOMUtil.parse(feedUrl);
            photos = parse(doc);
        } catch (Exception e) {
        }

        return photos;
    }

    private CollegePhoto[] parse(Document doc) {
        ArrayList<CollegePhoto> list = null;
        Element parentElement = (Element) DOMUtil.getFirstDescendant(doc.getDocumentElement(), "album");
        if(parentElement!=null) {
            // getElementsByTagName matches albumImage at any depth under the album, not only
            // direct children, in document order.
            NodeList childList = parentElement.getElementsByTagName("albumImage");
            if(childList!=null) {
                int length = childList.getLength();
                if(length>0) {
                    list = new ArrayList<CollegePhoto>();
                    CollegePhoto photo;
                    Element element;
                    Node node;
                    for(int index=0; index<length; index++) {
                        node = childList.item(index);
                        if(node instanceof Element) {
                            element = (Element) node;
                            photo = parseItem(element);
                            list.add(photo);
                        }
                    }
                }
            }
        }
         
        // The list is still null when no album or no image was found, and both cases fall through
        // to null.
        if((list!=null) && (!list.isEmpty())) {
            return list.toArray(new CollegePhoto[list.size()]);
        }
        
        // no photo
        return null;
    }

    private CollegePhoto parseItem(Element element) {
        CollegePhoto photo = new CollegePhoto();
        DOMAutoFill.fill(photo, element);
        return photo;
    }

}
