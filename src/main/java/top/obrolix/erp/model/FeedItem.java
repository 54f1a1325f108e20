package top.obrolix.erp.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson reads the JSON keys "name" and "price" into feedName and price. Renaming either Java
 * field keeps that mapping. Changing an annotation changes which key is read.
 */
public class FeedItem {
   private Date createTime;

   @SerializedName("name")
   private String feedName;

   private Integer id;

   @SerializedName("price")
   private Double price;

   private String specification;

   private Integer status;

   public Date getCreateTime() {
      return this.createTime;
   }

   public String getFeedName() {
      return this.feedName;
   }

   public Integer getId() {
      return this.id;
   }

   public Double getPrice() {
      return this.price;
   }

   public String getSpecification() {
      return this.specification;
   }

   public Integer getStatus() {
      return this.status;
   }

   public void setCreateTime(Date createTime) {
      this.createTime = createTime;
   }

   public void setFeedName(String feedName) {
      this.feedName = feedName;
   }

   public void setId(Integer id) {
      this.id = id;
   }

   public void setPrice(Double price) {
      this.price = price;
   }

   public void setSpecification(String specification) {
      this.specification = specification;
   }

   public void setStatus(Integer status) {
      this.status = status;
   }
}
