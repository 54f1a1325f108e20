/*
 * Mutable holder for one plan's totals plus a list of per-feed rows kept in the nested
 * FeedPlanSubItem class. No field is computed: completionRate, feedTypes and the BigDecimal totals
 * are returned exactly as set and are never derived from feedItems. The int and double fields read
 * as 0 when never set, while the BigDecimal and Date fields stay null. feedItems starts as an
 * empty ArrayList, so a fresh instance never returns null from getFeedItems unless setFeedItems
 * stores null.
 */
package top.obrolix.erp.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedPlanDetail {
    private int batchId;
    private String batchName;
    /**
     * A primitive double, unlike the BigDecimal amounts, so it defaults to 0.0 and carries no
     * fixed scale.
     */
    private double completionRate;
    private Date createTime;
    /**
     * The initializer makes an unset list empty rather than null; a setter call replaces the
     * instance outright.
     */
    private List<FeedPlanSubItem> feedItems = new ArrayList<>();
    /**
     * A separate count, not kept equal to feedItems.size().
     */
    private int feedTypes;
    private int id;
    private String remark;
    private String status;
    /**
     * The totals are not checked against each other: with planned 100 and delivered 60, nothing
     * here produces a remaining 40; totalRemaining holds whatever was set.
     */
    private BigDecimal totalConsumed;
    private BigDecimal totalDelivered;
    private int totalPigs;
    private BigDecimal totalPlanned;
    private BigDecimal totalRemaining;

    public int getBatchId() {
        return this.batchId;
    }

    public String getBatchName() {
        return this.batchName;
    }

    public double getCompletionRate() {
        return this.completionRate;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    /**
     * Returns the stored list itself, so adding or removing items through it changes this object.
     */
    public List<FeedPlanSubItem> getFeedItems() {
        return this.feedItems;
    }

    public int getFeedTypes() {
        return this.feedTypes;
    }

    public int getId() {
        return this.id;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getStatus() {
        return this.status;
    }

    public BigDecimal getTotalConsumed() {
        return this.totalConsumed;
    }

    public BigDecimal getTotalDelivered() {
        return this.totalDelivered;
    }

    public int getTotalPigs() {
        return this.totalPigs;
    }

    public BigDecimal getTotalPlanned() {
        return this.totalPlanned;
    }

    public BigDecimal getTotalRemaining() {
        return this.totalRemaining;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public void setCompletionRate(double completionRate) {
        this.completionRate = completionRate;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Accepts null, after which getFeedItems returns null too.
     */
    public void setFeedItems(List<FeedPlanSubItem> feedItems) {
        this.feedItems = feedItems;
    }

    public void setFeedTypes(int feedTypes) {
        this.feedTypes = feedTypes;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalConsumed(BigDecimal totalConsumed) {
        this.totalConsumed = totalConsumed;
    }

    public void setTotalDelivered(BigDecimal totalDelivered) {
        this.totalDelivered = totalDelivered;
    }

    public void setTotalPigs(int totalPigs) {
        this.totalPigs = totalPigs;
    }

    public void setTotalPlanned(BigDecimal totalPlanned) {
        this.totalPlanned = totalPlanned;
    }

    public void setTotalRemaining(BigDecimal totalRemaining) {
        this.totalRemaining = totalRemaining;
    }

    /**
     * Static, so it holds no reference to an enclosing FeedPlanDetail and can be built as new
     * FeedPlanDetail.FeedPlanSubItem().
     */
    public static class FeedPlanSubItem {
        private BigDecimal consumedAmount;
        private BigDecimal deliveredAmount;
        /**
         * An Integer, so it can be null, unlike the int batchId of the parent.
         */
        private Integer feedId;
        private String feedName;
        /**
         * Stored as given; it is not multiplied by the parent's totalPigs to give totalAmount.
         */
        private BigDecimal perHead;
        private BigDecimal remainingAmount;
        private BigDecimal totalAmount;

        public BigDecimal getConsumedAmount() {
            return this.consumedAmount;
        }

        public BigDecimal getDeliveredAmount() {
            return this.deliveredAmount;
        }

        public Integer getFeedId() {
            return this.feedId;
        }

        public String getFeedName() {
            return this.feedName;
        }

        public BigDecimal getPerHead() {
            return this.perHead;
        }

        /**
         * Returned as set; it is not computed from totalAmount minus consumedAmount.
         */
        public BigDecimal getRemainingAmount() {
            return this.remainingAmount;
        }

        public BigDecimal getTotalAmount() {
            return this.totalAmount;
        }

        public void setConsumedAmount(BigDecimal consumedAmount) {
            this.consumedAmount = consumedAmount;
        }

        public void setDeliveredAmount(BigDecimal deliveredAmount) {
            this.deliveredAmount = deliveredAmount;
        }

        public void setFeedId(Integer feedId) {
            this.feedId = feedId;
        }

        public void setFeedName(String feedName) {
            this.feedName = feedName;
        }

        public void setPerHead(BigDecimal perHead) {
            this.perHead = perHead;
        }

        public void setRemainingAmount(BigDecimal remainingAmount) {
            this.remainingAmount = remainingAmount;
        }

        public void setTotalAmount(BigDecimal totalAmount) {
            this.totalAmount = totalAmount;
        }
    }
}
