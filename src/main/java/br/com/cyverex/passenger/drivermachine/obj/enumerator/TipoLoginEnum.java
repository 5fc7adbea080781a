/*
 * Names the login methods with one-letter codes and offers one predicate per method that compares
 * a raw code against it.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

public enum TipoLoginEnum {

    SENHA("S"), SMS("M"), CADASTRO("C"), FACEBOOK("F");

    private final String tipoLogin;

    TipoLoginEnum(String tipoLogin) {
        this.tipoLogin = tipoLogin;
    }

    public String getData() {
        return tipoLogin;
    }

    /**
     * Calls equals on the constant's code, so a null argument simply returns false. Matching is
     * case-sensitive, so "s" does not count as SENHA.
     */
    public static boolean isSenha(String tipoLogin){

        return SENHA.getData().equals(tipoLogin);
    }

    public static boolean isSms(String tipoLogin){

        return SMS.getData().equals(tipoLogin);
    }

    public static boolean isCadastro(String tipoLogin){
        return CADASTRO.getData().equals(tipoLogin);
    }

    public static boolean isFacebook(String tipoLogin){
        return FACEBOOK.getData().equals(tipoLogin);
    }
}
