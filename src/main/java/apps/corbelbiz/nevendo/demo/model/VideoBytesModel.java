/*
 * Groups a title, a video link string and a list of Delegate entries behind getters and setters.
 * setDelegates keeps the list passed in, and getDelegates returns it, null until set.
 */
package apps.corbelbiz.nevendo.demo.model;

import java.util.ArrayList;

/**
 * A Multi Media item: its title, its video link and its delegates.
 */
public class VideoBytesModel {

    private String title;
    private String video;
    private ArrayList<Delegate> delegates;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public ArrayList<Delegate> getDelegates() {
        return delegates;
    }

    public void setDelegates(ArrayList<Delegate> delegates) {
        this.delegates = delegates;
    }
}
