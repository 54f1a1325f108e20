/*
 * Declares every endpoint of the farm server, and Retrofit generates the implementation from these
 * annotations. Reads use GET with query parameters, most writes are form posts, and the sales
 * writes send a JSON body. Gson parses replies into BaseResponse with typed data, except the
 * captcha, which is read as a raw body, and login, which has its own reply type. Retrofit leaves a
 * null @Query or @Field value out of the request, so a null Integer filter never reaches the
 * server.
 */
package top.obrolix.erp.api;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import top.obrolix.erp.model.BarnItem;
import top.obrolix.erp.model.BaseResponse;
import top.obrolix.erp.model.BatchDetail;
import top.obrolix.erp.model.BatchItem;
import top.obrolix.erp.model.CameraChannelItem;
import top.obrolix.erp.model.FeedItem;
import top.obrolix.erp.model.FeedPlanDetail;
import top.obrolix.erp.model.FeedPlanItem;
import top.obrolix.erp.model.LoginResponse;
import top.obrolix.erp.model.MaterialEntryItem;
import top.obrolix.erp.model.MedicineItem;
import top.obrolix.erp.model.PersonnelEntryItem;
import top.obrolix.erp.model.VaccinationPlanItem;
import top.obrolix.erp.model.WeighingInfoItem;

/** The farm server's calls. Lists are read with GET; changes are posted as form fields or JSON. */
public interface ApiService {

    // ---- login ----
    @GET("captcha")
    Call<ResponseBody> getCaptcha();

    /**
     * Must run after getCaptcha through the same client: ApiClient's cookie jar sends back the
     * session cookie set by the captcha reply, which ties the typed captcha to this login. The
     * reply is a LoginResponse, not the BaseResponse envelope.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResponse> login(@Field("username") String username, @Field("password") String password,
                              @Field("captcha") String captcha);

    // ---- batches ----
    @GET("batch/list")
    Call<BaseResponse<List<BatchItem>>> listBatch(@Query("page") int page, @Query("size") int size);

    /**
     * Every batch at once, without the page and size of listBatch.
     */
    @GET("batch/all")
    Call<BaseResponse<List<BatchItem>>> listBatchAll();

    @GET("batch/detail")
    Call<BaseResponse<BatchDetail>> getBatchDetail(@Query("id") int id);

    /**
     * Unlike the other writes, the reply carries data as a map of values, read without a fixed
     * model.
     */
    @FormUrlEncoded
    @POST("batch/add")
    Call<BaseResponse<Map<String, Object>>> addBatch(@Field("pigBirthDate") String pigBirthDate,
            @Field("totalCount") int totalCount, @Field("remark") String remark, @Field("createUserId") int createUserId);

    /**
     * Sends the full set of editable fields; the id picks the batch.
     */
    @FormUrlEncoded
    @POST("batch/update")
    Call<BaseResponse<Object>> updateBatch(@Field("id") int id, @Field("pigBirthDate") String pigBirthDate,
            @Field("totalCount") int totalCount, @Field("remark") String remark);

    @FormUrlEncoded
    @POST("batch/delete")
    Call<BaseResponse<Object>> deleteBatch(@Field("id") int id);

    /**
     * Finishing keeps the batch: BatchTest still finds it listed afterwards, with its exit action
     * hidden.
     */
    @FormUrlEncoded
    @POST("batch/finish")
    Call<BaseResponse<Object>> finishBatch(@Field("id") int id);

    /**
     * barnDetails is plain text in one form field; the batch's current count rises by count, so
     * 100 plus 10 gives 110 as BatchTest checks.
     */
    @FormUrlEncoded
    @POST("batch/entry")
    Call<BaseResponse<Object>> addBatchEntry(@Field("batchId") int batchId, @Field("count") int count,
            @Field("date") String date, @Field("operator") String operator, @Field("remark") String remark,
            @Field("barnDetails") String barnDetails);

    /**
     * Same fields as addBatchEntry; count is taken off the current count, so 110 less 30 gives 80
     * in BatchTest.
     */
    @FormUrlEncoded
    @POST("batch/exit")
    Call<BaseResponse<Object>> addBatchExit(@Field("batchId") int batchId, @Field("count") int count,
            @Field("date") String date, @Field("operator") String operator, @Field("remark") String remark,
            @Field("barnDetails") String barnDetails);

    // ---- barns ----
    @GET("barn/list")
    Call<BaseResponse<List<BarnItem>>> listBarn();

    /**
     * length, width, area and densityPercent travel as text, so the caller formats them; capacity,
     * currentCount and status are whole numbers.
     */
    @FormUrlEncoded
    @POST("barn/add")
    Call<BaseResponse<Object>> addBarn(@Field("barnName") String barnName, @Field("length") String length,
            @Field("width") String width, @Field("area") String area, @Field("densityPercent") String densityPercent,
            @Field("capacity") int capacity, @Field("currentCount") int currentCount, @Field("status") int status);

