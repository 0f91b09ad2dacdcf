/*
 * Turns an XML document located by the first argument into a list of PhotoAlbum beans, one per
 * "album" element found under the first "albums" element. The public entry point fetches and
 * parses the document, then the private helpers walk the album elements and hand each one, with a
 * new bean, to DOMAutoFill.fill.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.PhotoAlbum;
import com.garlavo.android.common.util.DOMAutoFill;
import com.garlavo.android.common.util.DOMUtil;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PhotoAlbumParser implements IPhotoAlbumParser {

	@Override
	public ArrayList<PhotoAlbum> parse(String... params) {
		ArrayList<PhotoAlbum> list = null;
		// Any failure, including an empty argument array, is printed and ends with a null result.
		try {
			Document doc = DOMUtil.parse(params[0]);
			list = parse(doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}

	private ArrayList<PhotoAlbum> parse(Document doc) {
		ArrayList<PhotoAlbum> list = null;
	
		Element root = doc.getDocumentElement();
		
		Element albumsElement = (Element) DOMUtil.getFirstDescendant(root, "albums");
		if(albumsElement != null) {
			NodeList nodes = albumsElement.getElementsByTagName("album");
			if(nodes != null){
				final int count = nodes.getLength();
				if(count > 0) {
					list = new ArrayList<PhotoAlbum>();
					for(int i = 0;i < count;i++){
						Node node = nodes.item(i);
						if(node instanceof Element){
							list.add(parseItem((Element)node));
						}
					}
				}
			}
		}
		
		// An empty result is reported as null, so callers get null rather than an empty list.
		return list != null && !list.isEmpty() ? list : null;
	}

	private PhotoAlbum parseItem(Element element) {
		PhotoAlbum item = new PhotoAlbum();
		DOMAutoFill.fill(item, element);
		return item;
	
	}
}
