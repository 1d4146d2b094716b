/*
 * Checks how CompositeFilter joins the filter strings of its parts with its operator.
 */
package br.com.calbetra.mobileframework.sdk.query.filter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class CompositeFilterTest {

	private final Filter a = new SimpleFilter<String>("a", "1", FilterOperatorType.EQUALS);
	private final Filter b = new SimpleFilter<String>("b", "2", FilterOperatorType.EQUALS);
	private final Filter vazio = new SimpleFilter<String>("c", "", FilterOperatorType.EQUALS);

	@Test
	public void juntaComOOperadorSemOUltimo() {
		// null and the empty-valued filter add nothing, so the operator sits only between a and b,
		// with none trailing.
		assertEquals("a.eq.(1).and.b.eq.(2)", new CompositeFilter(Arrays.asList(a, null, vazio, b), FilterOperatorType.AND).generateFilter());
	}

	@Test
	public void semPartesDaTextoVazio() {
		// With no usable part, or a null operator, the result is the empty string.
		assertEquals("", new CompositeFilter(Arrays.asList(vazio), FilterOperatorType.AND).generateFilter());
		assertEquals("", new CompositeFilter(new ArrayList<Filter>(), FilterOperatorType.AND).generateFilter());
		assertEquals("", new CompositeFilter(Arrays.asList(a), null).generateFilter());
	}

}
