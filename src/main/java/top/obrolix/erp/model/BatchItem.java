package top.obrolix.erp.model;

/**
 * Row form of a batch. It has the same scalar fields as BatchDetail, minus the record lists and
 * the entry, exit and stock totals. id is an Integer here, so unlike BarnItem it can be null.
 * VaccinationPlanActivity reads batchName from it for its spinner and the id to create a plan.
 */
public class BatchItem {
    private Integer barnCount;
    private String batchName;
    private Integer currentCount;
    private Long deathTotal;
    private String endDate;
    private Integer id;
    private String pigBirthDate;
    private String remark;
    private String startDate;
    private String status;
    private Integer totalCount;

    public Integer getBarnCount() {
        return barnCount;
    }

    public String getBatchName() {
        return batchName;
    }

    public Integer getCurrentCount() {
        return currentCount;
    }

    public Long getDeathTotal() {
        return deathTotal;
    }

    public String getEndDate() {
        return endDate;
    }

    public Integer getId() {
        return id;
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

    public void setBarnCount(Integer barnCount) {
        this.barnCount = barnCount;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public void setCurrentCount(Integer currentCount) {
        this.currentCount = currentCount;
    }

    public void setDeathTotal(Long deathTotal) {
        this.deathTotal = deathTotal;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setId(Integer id) {
        this.id = id;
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
}
