/*
 * Lazily created shared holder for an array of available-ride JSON entries, so separate screens
 * read and replace the same list. getInstance builds it on the first call and returns that object
 * afterwards. apagar sets the array to null instead of emptying it, so readers get null after
 * clearing.
 */
package br.com.cyverex.passenger.drivermachine.obj.telas;

import br.com.cyverex.passenger.drivermachine.obj.json.CorridasDisponiveisObj;

import java.io.Serializable;

public class CorridasDisponiveisTaxiObj implements Serializable {

    private static final long serialVersionUID = -7504958629926300161L;

    private static CorridasDisponiveisTaxiObj instance;

    private CorridasDisponiveisObj.CorridaJson[] corridasJson;

    public void apagar(){
        setCorridasJson(null);
    }

    public static CorridasDisponiveisTaxiObj getInstance(){
        if(instance == null){
            instance = new CorridasDisponiveisTaxiObj();
        }

        return instance;
    }

    public CorridasDisponiveisObj.CorridaJson[] getCorridasJson() {
        return corridasJson;
    }

    public void setCorridasJson(CorridasDisponiveisObj.CorridaJson[] corridasJson) {
        this.corridasJson = corridasJson;
    }
}
