/*
 * Checks Mask.insert on a Robolectric EditText by appending characters one at a time, so the
 * listener reformats after every key, and compares the field's whole text after each run of keys.
 */
package br.com.calbetra.sjmobile.utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The CPF/CNPJ mask of the inspection screens, typed a key at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class MaskTest {

	private static EditText campo() {
		EditText campo = new EditText(RuntimeEnvironment.getApplication());
		campo.addTextChangedListener(Mask.insert(campo));
		return campo;
	}

	/**
	 * One append per character fires the text watcher once per key, as typing does; the result is
	 * the field's full text, not only what was added.
	 */
	private static String digitar(EditText campo, String teclas) {
		for (char c : teclas.toCharArray()) {
			campo.append(String.valueOf(c));
		}
		return campo.getText().toString();
	}

	@Test
	public void cpfECnpj() {
		EditText campo = campo();
		assertEquals("123.4", digitar(campo, "1234"));
		assertEquals("123.456.789-09", digitar(campo, "5678909"));
		// A twelfth digit turns it into a CNPJ; digits past fourteen are dropped
		assertEquals("11.222.333/0001-81", digitar(campo(), "112223330001819"));
	}

	@Test
	public void apagarEMarcador() {
		EditText campo = campo();
		digitar(campo, "1234");
		// Removes the '4' after the dot of 123.4; the assert expects the dangling separator to go
		// with it.
		campo.getText().delete(4, 5);
		assertEquals("123", campo.getText().toString());
		campo.setText("CPF\\CNPJ");
		assertEquals("CPF\\CNPJ", campo.getText().toString());
	}
}
