/*
 * Turns the rows handed to parser into instances of the given entity class. Each instance is
 * created with the class's no-argument constructor and filled by its own readPropertyValues, and
 * getResult then returns them all. Each call to parser replaces the earlier result.
 */
package br.com.calbetra.sjmobile.mfclient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Classe genérica que converte cada linha retornada em uma instância da entidade informada
 * @param <T>
 */
public class PostProcessor<T extends PropertyValuesReader> implements
		br.com.calbetra.mobileframework.sdk.parser.PostProcessor<T> {

	private Class<T> clazz;
	/**
	 * Null until parser is called; then an ArrayList, which MFFacade casts to.
	 */
	private ArrayList<T> result;

	/**
	 * PostProcessor construtor
	 * @param clazz classe da entidade, com construtor vazio
	 */
	public PostProcessor(Class<T> clazz) {
		super();
		this.clazz = clazz;
	}

	@Override
	public Collection<T> getResult() {
		return result;
	}

	@Override
	public void parser(Collection<Map<String, String>> lstTuple) {
		result = new ArrayList<T>();
		// One new instance per row, in row order; each reads its own attributes.
		for (Map<String, String> values : lstTuple) {
			T item;
			try {
				// newInstance needs an accessible no-argument constructor. Any failure is rethrown
				// unchecked and stops the loop, leaving result with only the rows read so far.
				item = clazz.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			item.readPropertyValues(values);
			result.add(item);
		}
	}

}
