/*
 * Converts between a sex shown on screen as a localized string resource and its stored one-letter
 * code M, F or O, and tests raw codes against each value.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.cyverex.passenger.drivermachine.R;

public enum SexoEnum {

    MASCULINO(R.string.masculino, "M"),
    FEMININO(R.string.feminino, "F"),
    OUTROS(R.string.outros, "O");

    /**
     * String resource id of the label, which getTipo and getNome resolve through the Context.
     */
    private int nome;
    public String tipo;

    SexoEnum(int nome, String tipo) {
        this.nome = nome;
        this.tipo = tipo;
    }

    /**
     * Compares the input with each label in the current locale, so a label written in another
     * language finds no match. Unmatched or null input returns null.
     */
    public static String getTipo(String sexo, Context context){

        if(context.getResources().getString(MASCULINO.nome).equals(sexo))
            return MASCULINO.tipo;

        if(context.getResources().getString(FEMININO.nome).equals(sexo))
            return FEMININO.tipo;

        if(context.getResources().getString(OUTROS.nome).equals(sexo))
            return OUTROS.tipo;

        return null;
    }

    /**
     * Reverse of getTipo: "F" yields the localized feminine label. Any other code returns null,
     * including null or a lowercase "f".
     */
    public static String getNome(Context context, String sexo){

        if(MASCULINO.tipo.equals(sexo))
            return context.getString(MASCULINO.nome);

        if(FEMININO.tipo.equals(sexo))
            return context.getString(FEMININO.nome);

        if(OUTROS.tipo.equals(sexo))
            return context.getString(OUTROS.nome);

        return null;
    }

    public static boolean isFeminino(String sexo){

        return FEMININO.tipo.equals(sexo);
    }

    public static boolean isMasculino(String sexo){
        return MASCULINO.tipo.equals(sexo);
    }

    public static boolean isOutros(String sexo){
        return OUTROS.tipo.equals(sexo);
    }
}
