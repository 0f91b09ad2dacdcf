/*
 * Fetches an ad description as XML and fills an Ad bean through Android SAX listeners attached to
 * an ad root element. The root listener records whether the ad's type attribute is image. The
 * clickurl and image/url elements supply the two URLs, and each pixels/pixel text is added as a
 * tracking pixel. The request sends the pairs from extractNameValuePairs, and the bean is returned
 * only if the root closed with type image.
 */
package com.garlavo.android.collegesports.parser;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.XMLParseStatus;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.framework.bean.Ad;
import com.garlavo.android.framework.parser.INVPParser;

import org.xml.sax.Attributes;

public class MarvelAdParser extends INVPParser<Ad> {

	@Override
	public Ad parse(String... params) throws ConnectionException,
			ParserException, NotFoundException {
			
		final XMLParseStatus status = new XMLParseStatus();
		final Ad ad = new Ad();
	
		RootElement root = new RootElement("ad");
		
		// valid is set in start and read in end for the same ad element, so status succeeds only
		// when the closing tag of an image ad is reached.
		root.setElementListener(new ElementListener(){
			boolean valid = false;
			
			@Override
			public void start(Attributes attributes) {
				if(attributes!=null) {
					String type = attributes.getValue("type");
					if(type!=null && type.equalsIgnoreCase("image")) {
						valid = true;
					}
				}
			}

			@Override
			public void end() {
				if(valid) {
					status.setSuccess();					
				}				
			}			
		});

		root.getChild("clickurl").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				ad.setClickUrl(body);				
			}
		});

		root.getChild("image").getChild("url").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				ad.setImageUrl(body);				
			}
		});

		root.getChild("pixels").getChild("pixel").setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				ad.addTrackingPixelUrl(body);				
			}
		});
		
		try {			
			String xml = HttpDataService.getRemoteData(params[0], extractNameValuePairs());
			Xml.parse(xml, root.getContentHandler());
		
			if(status.isSuccess()) {
				return ad;
			}
			else {
				// A non-image ad, or a reply without an ad root, is reported as
				// ConnectionException, which the catch below passes on unchanged rather than
				// wrapping.
				throw new  ConnectionException();
			}
		}
		
		catch(NotFoundException nfe) {
			throw nfe;		
		}
		catch(ConnectionException ce) {
			throw ce;
		}
		catch (Exception e) {
			throw new ParserException(e);
		}
		

	}

}
