/*
 * Gson fills one vaccination/list row; completeVaccination and deleteVaccinationPlan act on its
 * id.
 */
package top.obrolix.erp.model;

import java.util.Date;

/**
 * One vaccination of a batch, due at vaccinationAge days of age; planDate is that day.
 */
public class VaccinationPlanItem {
    private int id;
    private String batchName;
    private String medicineName;
    /**
     * Boxed, so an absent age reads null.
     */
    private Integer vaccinationAge;
    /**
     * Parsed by Gson into a Date, unlike the text dates of the entry models; with an age of 21 it
     * is the day the batch is 21 days old.
     */
    private Date planDate;
    private String reminder;
    private String status;

    public int getId() {
        return id;
    }

    public String getBatchName() {
        return batchName;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public Integer getVaccinationAge() {
        return vaccinationAge;
    }

    public Date getPlanDate() {
        return planDate;
    }

    public String getReminder() {
        return reminder;
    }

    public String getStatus() {
        return status;
    }
}
