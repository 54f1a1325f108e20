/*
 * Gson fills one personnel/list row; updatePersonnelEntry sends the same four fields back with
 * this id.
 */
package top.obrolix.erp.model;

/**
 * A person entering the farm; status is "waiting", "sampling", "qualified" or "unqualified".
 */
public class PersonnelEntryItem {
    private int id;
    private String personName;
    private String company;
    /**
     * Server text, passed back unchanged as a form field.
     */
    private String entryDate;
    private String status;

    public int getId() {
        return id;
    }

    public String getPersonName() {
        return personName;
    }

    public String getCompany() {
        return company;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public String getStatus() {
        return status;
    }
}
