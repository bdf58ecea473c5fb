/*
 * Holds one abstract's text fields as a plain bean: each starts null, is filled only through its
 * setter and is stored exactly as given, with no checks or conversion.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * One abstract of the abstracts list.
 */
public class AbstractModal {

    private String id;
    private String heading;
    private String organisation;
    private String author;
    private String file;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getOrganisation() {
        return organisation;
    }

    public void setOrganisation(String organisation) {
        this.organisation = organisation;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getFile() {
        return file;
    }

    /**
     * Accepts any string, null included; nothing here checks that it names a file.
     */
    public void setFile(String file) {
        this.file = file;
    }
}
