/*
 * Serializable record of a store: a numeric ID, name, address, two phone strings, picture and icon
 * URLs, coordinates as strings, several boolean flags, a merchant type, and sub-store and comment
 * counts. The Bitmap is transient, so it is dropped on serialization and must be set again after a
 * copy is read back. getMerchant_type never returns null.
 */
package com.sollefen.greentea.model.arroundSeller;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Store implements Serializable {
	/**
	 * Fixed at 1L, so serialized copies stay readable after field changes that Java serialization
	 * treats as compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String address;
	private String mobile_phone;
	private String contact_number;
	private String intro_picture_url;
	/**
	 * Longitude and latitude are strings; code that needs numbers must parse them and handle text
	 * that does not parse.
	 */
	private String longitude;
	private String latitude;
	private String icon_url;
	private boolean signed;
	private boolean has_message_service;
	/**
	 * Transient, so it is null after deserialization, because Java serialization skips transient
	 * fields.
	 */
	private transient Bitmap bitmap;
	private MerchantType merchant_type;
	private int sub_store_count;
	private boolean is_new_or_preference;
	private int comment_count;

	public boolean isIs_new_or_preference() {
		return is_new_or_preference;
	}

	public void setIs_new_or_preference(boolean is_new_or_preference) {
		this.is_new_or_preference = is_new_or_preference;
	}

	public MerchantType getMerchant_type() {
		// Returns a new empty MerchantType when the field is null, so callers can chain getters
		// without a null check; the new object is not stored, so changes made to it are lost.
		return merchant_type == null ? new MerchantType() : merchant_type;
	}

	public void setMerchant_type(MerchantType merchant_type) {
		this.merchant_type = merchant_type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContact_number() {
		return contact_number;
	}

	public void setContact_number(String contact_number) {
		this.contact_number = contact_number;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public int getSub_store_count() {
		return sub_store_count;
	}

	public void setSub_store_count(int sub_store_count) {
		this.sub_store_count = sub_store_count;
	}

	/**
	 * A static accessor that only exposes the serialVersionUID constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public boolean isHas_message_service() {
		return has_message_service;
	}

	public void setHas_message_service(boolean has_message_service) {
		this.has_message_service = has_message_service;
	}

	public String getIntro_picture_url() {
		return intro_picture_url;
	}

	public void setIntro_picture_url(String intro_picture_url) {
		this.intro_picture_url = intro_picture_url;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
}