    /**
     * Same fields as addBarn plus the id of the barn to overwrite.
     */
    @FormUrlEncoded
    @POST("barn/update")
    Call<BaseResponse<Object>> updateBarn(@Field("id") int id, @Field("barnName") String barnName,
            @Field("length") String length, @Field("width") String width, @Field("area") String area,
            @Field("densityPercent") String densityPercent, @Field("capacity") int capacity,
            @Field("currentCount") int currentCount, @Field("status") int status);

    @FormUrlEncoded
    @POST("barn/delete")
    Call<BaseResponse<Object>> deleteBarn(@Field("id") int id);

    /** A batch id of 0 stands for the current breeding batch. */
    @FormUrlEncoded
    @POST("mortality/add")
    Call<BaseResponse<Object>> addMortality(@Field("batchId") int batchId, @Field("barnId") int barnId,
            @Field("pigCount") int pigCount, @Field("deathDate") String deathDate,
            @Field("deathCause") String deathCause, @Field("remark") String remark);

    // ---- feed ----
    @GET("feed/list")
    Call<BaseResponse<List<FeedItem>>> listFeed(@Query("page") int page, @Query("size") int size);

    /**
     * All feeds in one reply, unlike the paged listFeed.
     */
    @GET("feed/all")
    Call<BaseResponse<List<FeedItem>>> listFeedAll();

    /**
     * price goes as text, so the decimal form the user typed is sent unchanged.
     */
    @FormUrlEncoded
    @POST("feed/add")
    Call<BaseResponse<Object>> addFeed(@Field("name") String name, @Field("specification") String specification,
            @Field("price") String price, @Field("status") int status);

    @FormUrlEncoded
    @POST("feed/update")
    Call<BaseResponse<Object>> updateFeed(@Field("id") int id, @Field("name") String name,
            @Field("specification") String specification, @Field("price") String price, @Field("status") int status);

    @FormUrlEncoded
    @POST("feed/delete")
    Call<BaseResponse<Object>> deleteFeed(@Field("id") int id);

    // ---- medicine and vaccines ----
    /** An empty type lists every type. */
    @GET("medicine/list")
    Call<BaseResponse<List<MedicineItem>>> listMedicine(@Query("type") String type, @Query("page") int page,
            @Query("size") int size);

    /**
     * type takes one of the codes listed on MedicineItem; price is text as in addFeed.
     */
    @FormUrlEncoded
    @POST("medicine/add")
    Call<BaseResponse<Object>> addMedicine(@Field("name") String name, @Field("specification") String specification,
            @Field("price") String price, @Field("manufacturer") String manufacturer,
            @Field("usageMethod") String usageMethod, @Field("type") String type, @Field("status") int status);

    @FormUrlEncoded
    @POST("medicine/update")
    Call<BaseResponse<Object>> updateMedicine(@Field("id") int id, @Field("name") String name,
            @Field("specification") String specification, @Field("price") String price,
            @Field("manufacturer") String manufacturer, @Field("usageMethod") String usageMethod,
            @Field("type") String type, @Field("status") int status);

    @FormUrlEncoded
    @POST("medicine/delete")
    Call<BaseResponse<Object>> deleteMedicine(@Field("id") int id);

    // ---- feed plans ----
    /** A null batch id or an empty filter leaves that filter unset. */
    @GET("feedplan/list")
    Call<BaseResponse<List<FeedPlanItem>>> listFeedPlan(@Query("batchId") Integer batchId,
            @Query("status") String status, @Query("keyword") String keyword, @Query("page") int page,
            @Query("size") int size);

    /** feedItems is a JSON array of {feedId, feedName, perHead, totalAmount, days}. */
    @FormUrlEncoded
    @POST("feedplan/generate")
    Call<BaseResponse<Object>> generateFeedPlan(@Field("batchId") int batchId, @Field("feedItems") String feedItems);

    @GET("feedplan/detail")
    Call<BaseResponse<FeedPlanDetail>> getFeedPlanDetail(@Query("id") int id);

    /**
     * Both this and addFeedConsumption post one text amount against a plan id.
     */
    @FormUrlEncoded
    @POST("feedplan/delivery")
    Call<BaseResponse<Object>> addFeedDelivery(@Field("planId") int planId, @Field("amount") String amount);

    @FormUrlEncoded
    @POST("feedplan/consumption")
    Call<BaseResponse<Object>> addFeedConsumption(@Field("planId") int planId, @Field("amount") String amount);

