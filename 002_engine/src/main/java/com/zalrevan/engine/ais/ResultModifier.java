package com.zalrevan.engine.ais;

/**
 * One link of the modifier chain built by LQuery.createChain: it takes the search result docs one
 * by one and hands what it makes of them on to next.
 */
public abstract class ResultModifier {

	/**
	 * The following link; set by LQuery.createChain, the last modifier points at the closing one.
	 */
	protected ResultModifier next;

	/**
	 * Drops the state gathered so far, so the docs can be replayed.
	 */
	public abstract void reset();

	/**
	 * Handles one result doc, passing on to next whatever it emits for it.
	 */
	public abstract void proc(SearchResultHolder.Doc doc) throws ResultModifyException;

	/**
	 * Called after the last doc; returns the completer that fills the result, or null when no
	 * records are to be added.
	 */
	public abstract SearchResultHolder.Completer finished(SearchResultHolder.Completer completer) throws ResultModifyException;

}
