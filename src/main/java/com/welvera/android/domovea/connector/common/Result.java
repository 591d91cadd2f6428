package com.welvera.android.domovea.connector.common;

/**
 * Outcome of a server request. Data carrying answers extend it; a new Result is a success.
 */
public class Result {

	public ResultEnum resultEnum = ResultEnum.teResult_NOERROR;

	public Result() {
	}

	public Result(ResultEnum resultEnum) {
		this.resultEnum = resultEnum;
	}

	/**
	 * True when the code is an error code. A null code counts as an error.
	 */
	public boolean isError() {
		return resultEnum == null || resultEnum.error;
	}
}
