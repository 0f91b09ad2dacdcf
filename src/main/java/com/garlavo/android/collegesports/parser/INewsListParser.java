/*
 * Binds IParser to a NewsList result and redeclares parse without checked exceptions.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.NewsList;
import com.garlavo.android.framework.parser.IParser;

public interface INewsListParser extends IParser<NewsList> {

	public NewsList parse(String... params);

}
