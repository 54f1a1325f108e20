/*
 * Mutable data holder with one getter and one setter per field and no logic. Every field is a
 * reference type, so any of them, id included, can be null. Counts are split between Integer and
 * Long, and the dates are plain Strings that are never parsed or checked here. The three record
 * fields are typed Object, so a caller must test and cast whatever was stored before using it.
 */
package top.obrolix.erp.model;

public class BatchDetail {
    private Integer barnCount;
    private String batchName;
    private Integer currentCount;
    /**
     * Held apart from deathTotal; nothing here keeps the record count and the total consistent
     * with each other.
     */
    private Long deathRecords;
    private Long deathTotal;
    /**
     * Like the other dates, kept as text; any format is accepted and returned unchanged.
     */
    private String endDate;
    /**
     * Typed Object, so the getter gives no hint of the element type; callers must use instanceof
     * before casting.
     */
    private Object entryRecords;
    private Object exitRecords;
    /**
     * An Integer, so unboxing a null id into an int throws NullPointerException.
     */
    private Integer id;
    private Object mortalityList;
    private String pigBirthDate;
    private String remark;
    private String startDate;
    private String status;
    /**
     * Not linked to currentCount or totalStock; each total is returned exactly as it was set.
     */
    private Integer totalCount;
    private Long totalEntryCount;
    private Long totalExitCount;
    /**
     * A Long, like the other aggregate totals, while currentCount and totalCount are Integer.
     */
    private Long totalStock;

    public Integer getBarnCount() {
        return barnCount;
    }

    public String getBatchName() {
        return batchName;
    }

    public Integer getCurrentCount() {
        return currentCount;
    }

    public Long getDeathRecords() {
        return deathRecords;
    }

    public Long getDeathTotal() {
        return deathTotal;
    }

    public String getEndDate() {
        return endDate;
    }

    public Object getEntryRecords() {
        return entryRecords;
    }

    public Object getExitRecords() {
        return exitRecords;
    }

    public Integer getId() {
        return id;
    }

    public Object getMortalityList() {
        return mortalityList;
    }

    public String getPigBirthDate() {
        return pigBirthDate;
    }

    public String getRemark() {
        return remark;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStatus() {
        return status;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public Long getTotalEntryCount() {
        return totalEntryCount;
    }

    public Long getTotalExitCount() {
        return totalExitCount;
    }

    public Long getTotalStock() {
        return totalStock;
    }

    public void setBarnCount(Integer barnCount) {
        this.barnCount = barnCount;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public void setCurrentCount(Integer currentCount) {
        this.currentCount = currentCount;
    }

    public void setDeathRecords(Long deathRecords) {
        this.deathRecords = deathRecords;
    }

    public void setDeathTotal(Long deathTotal) {
        this.deathTotal = deathTotal;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEntryRecords(Object entryRecords) {
        this.entryRecords = entryRecords;
    }

    public void setExitRecords(Object exitRecords) {
        this.exitRecords = exitRecords;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMortalityList(Object mortalityList) {
        this.mortalityList = mortalityList;
    }

    public void setPigBirthDate(String pigBirthDate) {
        this.pigBirthDate = pigBirthDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalEntryCount(Long totalEntryCount) {
        this.totalEntryCount = totalEntryCount;
    }

    public void setTotalExitCount(Long totalExitCount) {
        this.totalExitCount = totalExitCount;
    }

    public void setTotalStock(Long totalStock) {
        this.totalStock = totalStock;
    }
}
