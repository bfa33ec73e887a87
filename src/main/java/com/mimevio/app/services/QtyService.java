/*
 * Keeps six cached counters for the current user and passes each change to the listener registered
 * for that counter. Counts arrive on two paths: refershAllQty either zeroes them when logged out
 * or fetches them with jsonService, and the actor created in start applies counts carried by
 * pushed messages. Every setter stores its value and then fires its listener, so both paths share
 * one notification route. Both paths compute the self total as order plus comment plus talk,
 * leaving out the cart and live-room counts.
 */
package com.mimevio.app.services;

import com.raldavel.event.IEventHandler;
import com.raldavel.service.IJsonService;
import com.raldavel.util.GsonHelper;
import com.raldavel.util.Logger;
import com.mimevio.app.models.Conclusion;
import com.mimevio.app.models.PushItem;
import com.mimevio.app.services.actor.Actor;
import com.mimevio.app.services.actor.ActorMessage;
import com.mimevio.app.services.actor.IActorService;

import javax.inject.Inject;

public class QtyService implements IQtyService{

	@Inject
	IUserInfoService userInfoService;
	
	/**
	 * Set only in start, so it stays null until start has been called.
	 */
	Actor<ActorMessage> qtyActor;
	@Inject
	IActorService actorService;
	int orderQty;
	int commentQty;
	int talkQty;
	int myLiveQty;
	int selfTotal;
	int cartQty;
	@Inject
	IJsonService jsonService;
	@Inject
	IConfigService configService;
	/**
	 * There is one slot per counter: a new setter call replaces the previous listener, and null
	 * turns notification off, because every fire site checks for null.
	 */
	OnQtyChangedListener onOrderQtyChangedListener;
	OnQtyChangedListener onCommentQtyChangedListener;
	OnQtyChangedListener onTalkQtyChangedListener;
	OnQtyChangedListener onTalkQtyChangedListenerEx;
	OnQtyChangedListener onMyLiveQtyChangedListener;
	OnQtyChangedListener onSelfTotalQtyChangedListener;
	OnQtyChangedListener onCartQtyChangedListener;
	@Override
	public void setOnOrderQtyChangedListener(OnQtyChangedListener listener) {
		onOrderQtyChangedListener = listener;
		
	}

	@Override
	public void setOnCommentQtyChangedListener(OnQtyChangedListener listener) {
		onCommentQtyChangedListener = listener;
	}

	@Override
	public void setOnTalkQtyChangedListener(OnQtyChangedListener listener) {
		
		onTalkQtyChangedListener = listener;	
	}

	
	@Override
	public void setonTalkQtyChangedListenerEx(OnQtyChangedListener listener){
		onTalkQtyChangedListenerEx = listener;
	}
	
	@Override
	public void setOnMyLiveQtyChangedListener(OnQtyChangedListener listener) {
		onMyLiveQtyChangedListener = listener;
	}

	@Override
	public void setOnSelfTotalQtyChangedListener( OnQtyChangedListener listener) {
		onSelfTotalQtyChangedListener = listener;
		
	}

	@Override
	public void setOnShoppingCartChangedListener(OnQtyChangedListener listener) {
		onCartQtyChangedListener = listener;
	}
	/**
	 * Fires every non-null listener without changing any count, so each listener re-reads the
	 * current cached values.
	 */
	@Override
	public void fireALlListener(){

		if(onOrderQtyChangedListener!=null)onOrderQtyChangedListener.onChanged();
		if(onCommentQtyChangedListener!=null)onCommentQtyChangedListener.onChanged();
		if(onTalkQtyChangedListener!=null)onTalkQtyChangedListener.onChanged();
		if(onTalkQtyChangedListenerEx!=null)onTalkQtyChangedListenerEx.onChanged();
		if(onMyLiveQtyChangedListener!=null)onMyLiveQtyChangedListener.onChanged();
		if(onSelfTotalQtyChangedListener!=null)onSelfTotalQtyChangedListener.onChanged();
		if(onCartQtyChangedListener!=null)onCartQtyChangedListener.onChanged();
		
	}
	public void setOrderQty(int qty){
		orderQty = qty;
		if(onOrderQtyChangedListener!=null)onOrderQtyChangedListener.onChanged();
	}
	
	public void setCommentQty(int qty){
		commentQty = qty;
		if(onCommentQtyChangedListener!=null)onCommentQtyChangedListener.onChanged();
	}
	
	/**
	 * Talk is the only counter with two listeners, and both fire on every change.
	 */
	public void setTalkQty(int qty){
		talkQty = qty;
		if(onTalkQtyChangedListener!=null)onTalkQtyChangedListener.onChanged();
		if(onTalkQtyChangedListenerEx!=null)onTalkQtyChangedListenerEx.onChanged();
	}
	
