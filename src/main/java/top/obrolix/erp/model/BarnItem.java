/*
 * Mutable data holder with one getter and one setter per field and no logic: values are only
 * stored and returned. The measures are BigDecimal, and capacity and currentCount are Integer, so
 * all of these can be null, while id and status are primitive int and read as 0 when never set.
 */
package top.obrolix.erp.model;

import java.math.BigDecimal;

public class BarnItem {
    private BigDecimal area;
    private String barnName;
    private Integer capacity;
    private Integer currentCount;
    /**
     * Stored as given; nothing here derives it from currentCount, capacity or area.
     */
    private BigDecimal densityPercent;
    private int id;
    private BigDecimal length;
    /**
     * An int here, whereas the batch classes in the same package hold status as a String.
     */
    private int status;
    private BigDecimal width;

    public BigDecimal getArea() {
        return area;
    }

    public String getBarnName() {
        return barnName;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public Integer getCurrentCount() {
        return currentCount;
    }

    public BigDecimal getDensityPercent() {
        return densityPercent;
    }

    public int getId() {
        return id;
    }

    public BigDecimal getLength() {
        return length;
    }

    public int getStatus() {
        return status;
    }

    public BigDecimal getWidth() {
        return width;
    }

    public void setArea(BigDecimal area) {
        this.area = area;
    }

    public void setBarnName(String barnName) {
        this.barnName = barnName;
    }

    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }

    public void setCurrentCount(Integer currentCount) {
        this.currentCount = currentCount;
    }

    public void setDensityPercent(BigDecimal densityPercent) {
        this.densityPercent = densityPercent;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLength(BigDecimal length) {
        this.length = length;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWidth(BigDecimal width) {
        this.width = width;
    }
}
