/*
 * Formats CPF or CNPJ input while it is typed: insert returns a TextWatcher for one EditText whose
 * onTextChanged strips separators, picks a pattern by digit count, rebuilds the text and writes it
 * back when it differs. The watcher is returned, not registered, so the caller must add it to that
 * same EditText.
 */
package br.com.calbetra.sjmobile.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Máscara de CPF (000.000.000-00) e CNPJ (00.000.000/0000-00) para campos de texto.
 */
public class Mask {

	private static final String CPF_MASK = "###.###.###-##";
	private static final String CNPJ_MASK = "##.###.###/####-##";

	/**
	 * Retorna o TextWatcher que aplica a máscara de CPF, até 11 dígitos, ou de CNPJ, acima disso,
	 * enquanto o usuário digita. O valor do campo fica com a máscara.
	 * @param editText
	 * @return TextWatcher
	 */
	public static TextWatcher insert(final EditText editText) {
		return new TextWatcher() {
			// Set while the watcher itself rewrites the text, so that change is not masked again.
			private boolean isUpdating = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isUpdating) {
					isUpdating = false;
					return;
				}
				String digits = unmask(s.toString());
				// Text other than digits and mask characters, such as the "CPF\CNPJ" placeholder
				// the screens put in the field, is left as it is.
				if (!digits.matches("[0-9]*")) {
					return;
				}
				// Up to 11 digits use the CPF pattern and the twelfth switches to CNPJ, regrouping
				// all digits: "12345678901" shows as "123.456.789-01", and one more digit 2 gives
				// "12.345.678/9012".
				String mask = digits.length() <= 11 ? CPF_MASK : CNPJ_MASK;
				// A separator is only written before a following digit, so erasing the last digit
				// also drops the separator before it. Digits past the 14 of a CNPJ are dropped.
				StringBuilder masked = new StringBuilder();
				int i = 0;
				for (char m : mask.toCharArray()) {
					if (i >= digits.length()) {
						break;
					}
					if (m == '#') {
						masked.append(digits.charAt(i));
						i++;
					} else {
						masked.append(m);
					}
				}
				String text = masked.toString();
				// Writing back only on a difference ends the cycle: once the text already matches,
				// no setText runs and no further event follows.
				if (!text.equals(s.toString())) {
					isUpdating = true;
					editText.setText(text);
					editText.setSelection(text.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	/**
	 * Remove os caracteres da máscara.
	 */
	private static String unmask(String s) {
		return s.replace(".", "").replace("-", "").replace("/", "");
	}
}
