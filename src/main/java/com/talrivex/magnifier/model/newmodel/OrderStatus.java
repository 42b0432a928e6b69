/*
 * Order id and status code, with predicates that sort the codes into failed, successful and
 * waiting states.
 */
package com.talrivex.magnifier.model.newmodel;

public class OrderStatus {
	public static final int STATUS_PAY_FAIl = -1;//支付失败
	public static final int STATUS_BUY_FAIl = -2;//委托-购买失败
	public static final int STATUS_BUY_PENDING = 0;//等待-点击购买，等待后台登记
	public static final int STATUS_BUY_PROCESSING = 1;//处理中
	public static final int STATUS_BUY_ENTRUST_SUCCSS = 2;//委托成功
	public static final int STATUS_POSITION = 3;//持仓中 交易成功
	public static final int STATUS_SALE_PROCESSING = 4;//委托-卖出处理中
	public static final int STATUS_SALE_ENTRUST_SUCCSS = 5;//委托-卖出-委托成功
	public static final int STATUS_SALE_SUCCSS = 6;//清仓 交易成功

	protected Integer id;
	protected Integer status;

	public Integer getId() {
		return id;
	}

	public Integer getStatus() {
		return status;
	}

	public boolean isFail() {
		// Only -2 counts as failure. Pay failure (-1) and the sell codes 4 to 6 satisfy none of
		// the three predicates. status is unboxed, so a null status throws NullPointerException
		// here and in the other two.
		return STATUS_BUY_FAIl == status;
	}

	public boolean isSuccess() {
		return STATUS_BUY_ENTRUST_SUCCSS == status || STATUS_POSITION == status;
	}

	public boolean isWait() {
		return (status == STATUS_BUY_PENDING) || (STATUS_BUY_PROCESSING == status);
	}

	@Override
	public String toString() {
		return "OrderStatus [id=" + id + ", status=" + status + "]";
	}
}
