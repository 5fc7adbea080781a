/*
 * Serializable holder for the four text values of an SMS send request: the phone number, an app
 * id, the bandeira value and the message content. It has no logic. Values go in through the full
 * constructor or the setters and come back out through the getters. Nothing is checked, so any
 * field may stay null.
 */
package br.com.cyverex.passenger.drivermachine.obj.sms;

import java.io.Serializable;

public class SendRequestObj implements Serializable {

    private static final long serialVersionUID = 5174920194133585780L;

    private String phoneNumber;
    private String appId;
    private String bandeira;
    private String content;

    public SendRequestObj(){}

    /**
     * Argument order is phone, appId, bandeira, content, which differs from the verify request
     * where bandeira comes before appId.
     */
    public SendRequestObj(String phoneNumber, String appId, String bandeira, String content){
        this.phoneNumber = phoneNumber;
        this.appId = appId;
        this.bandeira = bandeira;
        this.content = content;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
