package com.garlavo.android.framework.parser;

import com.garlavo.android.common.exception.ConnectionException;
import com.garlavo.android.common.exception.NotFoundException;
import com.garlavo.android.common.exception.ParserException;

/**
 * Fetches and parses data into a T. Implementations are created by class name, so they need a
 * public no-arg constructor.
 */
public interface IParser<T> {

    /**
     * @param params
     *            the feed URL first, then any options of the implementation
     */
    public T parse(String... params) throws ConnectionException, ParserException, NotFoundException;
}
