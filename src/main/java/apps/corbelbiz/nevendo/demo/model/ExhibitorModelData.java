/*
 * Holds one item of an exhibitor as plain strings. Its type is free text that this class never
 * checks, so which other fields matter for an item is left to the code reading it.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * A product, file, link or delegate of an exhibitor.
 */
public class ExhibitorModelData {

    private String id;
    private String type;
    /**
     * img and file are independent; either may stay null when the item never sets it.
     */
    private String img;
    private String title;
    private String subtitle;
    private String file;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
