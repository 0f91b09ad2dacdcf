/*
 * Downloads an ad snippet as plain text and pulls a click URL and an image URL out of it by string
 * search, not by XML parsing. Connection and not-found failures pass through and other errors
 * become ParserException. A snippet lacking either URL also ends in ParserException, so parse
 * never returns null.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.bean.Ad;
import com.garlavo.android.framework.parser.IParser;

public class DoubleClickAdParser implements IParser<Ad> {

	@Override
	public Ad parse(String... params) throws ConnectionException,
			ParserException, NotFoundException {
		
		Ad ad;
		try {
			String data = HttpDataService.getRemoteData(params[0]);			
			ad = getAd(data);
		} catch(ConnectionException ex) {
			throw ex;
		} catch (NotFoundException e) {
			throw e;
		}
		catch (Exception ex) {
			throw new ParserException(ex);
		}
		
		if(ad!=null) {
			return ad;
		}
		else {
			throw new ParserException();
		}
	}
	

	private Ad getAd(String data) {
		Ad ad = null;

		if (StringUtil.isBlankSpace(data)) {
			return null;
		}
		// Check for click url
		int index = data.indexOf(" href=\"");
		if (index == -1) {
			return null;
		}
		String clickUrl = data.substring(index + 7); // pointing at first letter after href=

		index = clickUrl.indexOf("\"");
		if (index == -1) {
			return null;
		}
		clickUrl = clickUrl.substring(0, index);

		if (StringUtil.isBlankSpace(clickUrl)) {
			return null;
		}
		
		// Check for image url
		index = data.indexOf(" src=\"");
		if (index == -1) {
			return null;
		}
		String imageUrl = data.substring(index + 6); // pointing at first letter after src=

		index = imageUrl.indexOf("\"");
		if (index == -1) {
			return null;
		}
		imageUrl = imageUrl.substring(0, index);

		if (StringUtil.isBlankSpace(imageUrl)) {
			return null;
		}
		
		ad = new Ad();
		ad.setClickUrl(clickUrl);
		ad.setImageUrl(imageUrl);
		
		return ad;
	}
	
}
