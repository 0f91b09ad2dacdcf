/*
 * Posts the given name-value pairs to a login URL, reads the XML reply and turns it into a
 * permission bit mask. parse fetches the text through HttpDataService, parses it with DOMUtil and
 * reads the first code element. Only a code of loginsuccess, in any case, leads on to the
 * userPackage element, whose three flags hasPermission checks one by one. A failed login, or any
 * error other than a connection failure, gives null, while a successful login with no flags set
 * gives 0.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.util.DOMUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AuthenticationParser {

    public static Integer parse(String url, ArrayList<NameValuePair> nameValuePairs) throws ConnectionException {
        Integer userPermission = null;

        try {
            String xml = HttpDataService.getRemoteData(url, nameValuePairs);

            Document document = DOMUtil.parse(new ByteArrayInputStream(xml.getBytes()));
            Element rootElement = document.getDocumentElement();

            // item(0) gives null when there is no code element, so getFirstChild throws and the
            // catch below turns that into a null result.
            Node codeElement = rootElement.getElementsByTagName("code").item(0);
            Node codeValue = codeElement.getFirstChild();
            String code = codeValue.getNodeValue();
            if (code.equalsIgnoreCase("loginsuccess")) {
                // bit flags: 1 = live radio, 2 = live video, 4 = on-demand video
                userPermission = 0;
                Element permissionsElement = (Element) rootElement.getElementsByTagName("userPackage").item(0);

                // Each true flag ORs in its own bit, so with live_radio and on_demand_video true
                // and live_video false the result is 1 | 4 = 5.
                if (hasPermission(permissionsElement, "live_radio")) {
                    userPermission = userPermission | 1;
                }

                if (hasPermission(permissionsElement, "live_video")) {
                    userPermission = userPermission | 2;
                }

                if (hasPermission(permissionsElement, "on_demand_video")) {
                    userPermission = userPermission | 4;
                }
            }

        } catch (Exception e) {
            // Only connection failures reach the caller; parse errors, missing elements and other
            // failures stop here and leave whatever userPermission held.
            if (e instanceof ConnectionException) {
                throw (ConnectionException) e;
            }
        }

        return userPermission;
    }

    private static boolean hasPermission(Element parentElement, String permision) {
        boolean result = false;
        try {
            // A flag counts as granted when the first child of the first matching element is named
            // true or has the text true, in any case. A missing element or child throws into the
            // empty catch, so the flag reads as false.
            Node permissionElement = parentElement.getElementsByTagName(permision).item(0);
            Node permissionValue = permissionElement.getFirstChild();

            String permissionToCheck = permissionValue.getNodeName();
            if ("true".equalsIgnoreCase(permissionToCheck)) {
                result = true;
            }

            permissionToCheck = permissionValue.getNodeValue();
            if ("true".equalsIgnoreCase(permissionToCheck)) {
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

}
