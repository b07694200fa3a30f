/*
 * Boolean test on one field value, with keyword constants naming operator kinds.
 */
package com.zalrevan.engine.logdefgear.cond.op;

public interface Operator {

	String REGEXP 	= "regexp";
	String EQUALS1 	= "=";
	String EQUALS2 	= "equals";
	String ENDSWITH = "endswith";

	boolean oper(String fieldValue);

}
