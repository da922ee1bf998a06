package cn.uc.gamesdk.info;

/** Stand-in for the UC game SDK's payment request. */
public class PaymentInfo {
	private boolean allowContinuousPay;
	private String customInfo;
	private float amount;

	public void setAllowContinuousPay(boolean allow) {
		allowContinuousPay = allow;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getCustomInfo() {
		return customInfo;
	}

	public float getAmount() {
		return amount;
	}
}
