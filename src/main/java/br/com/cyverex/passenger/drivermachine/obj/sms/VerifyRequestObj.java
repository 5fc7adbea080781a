/*
 * Serializable holder for an SMS verification request: the phone number, bandeira value, app id
 * and the validation code to be checked. Values are set through the full constructor or the
 * setters and read back through the getters. None is validated, so any field may stay null.
 */
package br.com.cyverex.passenger.drivermachine.obj.sms;

import java.io.Serializable;

public class VerifyRequestObj implements Serializable {

    private static final long serialVersionUID = -5359336707216513654L;

    private String phoneNumber;
    private String bandeira;
    private String appId;
    private String validationCode;

    public VerifyRequestObj(){}

    /**
     * Argument order is phone, bandeira, appId, code. All four are Strings, so swapping the two
     * middle arguments still compiles and silently stores the values in the wrong fields.
     */
    public VerifyRequestObj(String phoneNumber, String bandeira, String appId, String validationCode){
        this.phoneNumber = phoneNumber;
        this.bandeira = bandeira;
        this.appId = appId;
        this.validationCode = validationCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getValidationCode() {
        return validationCode;
    }

    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }
}