	public void setMyLiveQty(int qty){
		myLiveQty = qty;
		if(onMyLiveQtyChangedListener!=null)onMyLiveQtyChangedListener.onChanged();
	}
	
	public void setSelfTotal(int qty){
		selfTotal = qty;
		if(onSelfTotalQtyChangedListener!=null)onSelfTotalQtyChangedListener.onChanged();
	}
	
	public void setCartQty(int qty){
		cartQty = qty;
		if(onCartQtyChangedListener!=null)onCartQtyChangedListener.onChanged();
	}
	
	/**
	 * For a logged-out user all counts are set to zero synchronously. For a logged-in user they
	 * are set later from the callback, so the getters still return the old values right after this
	 * call returns.
	 */
	@Override
	public void refershAllQty() {
		
			if(!userInfoService.isLogin()){
				setOrderQty(0);
				setCommentQty(0);
				setTalkQty(0);
				setMyLiveQty(0);
				setCartQty(0);
				// The self total is set last here and in the other paths, so its listener runs
				// after the other counts are already updated.
				setSelfTotal(0);
			}else{
				
				// The response is parsed as a Conclusion. Only a non-null, status-ok result
				// updates the counts, so a failed or unparsable response leaves the previous
				// values in place.
				jsonService.get(configService.getPushQtyUrl(),null,new IEventHandler<IJsonService.JsonEventArgs>() {
					
					@Override
					public void process(Object sender, IJsonService.JsonEventArgs args) {
						Logger.debug(args.getResponse());
						Conclusion con = GsonHelper.fromJson(args.getResponse(),Conclusion.class);
						if(con!=null&&con.isStatusOk()){
							PushItem.PushQty qty = GsonHelper.fromJson(con.getContent().getAsJsonObject(), PushItem.PushQty.class);
							setOrderQty(qty.getOrderQty());
							setCommentQty(qty.getCommentQty());
							setTalkQty(qty.getTalkQty());
							setCartQty(qty.getCartQty());
							setMyLiveQty(qty.getActivityRoomQty());
							// Example: 2 orders, 3 comments and 1 talk give a self total of 6; the
							// cart and live-room counts are not included.
							setSelfTotal(qty.getOrderQty()+qty.getCommentQty()+qty.getTalkQty());
						}
						
					}
				});
						
			}
		
		
	}

	@Override
	public int getOrderQty() {
		return orderQty;
	}

	@Override
	public int getCommentQty() {
		return commentQty;
	}

	@Override
	public int getMyLiveQty() {
		return myLiveQty;
	}

	@Override
	public int getTalkQty() {
		return talkQty;
	}

	@Override
	public int getSelfTotal() {
		return selfTotal;
	}

	
	@Override
	public int getCartQty(){
		return cartQty;
	}
	
	
	@Override
	public Class<?>[] getDependencyServices() {

		return null;
	}


	/**
	 * Needs actorService injected before it is called. Registers an actor named after this class
	 * whose filter accepts only the three count commands below.
	 */
	@Override
	public void start() {
		qtyActor = actorService.createActor(this.getClass().getSimpleName());
		qtyActor.setFilter(new Actor.IFilter() {
			
			@Override
			public boolean isMatch(String command) {
				return command.equals("command://num_changed")||
						command.equals("command://new_conversation")||
						command.equals("command://mylike_product_num_changed");
			}
		});
		qtyActor.setRecvHandler(new Actor.RecvHandler<ActorMessage>() {

			@Override
			public boolean onRecv(ActorMessage message) {
				// Assumes every matched message carries a PushItem. The order, comment, talk and
				// cart counts are taken from its push quantity on every command.
				PushItem item = (PushItem)message.getData();
				setOrderQty(item.getPushQty().getOrderQty());
				setCommentQty(item.getPushQty().getCommentQty());
				setTalkQty(item.getPushQty().getTalkQty());
				setCartQty(item.getPushQty().getCartQty());
				
				// Only the mylike command updates the live-room count; num_changed and
				// new_conversation keep the previous value.
				if(message.getCommand().equals("command://mylike_product_num_changed")){
					setMyLiveQty(item.getPushQty().getActivityRoomQty());
				}
				setSelfTotal(item.getPushQty().getOrderQty()+item.getPushQty().getCommentQty()+item.getPushQty().getTalkQty());
				// num_changed and mylike messages are marked consumed, while new_conversation
				// messages are left unconsumed after their counts are applied.
				if(message.getCommand().equals("command://num_changed")||
						message.getCommand().equals("command://mylike_product_num_changed")){
					
					message.setConsumed(true);
				}
				
				return false;
			}
		
	});
	}

	@Override
	public void stop() {
		
	}


	@Override
	public boolean canStop() {
		return true;
	}

}
