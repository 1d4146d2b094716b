/*
 * Accepts rows of string-keyed maps through parser and returns the resulting E items from
 * getResult.
 */
package br.com.calbetra.mobileframework.sdk.parser;

import java.util.Collection;
import java.util.Map;

public interface PostProcessor<E> {
	public void parser(final Collection<Map<String, String>> lstTuple);
	public Collection<E> getResult();
}
