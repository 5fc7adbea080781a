/*
 * Checks that validaCPF accepts an 11-digit number only when its check digits match, and rejects a
 * wrong last digit or a 10-digit string.
 */
package br.com.cyverex.passenger.drivermachine.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdentifierUtilTest {

	@Test
	public void validaCPFConfereOsDigitosVerificadores() {
		assertTrue(IdentifierUtil.validaCPF("11144477735"));
		assertFalse(IdentifierUtil.validaCPF("11144477736"));
		assertFalse(IdentifierUtil.validaCPF("1114447773"));
		// digitos com resto 0 ou 1 viram zero
		assertTrue(IdentifierUtil.validaCPF("00000000000"));
	}
}
