/*
 * Keeps the map collection given to parser as its result by storing that same reference, so
 * getResult returns null before parser runs and shows any later change to that collection.
 */
package br.com.calbetra.sjmobile.mfclient;

import br.com.calbetra.mobileframework.sdk.parser.PostProcessor;

import java.util.Collection;
import java.util.Map;

/**
 * Classe genérica para implementação da interface PostProcessor
 * @param <T>
 */
public class SimplePostProcessor<T extends Map<String, String>> implements
		PostProcessor<T> {

	private Collection<T> result;

	public SimplePostProcessor() {
		super();
	}

	@Override
	public Collection<T> getResult() {
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void parser(Collection<Map<String, String>> payload) {
		result = (Collection<T>) payload;
	}

}
