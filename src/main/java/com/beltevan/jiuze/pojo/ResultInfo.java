package com.beltevan.jiuze.pojo;

/**
 * Answer envelope {"status":{...},"data":...}. DataUtil fills it through the declared setters,
 * giving data the raw JSON value.
 */
public class ResultInfo {

	private ResultSate status;
	/**
	 * Object because each endpoint's data has its own shape; the caller converts it.
	 */
	private Object data;

	public ResultSate getStatus() {
		return status;
	}

	public void setStatus(ResultSate status) {
		this.status = status;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
