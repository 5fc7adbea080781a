/*
 * Names the pending in-app rating action and turns a stored string back into a constant, with NONE
 * as the fallback.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

/**
 * Enumerator referente à ação de avaliação pendente.
 */
public enum InAppAcaoPendenteEnum {

    NONE,LIKE,DISLIKE;

    /**
     * Matching is on the exact constant name, case included, so "LIKE" gives LIKE. Null or an
     * unknown name such as "like" makes valueOf throw, and the catch turns that into NONE.
     */
    public static InAppAcaoPendenteEnum fromString(String acao) {
        InAppAcaoPendenteEnum result = NONE;
        try{
            result = InAppAcaoPendenteEnum.valueOf(acao);
        }catch (Exception e){
            result = NONE;
        }
        return result;
    }
}
