/*
 * Callbacks from HodoMAll; onPrepareFailed carries a short reason text.
 */
package com.alteto.lib.mall;

public interface HodoMallListener {
	void onPrepare();
	void onNoProduct( String  msg );
	void onPrepareFailed( String msg  );
}
