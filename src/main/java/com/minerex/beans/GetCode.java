/*
 * Standalone reply with CodeBean's four keys: message, success, count and a string list.
 */
package com.minerex.beans;

import java.util.List;

public class GetCode {

	    public String message;
	    public boolean success;
	    public int count;

	    public List<String> data;
}
