/*
 * Binds IParser to a CollegeSchedule result and redeclares parse, so callers using this type must
 * handle connection, not-found and parser exceptions.
 */
package com.garlavo.android.collegesports.parser;

import com.garlavo.android.collegesports.bean.CollegeSchedule;
import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;
import com.garlavo.android.framework.parser.IParser;

public interface IScheduleParser extends IParser<CollegeSchedule> {

	public CollegeSchedule parse(String... params) throws ConnectionException, NotFoundException, ParserException;
}
