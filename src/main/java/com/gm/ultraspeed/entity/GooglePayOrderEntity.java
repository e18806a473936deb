/*
 * Describes one recharge order: user and order ids, payment type, price, product, status, and
 * creation and update times, all as Strings. It extends BasePayOrderEntity, which declares no
 * members, so it can be passed wherever the base type is expected while carrying all the order
 * data itself.
 */
package com.gm.ultraspeed.entity;

/**
 * google 充值订单
 *
 */
public class GooglePayOrderEntity extends BasePayOrderEntity{
	String uid;
	String create_time;
	String order_id;//order id
	String pay_type;
	String price;
	String product;
	String status;
	String update_time;

	public String getCreate_time() {
		return create_time;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getPay_type() {
		return pay_type;
	}

	/**
	 * The price stays a String, so any arithmetic needs parsing by the caller.
	 */
	public String getPrice() {
		return price;
	}

	public String getProduct() {
		return product;
	}

	public String getStatus() {
		return status;
	}

	public String getUid() {
		return uid;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	
}
