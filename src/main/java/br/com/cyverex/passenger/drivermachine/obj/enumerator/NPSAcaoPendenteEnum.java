/*
 * Records whether an NPS action is pending and parses a stored name back into a constant.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

public enum NPSAcaoPendenteEnum {

    NONE,PENDING;

    /**
     * Null, or any string other than the exact names "NONE" and "PENDING", falls back to NONE.
     */
    public static NPSAcaoPendenteEnum toNPSAcaoPendenteEnum(String acao){
        NPSAcaoPendenteEnum result = NONE;
        try{
            result = NPSAcaoPendenteEnum.valueOf(acao);
        }catch(Exception e){
            result = NONE;
        }
        return result;
    }

}
