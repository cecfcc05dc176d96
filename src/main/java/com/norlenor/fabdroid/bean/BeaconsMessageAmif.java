/*
 * A message tied to a beacon id, with a start and an end DateTime. Its "already displayed" flag is
 * kept in preferences through Prefs, keyed by the message id.
 */
package com.norlenor.fabdroid.bean;

import com.pixplicity.easyprefs.library.Prefs;

import org.joda.time.DateTime;

public class BeaconsMessageAmif {

    public int id;
    public int idBeacon;
    public String message;
    public Boolean hasBeenAlreadyDisplayed ;
    public DateTime dateDeDepart;
    public DateTime dateDeFin;


    public BeaconsMessageAmif(int id, int idBeacon, String message, DateTime dateDeDepart, DateTime dateDeFin){
        this.id = id;
        this.idBeacon= idBeacon;
        this.message = message;
        this.hasBeenAlreadyDisplayed = false;
        this.dateDeDepart = dateDeDepart;
        this.dateDeFin = dateDeFin;

    }

    /**
     * Reads the preference rather than the field. For example, message id 7 checks key "beacon7"
     * and gives false until setHasBeenAlreadyDisplayed has run on a message with id 7. The key
     * uses id, not idBeacon.
     */
    public Boolean getHasBeenAlreadyDisplayed() {
        Boolean result = Prefs.getBoolean("beacon"+this.id,false);
        return result;
    }

    public void setHasBeenAlreadyDisplayed() {
        Prefs.putBoolean("beacon"+this.id,true);
    }


}
