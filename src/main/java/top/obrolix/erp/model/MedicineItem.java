/*
 * Gson fills one medicine/list row; listMedicine filters on the same type codes, and an empty
 * filter lists all three kinds.
 */
package top.obrolix.erp.model;

import java.math.BigDecimal;

/**
 * A medicine, vaccine or disinfectant; type is the code "medicine", "vaccine" or "disinfectant".
 */
public class MedicineItem {
    private int id;
    private String name;
    private String type;
    private String specification;
    /**
     * Exact decimal; ApiService sends price back as text.
     */
    private BigDecimal price;
    private String manufacturer;
    private String usageMethod;
    /**
     * Boxed, so an absent status reads null; the add and update calls send it as an int.
     */
    private Integer status;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSpecification() {
        return specification;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getUsageMethod() {
        return usageMethod;
    }

    public Integer getStatus() {
        return status;
    }
}
