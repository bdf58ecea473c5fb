/*
 * Pairs a name with a list of SupportModel entries. setSupport keeps the very list passed in and
 * getSupport hands it back, null until set.
 */
package apps.corbelbiz.nevendo.demo.model;

import java.util.ArrayList;

/**
 * A support category with its contacts.
 */
public class SupportCategoryModel {

    private String name;
    private ArrayList<SupportModel> support;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<SupportModel> getSupport() {
        return support;
    }

    public void setSupport(ArrayList<SupportModel> support) {
        this.support = support;
    }
}
