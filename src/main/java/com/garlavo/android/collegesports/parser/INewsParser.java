/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.garlavo.android.collegesports.parser;

public interface INewsParser {

}
