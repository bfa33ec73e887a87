package com.mimevio.app.services.actor;

import com.raldavel.service.IService;

/**
 * Service-level access to actors: it creates them, broadcasts messages and turns raw push payloads
 * into broadcasts.
 */
public interface IActorService extends IService {

	Actor<ActorMessage> createActor(String name);
	Actor<ActorMessage> createActor(String category, String name);

	void sendAll(ActorMessage message);
	
	void parsePayload(String payload);

}
