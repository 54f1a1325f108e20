/*
 * Gson fills one feedplan/list row. The four totals are BigDecimal, so fractional feed amounts
 * stay exact, and id alone is what getFeedPlanDetail or deleteFeedPlan needs.
 */
package top.obrolix.erp.model;

import java.math.BigDecimal;

/**
 * List row of a feed plan. feedTypes is the plan's feed names as text, unlike FeedPlanDetail's
 * count. The totals read null when absent.
 */
public class FeedPlanItem {
    private int id;
    private String batchName;
    private String feedTypes;
    private String status;
    /**
     * A primitive, so it reads 0 rather than null when the reply omits it, unlike the totals.
     */
    private int totalPigs;
    private BigDecimal totalPlanned;
    private BigDecimal totalDelivered;
    private BigDecimal totalConsumed;
    /**
     * Sent by the server, not computed here from planned, delivered and consumed.
     */
    private BigDecimal totalRemaining;

    public int getId() {
        return id;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getFeedTypes() {
        return feedTypes;
    }

    public String getStatus() {
        return status;
    }

    public int getTotalPigs() {
        return totalPigs;
    }

    public BigDecimal getTotalPlanned() {
        return totalPlanned;
    }

    public BigDecimal getTotalDelivered() {
        return totalDelivered;
    }

    public BigDecimal getTotalConsumed() {
        return totalConsumed;
    }

    public BigDecimal getTotalRemaining() {
        return totalRemaining;
    }
}
