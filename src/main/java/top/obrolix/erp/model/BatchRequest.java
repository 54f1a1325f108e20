/*
 * Request body carrying a birth date, a head count, a remark and a creator id.
 */
package top.obrolix.erp.model;

public class BatchRequest {
    private Integer createUserId;
    private String pigBirthDate;
    private String remark;
    private Integer totalCount;

    /**
     * Sets only the date and count; remark stays null until setRemark is called.
     */
    public BatchRequest(String pigBirthDate, Integer totalCount) {
        this.pigBirthDate = pigBirthDate;
        this.totalCount = totalCount;
        // Every instance built by this constructor starts with 1 here; setCreateUserId is the only
        // way to change it.
        this.createUserId = 1;
    }

    public Integer getCreateUserId() {
        return this.createUserId;
    }

    public String getPigBirthDate() {
        return this.pigBirthDate;
    }

    public String getRemark() {
        return this.remark;
    }

    public Integer getTotalCount() {
        return this.totalCount;
    }

    public void setCreateUserId(Integer createUserId) {
        this.createUserId = createUserId;
    }

    public void setPigBirthDate(String pigBirthDate) {
        this.pigBirthDate = pigBirthDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }
}
