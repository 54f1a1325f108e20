/*
 * Gson fills one material/list row; updateMaterialEntry and deleteMaterialEntry take its id back.
 */
package top.obrolix.erp.model;

/**
 * Material brought into the farm; status is "waiting", "sampling", "qualified" or "unqualified".
 */
public class MaterialEntryItem {
    private int id;
    private String materialName;
    /**
     * Boxed, so an omitted quantity reads null; ApiService sends quantity as text.
     */
    private Integer quantity;
    private String supplier;
    /**
     * Kept as the server's text, not parsed.
     */
    private String entryDate;
    private String status;

    public int getId() {
        return id;
    }

    public String getMaterialName() {
        return materialName;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public String getSupplier() {
        return supplier;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public String getStatus() {
        return status;
    }
}
