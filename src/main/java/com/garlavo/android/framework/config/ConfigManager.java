package com.garlavo.android.framework.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the application's configuration: global parameters, pages and the tabs of each tab group.
 * <p>
 * It is read from the local config document:
 * <pre>
 * &lt;config&gt;
 *     &lt;param name="feedServer" value="http://..."/&gt;
 *     &lt;page id="NewsPage" class="...NewsListActivity" name="News" blank="false"&gt;
 *         &lt;param name="feedUrl" value="${feedServer}/news.xml?sport=${sportId}"/&gt;
 *     &lt;/page&gt;
 *     &lt;tabs group="0"&gt;
 *         &lt;tab text="News" background="tab_news_state" pages="NewsPage"/&gt;
 *     &lt;/tabs&gt;
 * &lt;/config&gt;
 * </pre>
 * A value may refer to other parameters as <code>${name}</code>; references are resolved when the
 * value is read, so a later {@link #putParam(String, String)} changes every value that refers to it.
 * Names that are not known are left as they are, and so is any other text, such as a date placeholder
 * <code>@{yyyyMMdd}</code>.
 */
public class ConfigManager implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Pattern REFERENCE = Pattern.compile("\\$\\{(\\w+)\\}");

    private final HashMap<String, String> mParams = new HashMap<String, String>();
    private final LinkedHashMap<String, Page> mPages = new LinkedHashMap<String, Page>();
    private final HashMap<Integer, ArrayList<TabItem>> mTabs = new HashMap<Integer, ArrayList<TabItem>>();

    /**
     * Reads the params, pages and tabs of a config document. A tab names its pages, comma separated,
     * in its attribute pages; each must be a page of the document.
     */
    public ConfigManager(Document document) {
        Element root = document.getDocumentElement();
        for (Element param : children(root, "param")) {
            mParams.put(param.getAttribute("name"), param.getAttribute("value"));
        }
        for (Element element : children(root, "page")) {
            Page page = new Page(element.getAttribute("id"), element.getAttribute("class"),
                    element.getAttribute("name"), Boolean.parseBoolean(element.getAttribute("blank")));
            for (Element param : children(element, "param")) {
                page.getParams().put(param.getAttribute("name"), param.getAttribute("value"));
            }
            mPages.put(page.getId(), page);
        }
        for (Element group : children(root, "tabs")) {
            ArrayList<TabItem> tabs = new ArrayList<TabItem>();
            for (Element element : children(group, "tab")) {
                TabItem tab = new TabItem(element.getAttribute("text"), element.getAttribute("background"));
                for (String pageId : element.getAttribute("pages").split(",")) {
                    Page page = mPages.get(pageId.trim());
                    if (page == null) {
                        throw new IllegalArgumentException("Tab " + tab.getText() + " names unknown page " + pageId);
                    }
                    tab.getPages().add(page);
                }
                tabs.add(tab);
            }
            mTabs.put(Integer.valueOf(group.getAttribute("group")), tabs);
        }
    }

    /**
     * Returns the global parameters, unresolved.
     */
    public HashMap<String, String> getParams() {
        return mParams;
    }

    /**
     * Returns the parameters of a page, unresolved; empty for a null or unknown page id.
     */
    public Map<String, String> getPageParams(String pageId) {
        Page page = pageId == null ? null : mPages.get(pageId);
        return page == null ? new HashMap<String, String>() : page.getParams();
    }

    /**
     * Returns the fully qualified Activity class of a page, or null for an unknown page.
     */
    public String getPageClass(String pageId) {
        Page page = pageId == null ? null : mPages.get(pageId);
        return page == null ? null : page.getClassName();
    }

    /**
     * Returns the tabs of a group: 1 for all sports (home), 0 for a single sport.
     */
    public ArrayList<TabItem> getTabs(int group) {
        ArrayList<TabItem> tabs = mTabs.get(group);
        return tabs == null ? new ArrayList<TabItem>() : tabs;
    }

    public void putParam(String key, String value) {
        mParams.put(key, value);
    }

    /**
     * Returns a global value with its references resolved, or null when absent.
     */
    public String getValue(String key) {
        return getValue(key, true);
    }

    /**
     * Returns a global value, with its references resolved when resolve is true; null when absent.
     */
    public String getValue(String key, boolean resolve) {
        String value = mParams.get(key);
        return resolve ? resolve(value, mParams) : value;
    }

    /**
     * Looks a key up in the given parameters and resolves its references against them; null when absent.
     */
    public String getValue(String key, Map<String, String> params) {
        return resolve(params.get(key), params);
    }

    /**
     * Returns the page's value of a key, or the global one, with references resolved against the named
     * arguments (each a {name, value} pair) first, then the page's and the global parameters.
     */
    public String getValue(String key, String pageId, String[][] namedArgs) {
        HashMap<String, String> params = new HashMap<String, String>(mParams);
        params.putAll(getPageParams(pageId));
        for (String[] namedArg : namedArgs) {
            params.put(namedArg[0], namedArg[1]);
        }
        return getValue(key, params);
    }

    private static String resolve(String value, Map<String, String> params) {
        if (value == null) {
            return null;
        }
        Matcher matcher = REFERENCE.matcher(value);
        StringBuffer resolved = new StringBuffer();
        while (matcher.find()) {
            String reference = params.get(matcher.group(1));
            matcher.appendReplacement(resolved,
                    Matcher.quoteReplacement(reference == null ? matcher.group() : resolve(reference, params)));
        }
        matcher.appendTail(resolved);
        return resolved.toString();
    }

    private static ArrayList<Element> children(Element parent, String name) {
        ArrayList<Element> children = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) {
                children.add((Element) node);
            }
        }
        return children;
    }
}