    @FormUrlEncoded
    @POST("feedplan/delete")
    Call<BaseResponse<Object>> deleteFeedPlan(@Field("id") int id);

    // ---- vaccination plans ----
    @GET("vaccination/list")
    Call<BaseResponse<List<VaccinationPlanItem>>> listVaccinationPlan(@Query("batchId") Integer batchId,
            @Query("status") String status, @Query("startDate") String startDate, @Query("endDate") String endDate,
            @Query("page") int page, @Query("size") int size);

    /**
     * vaccinationAge is the age in days at which the vaccine is due, as VaccinationPlanItem
     * describes; medicineId picks an entry from listMedicine.
     */
    @FormUrlEncoded
    @POST("vaccination/add")
    Call<BaseResponse<Object>> addVaccinationPlan(@Field("batchId") int batchId, @Field("medicineId") int medicineId,
            @Field("vaccinationAge") int vaccinationAge);

    /**
     * Marks one plan done by id; no other field is sent.
     */
    @FormUrlEncoded
    @POST("vaccination/complete")
    Call<BaseResponse<Object>> completeVaccination(@Field("id") int id);

    @FormUrlEncoded
    @POST("vaccination/delete")
    Call<BaseResponse<Object>> deleteVaccinationPlan(@Field("id") int id);

    // ---- biosecurity ----
    /** An empty type lists every channel. */
    @GET("camera/list")
    Call<BaseResponse<List<CameraChannelItem>>> listCameraChannel(@Query("channelType") String channelType);

    /**
     * Unpaged, as is listMaterialEntry.
     */
    @GET("personnel/list")
    Call<BaseResponse<List<PersonnelEntryItem>>> listPersonnelEntry();

    /**
     * status is one of the text codes listed on PersonnelEntryItem, sent as text unlike the
     * numeric statuses of feed and medicine.
     */
    @FormUrlEncoded
    @POST("personnel/add")
    Call<BaseResponse<Object>> addPersonnelEntry(@Field("personName") String personName, @Field("company") String company,
            @Field("entryDate") String entryDate, @Field("status") String status);

    @FormUrlEncoded
    @POST("personnel/update")
    Call<BaseResponse<Object>> updatePersonnelEntry(@Field("id") int id, @Field("personName") String personName,
            @Field("company") String company, @Field("entryDate") String entryDate, @Field("status") String status);

    @FormUrlEncoded
    @POST("personnel/delete")
    Call<BaseResponse<Object>> deletePersonnelEntry(@Field("id") int id);

    @GET("material/list")
    Call<BaseResponse<List<MaterialEntryItem>>> listMaterialEntry();

    /**
     * quantity goes out as text, while MaterialEntryItem reads it back as an Integer.
     */
    @FormUrlEncoded
    @POST("material/add")
    Call<BaseResponse<Object>> addMaterialEntry(@Field("materialName") String materialName, @Field("quantity") String quantity,
            @Field("supplier") String supplier, @Field("entryDate") String entryDate, @Field("status") String status);

    @FormUrlEncoded
    @POST("material/update")
    Call<BaseResponse<Object>> updateMaterialEntry(@Field("id") int id, @Field("materialName") String materialName,
            @Field("quantity") String quantity, @Field("supplier") String supplier, @Field("entryDate") String entryDate,
            @Field("status") String status);

    @FormUrlEncoded
    @POST("material/delete")
    Call<BaseResponse<Object>> deleteMaterialEntry(@Field("id") int id);

    // ---- sales ----
    @POST("sales/plan/add")
    Call<BaseResponse<Object>> addSalesPlan(@Body Map<String, Object> body);

    @POST("sales/plan/complete")
    Call<BaseResponse<Object>> completeSalesPlan(@Body Map<String, Object> body);

    /**
     * data is a map of figures for one sales plan, read without a fixed model.
     */
    @GET("sales/plan/stats")
    Call<BaseResponse<Map<String, Object>>> getSalesOverallStats(@Query("salesPlanId") int salesPlanId);

    /**
     * Weighings are paged per sales plan; rows parse into WeighingInfoItem, which WeighingAdapter
     * shows.
     */
    @GET("sales/weighing/list")
    Call<BaseResponse<List<WeighingInfoItem>>> listWeighingInfo(@Query("salesPlanId") int salesPlanId,
            @Query("page") int page, @Query("size") int size);

    /**
     * Body map as in the other sales posts.
     */
    @POST("sales/weighing/add")
    Call<BaseResponse<Object>> addWeighingInfo(@Body Map<String, Object> body);

    /**
     * Deleting a weighing is a form post by id, unlike the JSON adds.
     */
    @FormUrlEncoded
    @POST("sales/weighing/delete")
    Call<BaseResponse<Object>> deleteWeighingInfo(@Field("id") int id);
}
