/*
 * Holds one named place as an id, a name and coordinates, all plain strings with getters and
 * setters and no checks.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * A place of the venue.
 */
public class VenueNavigationModal {

    private String id;
    private String name;
    /**
     * Latitude and longitude stay text. A caller must parse them, and a null or malformed value is
     * not caught here.
     */
    private String latitude;
    private String longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
