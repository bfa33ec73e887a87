package com.mimevio.app.services.actor;

/**
 * Envelope sent through the actors: a command (one of the GeTuiCommands values), its payload and
 * a flag an actor sets once it has handled the message.
 */
public class ActorMessage {
	String command;
	Object data;
	boolean consumed = false;

	public ActorMessage(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isConsumed() {
		return consumed;
	}

	public void setConsumed(boolean consumed) {
		this.consumed = consumed;
	}

	@Override
	public String toString() {
		return "ActorMessage [command=" + command + ", consumed=" + consumed + "]";
	}
}
