/*
 * Carries one logistics row as plain strings. The same class serves both kinds of row, so fields a
 * row never sets stay null, and nothing here checks which ones apply.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * A logistics document, or a pickup of the delegate.
 */
public class LogisticsModel {

    /**
     * Free text with no check; nothing here derives it from the other fields.
     */
    private String type;
    private String log_name;
    private String pdf;
    /**
     * date and time are separate strings, never combined or parsed here.
     */
    private String date;
    private String time;
    private String place;
    private String vehicle_no;
    private String driver_name;
    /**
     * Text, so leading zeros or a plus sign are kept as given.
     */
    private String phone;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLog_name() {
        return log_name;
    }

    public void setLog_name(String log_name) {
        this.log_name = log_name;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getVehicle_no() {
        return vehicle_no;
    }

    public void setVehicle_no(String vehicle_no) {
        this.vehicle_no = vehicle_no;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
