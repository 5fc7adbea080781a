/*
 * Checks that InputFilterRemoverQuebraLinhas discards a whole insertion that contains a line break
 * instead of stripping the break: "\nfundos" is dropped while " ao lado" is kept, giving "Portao
 * azul ao lado".
 */
package br.com.cyverex.passenger.drivermachine;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputFilterRemoverQuebraLinhasTest {

	@Test
	public void insercaoComQuebraDeLinhaEhDescartada() {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		edit.setFilters(new InputFilter[]{new InputFilterRemoverQuebraLinhas()});
		edit.setText("Portao azul");
		edit.getText().append("\nfundos");
		edit.getText().append(" ao lado");
		assertEquals("Portao azul ao lado", edit.getText().toString());
	}
}
