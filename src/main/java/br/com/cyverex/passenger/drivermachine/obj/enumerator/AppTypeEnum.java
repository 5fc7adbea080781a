/*
 * Maps the two app kinds to the one-letter codes "T" and "P", which getData hands back.
 */
package br.com.cyverex.passenger.drivermachine.obj.enumerator;

public enum AppTypeEnum {

    APP_TAXISTA("T"),
    APP_PASSAGEIRO("P");

    private String appType;

    AppTypeEnum(String appType) {
        this.appType = appType;
    }

    public String getData() {
        return appType;
    }
}
