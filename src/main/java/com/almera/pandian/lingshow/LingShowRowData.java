/*
 * Holds one retail sale line: the book's identity, its prices and discounts, the quantity, the
 * totals and the stock. Fields are package-private, so code in this package can read and write
 * them without the accessors. publisher, price and vipprice have setters but no getters, so
 * outside the package they can only be written.
 */
package com.almera.pandian.lingshow;

/**
 * Holds one line of a retail sale. Setters store values exactly as given, with no checks or
 * recalculation. Gson builds it through the no-arg constructor when a draft is restored.
 */
public class LingShowRowData {

    /**
     * The fields have no initializers: Strings start null and numbers 0, and Gson leaves a field
     * at that default when the draft has no value for it.
     */
    int id;
    String bookid;
    String isbn;
    String bookname;
    String publisher;
    /**
     * Money and discount values are float, so amounts such as 0.1 are held approximately; format
     * them before showing or comparing.
     */
    float bookprice;
    float price; //定价
    float discount; //折扣
    float sellprice; //售价
    float vipprice;
    /**
     * my, sy and vipsy are not derived from buynumber here. Changing the quantity leaves the
     * totals as they were until a caller sets them.
     */
    int buynumber; //购买数量
    float my; //码洋
    float sy; //实洋
    float vipsy; //会员实洋
    float selldiscount;
    /**
     * kc holds only what was last set; nothing here checks buynumber against it.
     */
    int kc; //库存
    float vipdiscount;
    /**
     * This is a String, not a boolean, so callers must compare its text.
     */
    String specialoffer; //是否特价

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

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public float getBookprice() {
        return bookprice;
    }

    public void setBookprice(float bookprice) {
        this.bookprice = bookprice;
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

    public void setVipprice(float vipprice) {
        this.vipprice = vipprice;
    }

    public int getBuynumber() {
        return buynumber;
    }

    public void setBuynumber(int buynumber) {
        this.buynumber = buynumber;
    }

    public float getMy() {
        return my;
    }

    public void setMy(float my) {
        this.my = my;
    }

    public float getSy() {
        return sy;
    }

    public void setSy(float sy) {
        this.sy = sy;
    }

    public float getVipsy() {
        return vipsy;
    }

    public void setVipsy(float vipsy) {
        this.vipsy = vipsy;
    }

    public String getSpecialoffer() {
        return specialoffer;
    }

    public void setSpecialoffer(String specialoffer) {
        this.specialoffer = specialoffer;
    }
}
