/*
 * Holds the fields of one retail sale detail row as a plain mutable bean: each field has a getter
 * and setter pair that reads or writes it directly, with no validation, conversion or derived
 * values. The fields are package-private, so code in the same package can also read or assign them
 * without going through the accessors. Until a setter is called, the numeric fields stay at 0 and
 * the String fields stay null.
 */
package com.almera.pandian.xiaoshouchaxun.lingshoumingxi;

public class SearchLingshouMingxiRowData
{
	int id;
	String billno;
	String fendian;
	String isbn;
	String zbh;
	String bookname;
	String publisher;
	/**
	 * Prices and amounts are kept as float, so values such as 0.1 are only binary approximations
	 * and sums of many rows can drift in the last digits.
	 */
	float bookprice;
	float sellPrice;
	int buynumber;
	float discount;
	float my;
	float yingshousy;
	String vipname;
	float shishousy;
	float chae;
	/**
	 * The bill date is stored as an unparsed String, exactly as the caller passes it in.
	 */
	String billDate;
	
	public String getBillDate()
	{
		return billDate;
	}
	public void setBillDate(String billDate)
	{
		this.billDate = billDate;
	}
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getBillno()
	{
		return billno;
	}
	public void setBillno(String billno)
	{
		this.billno = billno;
	}
	public String getFendian()
	{
		return fendian;
	}
	public void setFendian(String fendian)
	{
		this.fendian = fendian;
	}
	public String getIsbn()
	{
		return isbn;
	}
	public void setIsbn(String isbn)
	{
		this.isbn = isbn;
	}
	public String getZbh()
	{
		return zbh;
	}
	public void setZbh(String zbh)
	{
		this.zbh = zbh;
	}
	public String getBookname()
	{
		return bookname;
	}
	public void setBookname(String bookname)
	{
		this.bookname = bookname;
	}
	public String getPublisher()
	{
		return publisher;
	}
	public void setPublisher(String publisher)
	{
		this.publisher = publisher;
	}
	public float getBookprice()
	{
		return bookprice;
	}
	public void setBookprice(float bookprice)
	{
		this.bookprice = bookprice;
	}
	public float getSellPrice()
	{
		return sellPrice;
	}
	public void setSellPrice(float sellPrice)
	{
		this.sellPrice = sellPrice;
	}
	public int getBuynumber()
	{
		return buynumber;
	}
	public void setBuynumber(int buynumber)
	{
		this.buynumber = buynumber;
	}
	public float getDiscount()
	{
		return discount;
	}
	public void setDiscount(float discount)
	{
		this.discount = discount;
	}
	public float getMy()
	{
		return my;
	}
	public void setMy(float my)
	{
		this.my = my;
	}
	public float getYingshousy()
	{
		return yingshousy;
	}
	public void setYingshousy(float yingshousy)
	{
		this.yingshousy = yingshousy;
	}
	public String getVipname()
	{
		return vipname;
	}
	public void setVipname(String vipname)
	{
		this.vipname = vipname;
	}
	public float getShishousy()
	{
		return shishousy;
	}
	public void setShishousy(float shishousy)
	{
		this.shishousy = shishousy;
	}
	public float getChae()
	{
		return chae;
	}
	public void setChae(float chae)
	{
		this.chae = chae;
	}
	
}
