/*
 * Integer result codes: 0 is success, and negative values are failures.
 */
package com.renvador.lib;

class ErrorCode {
	static final int SUCCESS = 0;
	
	static final int PARAM_ERROR = -1;
	static final int INIT_FAIL = -2;
	static final int FILE_ERROR = -3;
	static final int OTHER_ERROR = -4;
}
