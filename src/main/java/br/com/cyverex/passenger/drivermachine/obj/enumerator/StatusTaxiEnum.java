/*
 * Records whether a vehicle is occupied (O) or free (L), parses codes back into constants and
 * turns a code into its localized label.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.R;

public enum StatusTaxiEnum {

    OCUPADO("O"),
    LIVRE("L");

    private String status;

    StatusTaxiEnum(String status) {
        this.status = status;
    }

    public String getData() {
        return status;
    }

    /**
     * Returns null for null or for any code other than O and L.
     */
    public static StatusTaxiEnum getEnumData(String status) {

        if(OCUPADO.getData().equals(status))
            return OCUPADO;

        if(LIVRE.getData().equals(status))
            return LIVRE;

        return null;
    }

    /**
     * Unlike getEnumData, an unknown or null code yields an empty string rather than null, so
     * callers always receive a non-null String.
     */
    public static String getText(String status, Context context){

        if(OCUPADO.getData().equals(status))
            return context.getResources().getString(R.string.ocupado);

        if(LIVRE.getData().equals(status))
            return context.getResources().getString(R.string.livre);

        return "";
    }
}
