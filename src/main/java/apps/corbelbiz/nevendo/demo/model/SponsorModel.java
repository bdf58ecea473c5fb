/*
 * Six text fields, each with a getter and setter, make up one entry. Nothing is checked or
 * defaulted, so an unset field reads back as null.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * A sponsor, an ad or an award.
 */
public class SponsorModel {

    private String id;
    private String sponsor_name;
    /**
     * The image and website are plain strings; this class never loads or opens them.
     */
    private String sponsor_image;
    private String sponsor_website;
    private String sponsor_date;
    /**
     * award_description sits beside the sponsor_ fields, so one class serves entries that fill it
     * and entries that leave it null.
     */
    private String award_description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSponsor_name() {
        return sponsor_name;
    }

    public void setSponsor_name(String sponsor_name) {
        this.sponsor_name = sponsor_name;
    }

    public String getSponsor_image() {
        return sponsor_image;
    }

    public void setSponsor_image(String sponsor_image) {
        this.sponsor_image = sponsor_image;
    }

    public String getSponsor_website() {
        return sponsor_website;
    }

    public void setSponsor_website(String sponsor_website) {
        this.sponsor_website = sponsor_website;
    }

    public String getSponsor_date() {
        return sponsor_date;
    }

    public void setSponsor_date(String sponsor_date) {
        this.sponsor_date = sponsor_date;
    }

    public String getAward_description() {
        return award_description;
    }

    public void setAward_description(String award_description) {
        this.award_description = award_description;
    }
}
