/*
 * Plain holder for one sweet-to-flavor link, pairing a sweet id with a flavor id; the database
 * helper loads these from XML into SweetsFlavors.
 */
package com.belberen.dulcesjaponeses.dao;

public class SweetFlavor {

    private int idSweet;

    private int idFlavor;

    public int getIdSweet() {
        return idSweet;
    }

    public void setIdSweet(int idSweet) {
        this.idSweet = idSweet;
    }

    public int getIdFlavor() {
        return idFlavor;
    }

    public void setIdFlavor(int idFlavor) {
        this.idFlavor = idFlavor;
    }
}
