/*
 * Actor whose delivery test and handling come from a filter and a receive handler set after
 * creation. While either is unset, it refuses every command or reports messages as unhandled.
 */
package com.mimevio.app.services.actor;

public class Actor<A extends ActorMessage> extends AbsActor<A> {
	IFilter filter;
	RecvHandler<A> handler;

	public static interface IFilter {
		boolean isMatch(String command);
	}

	public static interface RecvHandler<A> {
		boolean onRecv(final A message);
	}

	public void setFilter(final IFilter filter) {
		this.filter = filter;
	}

	public void setRecvHandler(final RecvHandler<A> handler) {
		this.handler = handler;
	}

	@Override
	public boolean willRecv(final String command) {
		return this.filter != null ? this.filter.isMatch(command) : false;
	}

	@Override
	public boolean onRecv(final A message) {
		return handler != null ? handler.onRecv(message) : false;
	}

}
