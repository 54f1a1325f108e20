/*
 * Gson fills one sales/weighing/list row for WeighingAdapter, which prints the customer, vehicle,
 * head count and all three weights.
 */
package top.obrolix.erp.model;

import java.math.BigDecimal;

/**
 * One vehicle weighed at an on-site sale. netWeight is grossWeight less tareWeight.
 */
public class WeighingInfoItem {
    private int id;
    private String customerName;
    private String vehicleNumber;
    /**
     * Boxed, so an absent count reads null.
     */
    private Integer loadingCount;
    private BigDecimal grossWeight;
    private BigDecimal tareWeight;
    /**
     * Read from the reply, not computed here: a gross of 1500.5 and a tare of 1000.0 give 500.5.
     */
    private BigDecimal netWeight;

    public int getId() {
        return id;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public Integer getLoadingCount() {
        return loadingCount;
    }

    public BigDecimal getGrossWeight() {
        return grossWeight;
    }

    public BigDecimal getTareWeight() {
        return tareWeight;
    }

    public BigDecimal getNetWeight() {
        return netWeight;
    }
}
