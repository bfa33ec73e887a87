/*
 * Broadcast receiver that switches on the integer "action" extra: one case decodes a byte payload
 * and hands it to the actor service for parsing, the other reads a client id and broadcasts it to
 * all actors.
 */
package com.mimevio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.raldavel.app.App;
import com.raldavel.util.Logger;
import com.mimevio.app.services.actor.ActorMessage;
import com.mimevio.app.services.actor.IActorService;

/**
 * 个推接收消息类
 * 
 */
public class GetuiReceiver extends BroadcastReceiver {

	/**
	 * Looks the actor service up on each call instead of caching it.
	 */
	private IActorService getActorService() {
		return App.get().getService(IActorService.class);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Bundle.getInt returns 0 when "action" is absent, which matches no case, so such a
		// broadcast is ignored.
		Bundle bundle = intent.getExtras();
		Logger.debug("onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {

		// 透传消息
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// Decodes the bytes with the platform default charset.
				String data = new String(payload);
				Logger.debug("Got Payload:" + data);
				getActorService().parsePayload(data);
			}
			break;

		// 获得初始化的ClientId
		case 10002:
			String cid = bundle.getString("clientid");
			Logger.debug("Getui Clientid = " + cid);
			ActorMessage message = new ActorMessage(GeTuiCommands.COMMAND_GETUI_CLIENTID);
			message.setData(cid);
			getActorService().sendAll(message);
			break;
		}
	}

}
