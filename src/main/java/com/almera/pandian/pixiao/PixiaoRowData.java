/*
 * Holds one line of a wholesale sale in mutable fields, with a plain getter and setter for each,
 * and is the value handed to PixiaoRowDataDeleteListener. No method validates input or derives a
 * value: setting price, discount or buynumber leaves my, sy and the other amounts unchanged.
 * Callers must therefore keep related fields consistent themselves. The fields are
 * package-private, so classes in this package can also read and write them directly.
 */
package com.almera.pandian.pixiao;

public class PixiaoRowData {

    String locate;
    String baoche;
    /**
     * Starts at 0 until set, like every numeric field here; no other field depends on it.
     */
    int id;
    String bookid;
    String isbn;
    String bookname;
    String publisher;
    /**
     * Stored separately from price; nothing here copies one to the other.
     */
    float bookprice;
    float price; //定价
    float discount; //折扣
    float sellprice; //售价
    /**
     * Changing sellprice does not update this value, so both must be set when the shown price
     * should match.
     */
    float sellpriceForShow; //用于显示的售价
    float vipprice;
    int buynumber; //购买数量
    /**
     * Neither my nor sy is computed from price, discount or buynumber here; each holds whatever
     * the caller last set.
     */
    float my; //码洋
    float sy; //实洋
    /**
     * bookpackage, realbao and realce are independent, so a caller converting between packages and
     * volumes must set all three.
     */
    int bookpackage; //每包册数
    int realbao; //实际包数
    int realce; //实际册数
    /**
     * Kept apart from the row's own discount; no method chooses between them.
     */
    float selldiscount;//统一折扣
    int kc; //库存
    float vipdiscount;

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
