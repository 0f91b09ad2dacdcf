/*
 * Sends the name-value pairs to a URL through HttpDataService, parses the reply as XML, and
 * returns the login token when the reply reports success.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.util.DOMUtil;
import com.garlavo.android.common.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TokenParser {

	public static String parse(String url, ArrayList<NameValuePair> nameValuePairs) throws ConnectionException{
		try {
			// The response string is turned back into bytes with the platform default charset
			// before parsing.
			Document doc = DOMUtil.parse(new ByteArrayInputStream(HttpDataService.getRemoteData(url, nameValuePairs).getBytes()));
			Element root = doc.getDocumentElement();
			NodeList codes = root.getElementsByTagName("code");
			// Only the first "code" element is checked, case-insensitively against "loginsuccess";
			// the token is the text of the first "token" inside the first "data" element.
			if(codes.item(0).getFirstChild().getNodeValue().equalsIgnoreCase("loginsuccess")){
				Element data = (Element) root.getElementsByTagName("data").item(0);
				String result = data.getElementsByTagName("token").item(0).getFirstChild().getNodeValue();
				if(!StringUtil.isBlankSpace(result)){
					return result;
				}
			}
		} catch (Exception e) {
			// Connection failures reach the caller; any other problem, such as a missing element,
			// falls through to null, as do a failed login and a blank token.
			if(e instanceof ConnectionException)
				throw (ConnectionException)e;
		}
		return null;
	}
}
