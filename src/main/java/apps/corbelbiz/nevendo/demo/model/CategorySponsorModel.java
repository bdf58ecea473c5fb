/*
 * Pairs a category name with its sponsors; both start null and are set only through setters.
 */
package apps.corbelbiz.nevendo.demo.model;

import java.util.ArrayList;

/**
 * A sponsor or award category with its entries.
 */
public class CategorySponsorModel {

    private String name;
    private ArrayList<SponsorModel> sponsor;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the list itself, not a copy, so changes through it alter this object.
     */
    public ArrayList<SponsorModel> getSponsor() {
        return sponsor;
    }

    public void setSponsor(ArrayList<SponsorModel> sponsor) {
        this.sponsor = sponsor;
    }
}
