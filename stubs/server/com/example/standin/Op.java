package com.example.standin;

/**
 * What the CSS stand-in does for one operation.
 */
public interface Op {
	Reply run(Call call) throws Exception;
}
