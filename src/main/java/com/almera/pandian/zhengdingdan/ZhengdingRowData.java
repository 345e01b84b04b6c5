/*
 * Plain holder for one row of a 正定单, carrying book identity, location, price and discount figures,
 * quantities and stock, with only getters and setters and no logic. Gson reads and writes its
 * package-private fields directly, so each field name is also the key used in JSON.
 */
package com.almera.pandian.zhengdingdan;

/**
 * There is no declared constructor, so every field starts at 0, 0.0f or null until set; after Gson
 * parsing, any key missing from the JSON leaves its field at that default.
 */
public class ZhengdingRowData {


  //正定单行数据 ID
  int id;
  //书库
  String bookid;
  //isbn
  String isbn;
  //书名
  String bookname;
  //出版社
  String publisher;
  //码洋
  float bookprice;
  //折扣
  float discount;
  //实洋
  float price;
  //特价折扣
  float selldiscount;
  //特价实洋
  float sellprice;
  //vip折扣
  float vipdiscount;
  //vip实洋
  float vipprice;
  //购买数量
  int buynumber;
  //码洋合计
  float my;
  //实洋合计
  float sy;
  //总包
  int bookpackage;
  //实到包
  int realbao;
  //实到册
  int realce;
  //库存
  int kc;

  /**
   * A free-form String with no label comment, set and read only through setBaoche and getBaoche;
   * Gson writes it under the key "baoche".
   */
  String baoche;
  //显示的实洋
  float sellpriceForShow;
  //货位号
  String locate;

  public String getLocate() {
    return locate;
  }

  public void setLocate(String locate) {
    this.locate = locate;
  }

  public String getBaoche() {
    return baoche;
  }

  public void setBaoche(String baoche) {
    this.baoche = baoche;
  }

  /**
   * Kept apart from sellprice, so setting either one leaves the other unchanged.
   */
  public float getSellpriceForShow() {
    return sellpriceForShow;
  }

  public void setSellpriceForShow(float sellpriceForShow) {
    this.sellpriceForShow = sellpriceForShow;
  }

  public float getVipdiscount() {
    return vipdiscount;
  }

  public void setVipdiscount(float vipdiscount) {
    this.vipdiscount = vipdiscount;
  }

  public int getKc() {
    return kc;
  }

  public void setKc(int kc) {
    this.kc = kc;
  }

  public float getSelldiscount() {
    return selldiscount;
  }

  public void setSelldiscount(float selldiscount) {
    this.selldiscount = selldiscount;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getBookid() {
    return bookid;
  }

  public void setBookid(String bookid) {
    this.bookid = bookid;
  }

  public String getIsbn() {
    return isbn;
  }

  public void setIsbn(String isbn) {
    this.isbn = isbn;
  }

  public String getBookname() {
    return bookname;
  }

  public void setBookname(String bookname) {
    this.bookname = bookname;
  }

  public String getPublisher() {
    return publisher;
  }

  public void setPublisher(String publisher) {
    this.publisher = publisher;
  }

  public float getBookprice() {
    return bookprice;
  }

  public void setBookprice(float bookprice) {
    this.bookprice = bookprice;
  }

  public float getPrice() {
    return price;
  }

  public void setPrice(float price) {
    this.price = price;
  }

  public float getDiscount() {
    return discount;
  }

  public void setDiscount(float discount) {
    this.discount = discount;
  }

  public float getSellprice() {
    return sellprice;
  }

  public void setSellprice(float sellprice) {
    this.sellprice = sellprice;
  }

  public float getVipprice() {
    return vipprice;
  }

  public void setVipprice(float vipprice) {
    this.vipprice = vipprice;
  }

  public int getBuynumber() {
    return buynumber;
  }

  public void setBuynumber(int buynumber) {
    this.buynumber = buynumber;
  }

  /**
   * The list-price total is stored exactly as given; nothing in this class recomputes it when
   * bookprice or buynumber changes.
   */
  public float getMy() {
    return my;
  }

  public void setMy(float my) {
    this.my = my;
  }

  /**
   * The net-price total is stored as given as well and is not derived from price and buynumber
   * here.
   */
  public float getSy() {
    return sy;
  }

  public void setSy(float sy) {
    this.sy = sy;
  }

  public int getBookpackage() {
    return bookpackage;
  }

  public void setBookpackage(int bookpackage) {
    this.bookpackage = bookpackage;
  }

  public int getRealbao() {
    return realbao;
  }

  public void setRealbao(int realbao) {
    this.realbao = realbao;
  }

  public int getRealce() {
    return realce;
  }

  public void setRealce(int realce) {
    this.realce = realce;
  }
}
