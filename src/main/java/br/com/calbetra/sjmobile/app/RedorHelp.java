/*
 * Shows a plain screen whose only content is the busca layout.
 */
package br.com.calbetra.sjmobile.app;

import android.app.Activity;
import android.os.Bundle;

public class RedorHelp extends Activity{
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busca);
				
	}

}
