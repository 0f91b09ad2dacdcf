/*
 * Runtime field annotation giving JSONAutoFill an alternative key and a path of nested objects to
 * read from.
 */
package com.garlavo.android.common.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AutoFill {

	String key() default "";
	
	String[] path() default {};
	
}
