/*
 * Gson model of an order as the server sends it, with getters and setters. It also builds a few
 * display strings: a small product picture URL, a shipping and tax tag, and a prefixed buyer
 * message. The string constants repeat the JSON key names, and the int constants name trading
 * status codes.
 */
package com.mimevio.app.models;

import com.google.gson.annotations.SerializedName;
import com.mimevio.app.utils.GlobalHelper;

/**
 * 订单
 * 
 */
public class Order {
	final public static String OrderId = "OrderId";
	final public static String AddTime = "AddTime";
	final public static String TradingStatus = "TradingStatus";
	final public static String Earnest = "Earnest";
	final public static String Price = "Price";
	final public static String ProductsNum = "ProductsNum";
	final public static String ProductPic = "ProductPic";
	final public static String SmallProductPicUrl = "SmallProductPicUrl";
	final public static String ProductDes = "ProductDes";
	final public static String LastPayTime = "LastPayTime";
	final public static String UseGiftAmount = "UseGiftAmount";
	final public static String ProductId = "ProductId";
	final public static String ActivityId = "ActivityId";
	final public static String SellerId = "SellerId";
	final public static String SellerLogoUrl = "SellerLogoUrl";
	final public static String SellerLoginId = "SellerLoginId";
	final public static String LeaveWord = "LeaveWord";
	final public static String Catalog = "Catalog";
	final public static String TariffType = "TariffType";
	final public static String FreeShipping = "FreeShipping";
	final public static String PaidInFull = "PaidInFull";
	final public static String LeaveWordPackaged="LeaveWordPackaged";

	/** 
	 *待付首款
	 */
	public static final int STATUS_CREATE = 1;
	/** 
	 *待付尾款
	 */
	public static final int STATUS_PAYMENT = 2;
	/**
	 * 待收货
	 */
	public static final int STATUS_SEND = 3;
	/**
	 * 已完成
	 */
	public static final int STATUS_RECEIVE = 4;
	/**
	 * 已取消
	 * 待填写邮费
	 */
	public final static int STATUS_CANCELED = 18, STATUS_FILL_PRICE = 16, STATUS_SELLER_ACCESS = 17,STATUS_WAIT_SEND = 90;

	@SerializedName("OrderId")
	private String orderId;

	@SerializedName("SellerId")
	private String sellerId;

	/**
	 * addTime and lastPayTime stay strings as sent; nothing here parses them as dates.
	 */
	@SerializedName("AddTime")
	private String addTime;

	/**
	 * earnest and price are ints exactly as sent by the server; this class does no unit conversion
	 * or rounding on them.
	 */
	@SerializedName("Earnest")
	private int earnest;

	// 订单金额
	@SerializedName("Price")
	private int price;

	// 产品数量
	@SerializedName("ProductsNum")
	private int productsNum;

	// 产品图片Url
	@SerializedName("ProductPic")
	private String productPic;

	// 买家留言
	@SerializedName("LeaveWord")
	private String leaveWord;

	// 产品描述
	@SerializedName("ProductDes")
	private String productDes;

	// 最大支付日期
	@SerializedName("LastPayTime")
	private String lastPayTime;

	// 订单状态
	@SerializedName("TradingStatus")
	private int tradingStatus;

	// 产品 ID
	@SerializedName("ProductId")
	private String productId;

	// 包邮属性
	@SerializedName("FreeShipping")
	private boolean freeShipping;

	// 包税属性
	@SerializedName("TariffType")
	private int tariffType;

	// 活動 ID
	@SerializedName("ActivityId")
	private String activityId;

	// 全款订单
	@SerializedName("PaidInFull")
	private boolean paidInFull;
	
	// 使用贝币
	@SerializedName("UseGiftAmount")
	private int useGiftAmount;

	// 卖家名称
	@SerializedName("SellerLoginId")
	private String sellerLoginId;

	// 卖家头像
	@SerializedName("SellerLogoUrl")
	private String sellerLogoUrl;
	
	// 分类
	@SerializedName("Catalog")
	private String catalog;

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	/**
	 * Order ID string from OrderId; no check for null or empty is made.
	 */
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getEarnest() {
		return earnest;
	}

