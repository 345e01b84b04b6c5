/*
 * Holds one row of the purchase list; AdapterCaigou sets its id and its derived amount and package
 * fields, and displays some of them.
 */
package com.almera.pandian.caigou;

public class CaigouRowData {
	
    /**
     * Kept equal to the row's index in AdapterCaigou's list.
     */
    int id = 0;
    /**
     * Rows with an equal bookid are merged by AdapterCaigou.addNew, which calls equals on the
     * existing row's value, so that value must not be null.
     */
    String bookid;//自编号
    String isbn;
    String bookname;
    String publisher;
    float bookprice = 0;
    float price = 0;//定价
    float discount = 0;//折扣
    float sellprice = 0;//浮动价格
    int buynumber = 0;
    /**
     * Set by updateNumeric to bookprice times buynumber; addNew adds the incoming value.
     */
    float my = 0;
    /**
     * Set to sellprice times buynumber, or to discount times my when sellprice is 0.
     */
    float sy = 0;
    int bookpackage=0;
    /**
     * buynumber divided by bookpackage, with realce holding the remainder; both are 0 when
     * bookpackage is 0.
     */
    int realbao=0;
    int realce=0;
    /**
     * Text in the form realbao+realce(bookpackage), such as 2+5(10).
     */
    String baoche;
    int kc = 0;
    float selldiscount = 0;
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
