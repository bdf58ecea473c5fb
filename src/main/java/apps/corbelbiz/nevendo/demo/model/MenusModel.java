package apps.corbelbiz.nevendo.demo.model;

/**
 * One entry of the home grid or the drawer: its id, its name, whether it needs a delegate login
 * (20) or is open to guests (10), the page path it opens, the server status it waits for, and for
 * the delegates list its filter settings as JSON.
 */
public class MenusModel {

    private String menusNameId;
    private String menusName;
    /**
     * Stored as given; nothing limits it to 10 or 20.
     */
    private int menusLogin;
    private String menusWebviewUrl;
    private String menusApiStatus;
    /**
     * Defaults to "", so the six-argument constructor leaves this empty rather than null.
     */
    private String otherData = "";

    /** The fourth value tells whether the entry opens a page, which its path already says. */
    public MenusModel(String menusNameId, String menusName, int menusLogin, int menusView, String menusWebviewUrl, String menusApiStatus) {
        this.menusNameId = menusNameId;
        this.menusName = menusName;
        this.menusLogin = menusLogin;
        this.menusWebviewUrl = menusWebviewUrl;
        this.menusApiStatus = menusApiStatus;
    }

    public MenusModel(String menusNameId, String menusName, int menusLogin, int menusView, String menusWebviewUrl, String menusApiStatus, String otherData) {
        // The other fields are set the same way as the six-argument constructor, then otherData is
        // replaced; a null argument stores null.
        this(menusNameId, menusName, menusLogin, menusView, menusWebviewUrl, menusApiStatus);
        this.otherData = otherData;
    }

    public String getMenusNameId() {
        return menusNameId;
    }

    public String getMenusName() {
        return menusName;
    }

    public int getMenusLogin() {
        return menusLogin;
    }

    public String getMenusWebviewUrl() {
        return menusWebviewUrl;
    }

    public String getMenusApiStatus() {
        return menusApiStatus;
    }

    public String getOtherData() {
        return otherData;
    }
}