	public void setEarnest(int earnest) {
		this.earnest = earnest;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getProductsNum() {
		return productsNum;
	}

	public void setProductsNum(int productsNum) {
		this.productsNum = productsNum;
	}

	public String getProductPic() {
		return productPic;
	}

	public void setProductPic(String productPic) {
		this.productPic = productPic;
	}

	public String getProductDes() {
		return productDes;
	}

	public void setProductDes(String productDes) {
		this.productDes = productDes;
	}

	public String getLastPayTime() {
		return lastPayTime;
	}

	public void setLastPayTime(String lastPayTime) {
		this.lastPayTime = lastPayTime;
	}

	/**
	 * Returns the raw status code for comparison with the STATUS constants; unknown codes come
	 * through unchanged.
	 */
	public int getTradingStatus() {
		return tradingStatus;
	}

	public void setTradingStatus(int tradingStatus) {
		this.tradingStatus = tradingStatus;
	}

	public int getUseGiftAmount() {
		return useGiftAmount;
	}

	public void setUseGiftAmount(int useGiftAmount) {
		this.useGiftAmount = useGiftAmount;
	}

	/**
	 * Raw buyer message, possibly null; getLeaveWordPackaged gives the display form with a prefix.
	 */
	public String getLeaveWord() {
		return leaveWord;
	}

	public void setLeaveWord(String leaveWord) {
		this.leaveWord = leaveWord;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	/**
	 * tariffType 0 is the value getTariffAndShippingTip treats as tax included; any other value
	 * adds no tax tag.
	 */
	public int getTariffType() {
		return tariffType;
	}

	public void setTariffType(int tariffType) {
		this.tariffType = tariffType;
	}

	/**
	 * Drives the 包邮 part of getTariffAndShippingTip.
	 */
	public boolean isFreeShipping() {
		return freeShipping;
	}

	public void setFreeShipping(boolean freeShipping) {
		this.freeShipping = freeShipping;
	}

	/**
	 * Plain flag from PaidInFull; no getter here combines it with earnest or price.
	 */
	public boolean isPaidInFull() {
		return paidInFull;
	}

	public void setPaidInFull(boolean paidInFull) {
		this.paidInFull = paidInFull;
	}

	public String getSellerLoginId() {
		return sellerLoginId;
	}

	public void setSellerLoginId(String sellerLoginId) {
		this.sellerLoginId = sellerLoginId;
	}

	public String getSellerLogoUrl() {
		return sellerLogoUrl;
	}

	public void setSellerLogoUrl(String sellerLogoUrl) {
		this.sellerLogoUrl = sellerLogoUrl;
	}
	
	/**
	 * Returns GlobalHelper's small-picture form of productPic, or an empty string when productPic
	 * is null instead of passing null on.
	 */
	public String getSmallProductPicUrl() {
		String oriUrl = this.getProductPic();
		if (oriUrl != null) {
			return GlobalHelper.getSmallPicUrl(oriUrl);
		} else {
			return "";
		}
	}
	
	/**
	 * Builds a bracketed tag from two rules: free shipping adds 包邮 and tariffType 0 adds 包税. For
	 * example, freeShipping true with tariffType 0 gives [包邮包税], false with 0 gives [包税], and true
	 * with 2 gives [包邮]. False with any nonzero type gives an empty string, not empty brackets.
	 */
	public String getTariffAndShippingTip() {
		if(this.getTariffType() == 0 || isFreeShipping()) {
			return "[" + (isFreeShipping() ? "包邮" : "") + (this.getTariffType() ==0 ? "包税" : "") + "]";
		} else {
			return "";
		}
	}
	
	/**
	 * Prefixes the buyer message with "留言: "; a null leaveWord yields just the prefix, so the
	 * result is never null.
	 */
	public String getLeaveWordPackaged()
	{
		String originalWord=this.getLeaveWord();
		return "留言: "+(originalWord==null?"":originalWord);
	}

	/**
	 * Same effect as setTradingStatus; the value is stored without checking it against the STATUS
	 * constants.
	 */
	public void setOrderState(int state)
	{
		this.setTradingStatus(state);
	}
}
