/*
 * Receives results from Dorrevik's dialogs and HTTP calls: hooks for each operation plus onError
 * for caught exceptions. Every method has an empty body, so a subclass overrides only the events
 * it needs.
 */
package com.dorrevik.net;

import android.os.Bundle;

import com.dorrevik.error.DorrevikError;

/**DorreVik 响应监听者
 */
public abstract class CallbackListener {
	
	   public void onLoginSuccess(Bundle values) {
			
		}
		public void onLoginError(DorrevikError error) {
			
		}
		public void onMemberCenterBack() {
			
		}
		public void onMemberCenterError(DorrevikError error) {
			
		}
		public void onLogoutSuccess() {
			
		}
		public void onLogoutError(DorrevikError error) {
			
		}
		public void onInfoSuccess(Bundle bundle) {
			
		}
		public void onInfoError(DorrevikError error) {
			
		}
		public void onPaymentBack() {
			
		}
	 	public void onError(Error e) {
	 		
	 	}
	 
}
