/*
 * A plain holder for one bill summary row, filled by the adapter's setData from one JSON object
 * and read back when the row is drawn or printed; it does no checking or conversion of its own.
 */
package com.almera.pandian.xiaoshouchaxun.pixiaoandtuihuohuizong;

public class SearchPixiaoAndTuihuoHuizongRowData
{
 	/**
 	 * Holds 1 for the three sales bill types and 2 for all others; the print button uses it to
 	 * pick the print kind.
 	 */
 	public int getBillType()
	{
		return billType;
	}
	public void setBillType(int billType)
	{
		this.billType = billType;
	}
	public String getClientid()
	{
		return clientid;
	}
	public void setClientid(String clientid)
	{
		this.clientid = clientid;
	}
 	public String getClientname()
	{
		return clientname;
	}
	public void setClientname(String clientname)
	{
		this.clientname = clientname;
	}
	public String getMemo()
	{
		return memo;
	}
	public void setMemo(String memo)
	{
		this.memo = memo;
	}
	/**
	 * The row's zero-based position in the JSON array it came from, which is also returned as the
	 * item id.
	 */
	public int getId()
	{
		return id;
	}
	public float getOtherfei()
	{
		return otherfei;
	}
	public void setOtherfei(float otherfei)
	{
		this.otherfei = otherfei;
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
	String fendian;
	public String getFendian()
	{
		return fendian;
	}
	public void setFendian(String fendian)
	{
		this.fendian = fendian;
	}
	public String getBilldate()
	{
		return billdate;
	}
	public void setBilldate(String billdate)
	{
		this.billdate = billdate;
	}
	public int getTotalnumber()
	{
		return totalnumber;
	}
	public void setTotalnumber(int totalnumber)
	{
		this.totalnumber = totalnumber;
	}
	public float getTotalmy()
	{
		return totalmy;
	}
	public void setTotalmy(float totalmy)
	{
		this.totalmy = totalmy;
	}
	public float getTotalsy()
	{
		return totalsy;
	}
	public void setTotalsy(float totalsy)
	{
		this.totalsy = totalsy;
	}
	public float getTotalneedpay()
	{
		return totalneedpay;
	}
	public void setTotalneedpay(float totalneedpay)
	{
		this.totalneedpay = totalneedpay;
	}
	public float getTotalrealpay()
	{
		return totalrealpay;
	}
	public void setTotalrealpay(float totalrealpay)
	{
		this.totalrealpay = totalrealpay;
	}
	public float getDifference()
	{
		return difference;
	}
	public void setDifference(float difference)
	{
		this.difference = difference;
	}
	String memo,clientid,billno, billdate,clientname;
	/**
	 * Money values are kept as float, cast from the JSON doubles, so they carry about seven
	 * significant digits.
	 */
	float otherfei,totalmy,totalsy,totalneedpay,totalrealpay,difference;
	/**
	 * totalnumber is read with getInt, so a fractional quantity in the JSON is truncated.
	 */
	int billType,id,totalnumber;
}
