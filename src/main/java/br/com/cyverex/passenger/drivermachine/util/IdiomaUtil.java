/*
 * Holds the loaded language list in a static field and reaches it through a lazily created
 * singleton. Lookups by index or id return empty values instead of failing when no list is loaded.
 * Because setData writes the static field, every instance sees the same data.
 */
package br.com.cyverex.passenger.drivermachine.util;

import br.com.cyverex.passenger.drivermachine.obj.json.IdiomaObj;

@SuppressWarnings("unused")
public class IdiomaUtil {

    private static IdiomaObj idiomaObj;
    private static IdiomaUtil instance;

    public void setData(IdiomaObj idiomaObj) {

        IdiomaUtil.idiomaObj = idiomaObj;
    }

    public IdiomaObj getData() {
        return idiomaObj;
    }

    public static IdiomaUtil getInstance() {
        if (instance == null) {
            instance = new IdiomaUtil();
        }
        return instance;
    }

    /**
     * An index outside the array is caught and returns "".
     */
    public String getIdFromIndex(int indice){
        if(idiomaObj == null || idiomaObj.getResponse() ==null)
            return "";

        try {
            return idiomaObj.getResponse()[indice].getId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Names keep the response order, so position i matches getIdFromIndex(i).
     */
    public String[] getTextoIdiomas(){
        if(idiomaObj == null || idiomaObj.getResponse() ==null)
            return new String[0];

        String[] itens = new String[idiomaObj.getResponse().length];
        int counterIndex = 0;

        for (IdiomaObj.IdiomaJson idioma : idiomaObj.getResponse()) {
            itens[counterIndex] = idioma.getNome();
            counterIndex++;
        }
        return itens;
    }

    /**
     * With an empty id, no data or no match, it returns a new empty IdiomaJson rather than null.
     */
    public IdiomaObj.IdiomaJson getIdiomaById(String idioma){
        if(Util.ehVazio(idioma) || idiomaObj == null || idiomaObj.getResponse() ==null)
            return new IdiomaObj().new IdiomaJson();

        for (IdiomaObj.IdiomaJson idioma_i : idiomaObj.getResponse()) {
            if(idioma.equals(idioma_i.getId())){
                return idioma_i;
            }
        }
        return new IdiomaObj().new IdiomaJson();
    }
}
