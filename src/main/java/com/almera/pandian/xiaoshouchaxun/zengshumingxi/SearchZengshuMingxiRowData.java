package com.almera.pandian.xiaoshouchaxun.zengshumingxi;

/**
 * One detail line built by the adapter's setData. Fields not read from the item stay null or 0.
 */
public class SearchZengshuMingxiRowData
{
	int id;
	String billNo;
	String billDate;
	String clientId;
	String clientName;
	String zbh;
	String bookName;
	float bookPrice;
	int buyNumber;
	float my;
	String discount;
	float sy;

	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getBillNo()
	{
		return billNo;
	}
	public void setBillNo(String billNo)
	{
		this.billNo = billNo;
	}
	public String getBillDate()
	{
		return billDate;
	}
	public void setBillDate(String billDate)
	{
		this.billDate = billDate;
	}
	public void setClientId(String clientId)
	{
		this.clientId = clientId;
	}
	public String getClientName()
	{
		return clientName;
	}
	public void setClientName(String clientName)
	{
		this.clientName = clientName;
	}
	public String getZbh()
	{
		return zbh;
	}
	public void setZbh(String zbh)
	{
		this.zbh = zbh;
	}
	public String getBookName()
	{
		return bookName;
	}
	public void setBookName(String bookName)
	{
		this.bookName = bookName;
	}
	public float getBookPrice()
	{
		return bookPrice;
	}
	public void setBookPrice(float bookPrice)
	{
		this.bookPrice = bookPrice;
	}
	public int getBuyNumber()
	{
		return buyNumber;
	}
	public void setBuyNumber(int buyNumber)
	{
		this.buyNumber = buyNumber;
	}
	public float getMy()
	{
		return my;
	}
	public void setMy(float my)
	{
		this.my = my;
	}
	/**
	 * Kept as the text the query returned, not as a number.
	 */
	public String getDiscount()
	{
		return discount;
	}
	public void setDiscount(String discount)
	{
		this.discount = discount;
	}
	public float getSy()
	{
		return sy;
	}
	public void setSy(float sy)
	{
		this.sy = sy;
	}
}
