/*
 * Holds one book row, with ids, ISBN, name, publisher, several prices and discounts, stock and
 * quantity. The two buffer classes convert it to and from JSON through Gson, which reads and
 * writes these fields directly rather than through the getters and setters.
 */
package com.almera.pandian.pixiaotuihuo;

public class PixiaotuihuoRowData {
	/**
	 * Field names double as JSON keys, so renaming a field changes the serialized form and stops
	 * older JSON from filling it.
	 */
	String baoche;
	float tuihuorex;
	/**
	 * A key missing from the JSON leaves these fields at their defaults, 0 for numbers and null
	 * for strings.
	 */
	int id;
	String bookid;
	String isbn;
	String bookname; 
	String publisher; 
	/**
	 * Prices and discounts are binary floats, so values such as 0.1 are stored approximately.
	 */
	float bookprice;
	float price; 
	float discount;
	float sellprice; 
	float selldiscount;
	float sellpriceForShow;
	float vipprice; //  vip价格
	float vipdiscount; //  vip折扣
	int kc; // 库存
	/**
	 * Being an int, a JSON value with a fractional part here makes Gson fail the whole parse.
	 */
	int buynumber;
	float my;
	float sy;
	 
	public String getBaoche() {
		return baoche;
	}
	public void setBaoche(String baoche) {
		this.baoche = baoche;
	}
	public float getTuihuorex() {
		return tuihuorex;
	}
	public void setTuihuorex(float tuihuorex) {
		this.tuihuorex = tuihuorex;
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
}
