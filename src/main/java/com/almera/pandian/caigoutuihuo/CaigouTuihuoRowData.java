/*
 * Holds the data of one book line on a purchase-return bill as plain fields with a getter/setter
 * pair for each. There is no logic and no validation, so numeric fields stay 0 and strings stay
 * null until set. The fields are package-private, so code in this package can read or write them
 * without going through the accessors.
 */
package com.almera.pandian.caigoutuihuo;

public class CaigouTuihuoRowData {

	/**
	 * Every field is a primitive or a String. Copying a row therefore needs no deep copy of nested
	 * objects.
	 */
	int id;
	String bookid;
	String isbn;
	String bookname;
	String publisher;
	/**
	 * Prices, discounts and the two amount fields are floats. Arithmetic on them gives binary
	 * rounding, so a value set as 0.1 is read back as the nearest float, not exactly 0.1.
	 */
	float bookprice;
	float price;
	float discount;
	float sellprice;
	float vipprice;
	/**
	 * Counts are plain ints with no range check. Negative or zero quantities are stored as given.
	 */
	int buynumber;
	float my;
	float sy;
	int bookpackage;
	int realbao;
	int realce;
	float refundRate;
	float standardRefundRate;
	
	
	
	/**
	 * The two rate accessors store and return values unchanged. Any scaling, such as percent
	 * versus fraction, is left to the caller.
	 */
	public float getRefundRate() {
		return refundRate;
	}

	public void setRefundRate(float refundRate) {
		this.refundRate = refundRate;
	}

	public float getStandardRefundRate() {
		return standardRefundRate;
	}

	public void setStandardRefundRate(float standardRefundRate) {
		this.standardRefundRate = standardRefundRate;
	}

	/**
	 * locate and baoche are declared further down, which Java allows because a field's position in
	 * the class does not affect these accessors.
	 */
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

	String locate;//库位
	String baoche;//包册
	
	/**
	 * sellpriceForShow is a separate field from sellprice. Setting one never updates the other, so
	 * callers must keep them consistent.
	 */
	float sellpriceForShow;//用于显示的销售码洋
	float vipdiscount;//会员折扣
	int kc;//库存
	float selldiscount;
	
	
	
	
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

	/**
	 * The id defaults to 0, so an unset row cannot be told apart by id from one assigned 0.
	 */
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
