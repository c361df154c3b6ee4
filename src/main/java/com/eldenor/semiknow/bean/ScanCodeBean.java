package com.eldenor.semiknow.bean;

/**
 * Payload of the own QR code (Gson JSON); ScanCodeActivity reads it back.
 */
public class ScanCodeBean {
	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
