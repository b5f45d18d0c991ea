/*
 * Base class for one server request, holding its URL, raw response text and result status.
 * ResponseHandler drives a JSON response through onResult, then onResponse, then onFinished, while
 * parseElement fills the same result fields from XML elements. In both paths a result of "1" means
 * success. resolveUrl depends on the URL being set first with setUrl or setEndpoint.
 */
package com.velvitia.base.network;

import android.content.Context;

import com.velvitia.base.util.Logger;

import java.util.Map;

import org.json.JSONObject;

public abstract class ApiRequest {
	/////////////////////////////////
	// public and private values
	/////////////////////////////////
	public boolean silent = false;
	public String tag;
	public String requestName;
	private String url = null;
	private String data = "";

	public Map params = null;

	public boolean showError = true;
	
	public boolean loaded = false;
	public boolean enabled = true;

	/////////////////////////////////
	// protected values
	/////////////////////////////////
	// request pending state
	protected boolean resultPending = true;
	/**
	 * Set true only by parseElement on a "1" result; handleResult stores the result without
	 * touching this flag.
	 */
	protected boolean success = false;
	
	protected String elementName = null;
	protected String elementValue = null;
	protected String result = null;
	protected String resultString = null;
	
	protected ApiListener listener = null;

	/////////////////////////////////
	// public methods
	/////////////////////////////////
	public ApiRequest(ApiListener listener) {
		this.listener = listener;
	}

	public void onStart() {
	}
	
	public abstract void onResponse(JSONObject data);
	
	public boolean onResult(Context context, String result, String resultString) {
		return handleResult(context, result, resultString);
	}

	public abstract void onFinished();

	/////////////////////////////////
	// protected methods
	/////////////////////////////////
	protected boolean handleResult(Context context, String result, String resultString) {
		// Both values are stored before the check, so a failing result is still readable
		// afterwards.
		this.result = result;
		this.resultString = resultString;

		if ("1".equals(result)) {
			if(listener != null) {
				listener.showProgress(50);
			}
			
			return true;
		}
		
		return false;
	}
	
	protected String resolveUrl(String path) {
		// 이미지나 관련링크 등의 url 변환이 필요한 아이템의 처리
		String[] data = path.split("/");
		String[] url = this.url.split("/");
				
		int startDataIndex = 0;
		
		for (int i=0; i<data.length; i++) {
			if (data[i].equals("..")) { // 상위 디렉터리 검색
				startDataIndex++;
			} else {
				break;
			}
		}

		String ret = url[0]; // protocol indication
		
		for (int i=1; i<url.length - startDataIndex - 1; i++) {
			ret += "/" + url[i];
		}

		for (int i=startDataIndex; i<data.length; i++) {
			ret += "/" + data[i];
		}
		
		Logger.logError("<imgUrl> " + ret);

		return ret;
	}

	protected void parseElement(Context context, XmlElement element) {
		parseElement(context, element, true);
	}
	
	/**
	 * A null context is only logged. Text equal to "null" becomes "". For "result": "1" ends
	 * pending with success, "0" stays pending, and any other value, including empty, ends pending
	 * without success.
	 */
	protected void parseElement(Context context, XmlElement element, boolean handle) {
		if (context == null) {
			Logger.logWarning("[ItemParse] context is null");
		}

		// 새로운 아이템 확인
		elementName = element.name;
		elementValue = element.text;
		if (elementValue == null || "null".equals(elementValue)) {
			elementValue = "";
		}

		// 태그 형식 확인
		if (elementName.equals("result")) {
			if ("1".equals(elementValue)) {
				resultPending = false;
				success = true;
			} else if ("0".equals(elementValue)) {
				// still pending
			} else {
				resultPending = false;
			}
			
			result = elementValue;
		} else if (elementName.equals("result_string")) {
			resultString = elementValue;
		}
	}

	/////////////////////////////////
	// public methods
	/////////////////////////////////
	public String getData() {
		return data;
	}

	public String getUrl() {
		return url;
	}

	public void setData(String data) {
		this.data = data;
	}
	
	/**
	 * An endpoint with no case in ServerUrls.getUrl leaves url null.
	 */
	public void setEndpoint(ServerUrls.Endpoint endpoint) {
		url = ServerUrls.getUrl(endpoint);
		
		Logger.logVerbose("setUrl : "+url);
	}
	
	public void setUrl(String url) {
		this.url = url;

		Logger.logVerbose("setUrl : "+url);
	}
	
	/**
	 * Only clears the flag; nothing in this class checks enabled.
	 */
	public void disable() {
		enabled = false;
	}
}
