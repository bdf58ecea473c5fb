/*
 * Four text fields, each with a getter and setter, describe one contact. None is checked, so an
 * unset field reads as null.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * A support contact.
 */
public class SupportModel {

    private String id;
    private String name;
    private String phone;
    /**
     * priority is a String, so any ordering by it is textual unless a caller parses it.
     */
    private String priority;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
