/*
 * Serializable value object for one account and its registered vehicle and device: login
 * credentials, purchase and dealer details, the paired device's MAC address, and two switch
 * settings kept as strings. Every field has a plain getter and setter with no conversion or
 * checks. The static EXTRA_* keys name user_id, phone and password for passing login details
 * between components.
 */
package com.telvitor.bodyguards.entity;

import java.io.Serializable;

/**
 * Implements Serializable so a whole User can be passed or stored as one object; every field here
 * is an int or a String, so the full state is serializable.
 */
public class User implements Serializable {

  /**
   * Fixed version id: serialized forms stay readable after edits that keep the field layout
   * compatible, but changing this number makes objects serialized earlier fail to deserialize.
   */
  private static final long serialVersionUID = 5924808884775310185L;

  /**
   * Primitive int, so a User whose id was never set reports 0 rather than null.
   */
  private int user_id;

  /**
   * 手机号码
   */
  private String mobile;

  /**
   * 密码
   */
  private String password;

  /**
   * 签名语
   */
  private String sign_key;

  /**
   * framenum 车架号
   */
  private String framenum;

  /**
   * 购买时间
   */
  private String buy_date;

  /**
   * 购买地点
   */
  private String buy_area;

  /**
   * 购买详细地址
   */
  private String buy_address;

  /**
   * 经销商名称
   */
  private String dealer;

  /**
   * 经销商电话
   */
  private String tel_no;

  /**
   * 设备MAC地址
   */
  private String ble_mac;

  /**
   * 震动开关(0，1)
   */
  private String isShake;

  /**
   * 电池报警(0，1)
   */
  private String isBat;

  /** 用户登录信息*/
  /**
   * 用户ID
   */
  public static final String EXTRA_USER_ID = "user_id";

  /**
   * 用户手机号
   */
  public static final String EXTRA_PHONE = "phone";

  /**
   * 用户密码
   */
  public static final String EXTRA_PASSWORD = "password";

  /**
   * Returns the stored id as is; 0 means it was never assigned, unless the caller stored 0 itself.
   */
  public int getUser_id() {
    return user_id;
  }

  public void setUser_id(int user_id) {
    this.user_id = user_id;
  }

  public String getMobile() {
    return mobile;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getSign_key() {
    return sign_key;
  }

  public void setSign_key(String sign_key) {
    this.sign_key = sign_key;
  }

  public String getFramenum() {
    return framenum;
  }

  public void setFramenum(String framenum) {
    this.framenum = framenum;
  }

  public String getBuy_date() {
    return buy_date;
  }

  public void setBuy_date(String buy_date) {
    this.buy_date = buy_date;
  }

  public String getBuy_area() {
    return buy_area;
  }

  public void setBuy_area(String buy_area) {
    this.buy_area = buy_area;
  }

  public String getBuy_address() {
    return buy_address;
  }

  public void setBuy_address(String buy_address) {
    this.buy_address = buy_address;
  }

  public String getDealer() {
    return dealer;
  }

  public void setDealer(String dealer) {
    this.dealer = dealer;
  }

  public String getTel_no() {
    return tel_no;
  }

  public void setTel_no(String tel_no) {
    this.tel_no = tel_no;
  }

  /**
   * Returned exactly as stored; no MAC format is checked or normalised here.
   */
  public String getBle_mac() {
    return ble_mac;
  }

  public void setBle_mac(String ble_mac) {
    this.ble_mac = ble_mac;
  }

  /**
   * Kept as a String, not a boolean; callers compare the text themselves, and an unset value is
   * null rather than "0".
   */
  public String getIsShake() {
    return isShake;
  }

  public void setIsShake(String isShake) {
    this.isShake = isShake;
  }

  /**
   * Same string convention as isShake: nothing here parses or defaults the value.
   */
  public String getIsBat() {
    return isBat;
  }

  public void setIsBat(String isBat) {
    this.isBat = isBat;
  }
}
