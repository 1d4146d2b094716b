/*
 * Checks the property.operator.(value) text SimpleFilter builds and the inputs that give empty
 * text.
 */
package br.com.calbetra.mobileframework.sdk.query.filter;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SimpleFilterTest {

	@Test
	public void geraPropriedadeOperadorEValor() {
		assertEquals("codigo.eq.(5)", new SimpleFilter<Integer>("codigo", 5, FilterOperatorType.EQUALS).generateFilter());
	}

	@Test
	public void partesVaziasDaoTextoVazio() {
		// A null property, value or operator, an empty string, or a list with no non-empty item
		// each give "" instead of a partial clause.
		assertEquals("", new SimpleFilter<String>(null, "x", FilterOperatorType.EQUALS).generateFilter());
		assertEquals("", new SimpleFilter<String>("p", null, FilterOperatorType.EQUALS).generateFilter());
		assertEquals("", new SimpleFilter<String>("p", "", FilterOperatorType.EQUALS).generateFilter());
		assertEquals("", new SimpleFilter<String>("p", "x", null).generateFilter());
		assertEquals("", new SimpleFilter<Object>("p", Collections.emptyList(), FilterOperatorType.IN).generateFilter());
		assertEquals("", new SimpleFilter<Object>("p", Arrays.asList(null, ""), FilterOperatorType.IN).generateFilter());
	}

	@Test
	public void inGuardaTodosEEqualsSoOPrimeiro() {
		// IN comma-joins every item that is neither null nor empty; EQUALS takes only the first
		// non-empty item, so ["", a, b] gives a.
		assertEquals("p.in.(a,b)", new SimpleFilter<Object>("p", Arrays.asList("a", null, "", "b"), FilterOperatorType.IN).generateFilter());
		assertEquals("p.eq.(a)", new SimpleFilter<Object>("p", Arrays.asList("", "a", "b"), FilterOperatorType.EQUALS).generateFilter());
	}

}
