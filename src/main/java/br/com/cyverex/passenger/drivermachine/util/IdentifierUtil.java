/*
 * Validates and generates 11-digit CPF numbers, whose last two digits are mod-11 check digits
 * computed from the first nine.
 */
package br.com.cyverex.passenger.drivermachine.util;

@SuppressWarnings("unused")
public class IdentifierUtil {

    /**
     * Any length other than 11 is rejected. A non-digit among the first nine characters makes
     * parseInt throw.
     */
    public static boolean validaCPF(String num) {
        if (num.length() != 11)
            return false;
        String digVerif = calcDigVerif(num.substring(0, 9));
        return digVerif.equals(num.substring(9, 11));
    }

    /**
     * The first digit weights the nine digits 10 down to 2. The second weights them 11 down to 3
     * and adds twice the first digit. A remainder of 0 or 1 gives 0, otherwise 11 minus the
     * remainder. For "111444777": 162%11=8 gives 3, then 204%11=6 gives 5, so the result is "35".
     */
    private static String calcDigVerif(String num) {
        int i, j, k;
        Integer dig1, dig2;
        String digVerif1, digVerif2;
        boolean erro;
        for (i = 0, j = 10, k = 0; i < num.length(); i++, j--)
            k += Integer.parseInt(num.substring(i, i + 1)) * j;
        k %= 11;
        erro = (k == 0);
        erro |= (k == 1);
        if (erro)
            dig1 = new Integer(0);
        else
            dig1 = new Integer(11 - k);
        for (i = 0, j = 11, k = 0; i < num.length(); i++, j--)
            k += Integer.parseInt(num.substring(i, i + 1)) * j;
        k += dig1.intValue() * 2;
        k %= 11;
        erro = (k == 0);
        erro |= (k == 1);
        if (erro)
            dig2 = new Integer(0);
        else
            dig2 = new Integer(11 - k);
        digVerif1 = dig1.toString();
        digVerif2 = dig2.toString();
        return digVerif1 + digVerif2;
    }

    /**
     * Draws nine random digits and appends their computed check digits.
     */
    public static String geraCPF() {
        String num = "";
        for (int i = 0; i < 9; i++) {
            num += new Integer((int) (Math.random() * 10)).toString();
        }
        return num + calcDigVerif(num);
    }

}
