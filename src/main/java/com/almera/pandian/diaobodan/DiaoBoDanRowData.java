/*
 * Holds one row of data as a mutable bean: int counts, String identifiers and text, and float
 * amounts, each with a getter and setter that only read or write its field. DiaoBoDanJsonToObject
 * and DiaoBoDanObjectToJson convert it to and from JSON with a default Gson, which maps each field
 * by its exact name. Renaming a field therefore changes its JSON key and stops older JSON from
 * filling it. No method checks or derives values, so any relation between fields is up to callers.
 */
package com.almera.pandian.diaobodan;

public class DiaoBoDanRowData {
    /**
     * Fields are package-private, so classes in this package can set them directly without the
     * setters; unset ints stay 0.
     */
    int id,buynumber,realbao,realce,kc;
    /**
     * Unset Strings stay null, and a default Gson leaves null fields out of the JSON it writes.
     */
    String bookid,isbn,bookname,publisher,locate;
    String baoche;
    /**
     * Amounts are single-precision floats, so a price like 0.1 is held approximately; no rounding
     * happens in this class.
     */
    float bookprice,price,discount,vipdiscount,sellprice,vipprice,my,sy,selldiscount,sellpriceForShow;
    /**
     * When the JSON lacks a key for any of these fields, Gson leaves the field at 0 rather than
     * failing.
     */
    int bookpackage,rowPackage,rowPackageEnd,shouHuoKc;

    /**
     * Like every accessor here, it returns or stores the field as is, with no copy or check.
     */
    public int getShouHuoKc() {
        return shouHuoKc;
    }

    public void setShouHuoKc(int shouHuoKc) {
        this.shouHuoKc = shouHuoKc;
    }


    public int getRowPackage() {
        return rowPackage;
    }

    public void setRowPackage(int rowPackage) {
        this.rowPackage = rowPackage;
    }

    public int getRowPackageEnd() {
        return rowPackageEnd;
    }

    public void setRowPackageEnd(int rowPackageEnd) {
        this.rowPackageEnd = rowPackageEnd;
    }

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
