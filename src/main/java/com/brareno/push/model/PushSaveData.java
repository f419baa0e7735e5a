/*
 * Mutable holder that pairs a push id with an alive time and the raw JSON message text; it offers
 * getters and setters, and its toString prints all three fields.
 */
package com.brareno.push.model;

public class PushSaveData {
	private int pushId;
	private long aliveTime;
	private String jsonMessage;
	
	public PushSaveData(int pushId, long aliveTime, String jsonMessage){
		this.pushId = pushId;
		this.aliveTime = aliveTime;
		this.jsonMessage = jsonMessage;
	}
	
	public int getPushId() {
		return pushId;
	}
	public void setPushId(int pushId) {
		this.pushId = pushId;
	}
	public long getAliveTime() {
		return aliveTime;
	}
	public void setAliveTime(long aliveTime) {
		this.aliveTime = aliveTime;
	}
	public String getJsonMessage() {
		return jsonMessage;
	}
	public void setJsonMessage(String jsonMessage) {
		this.jsonMessage = jsonMessage;
	}
	@Override
	public String toString() {
		return "PushSaveData{pushId=" + pushId + ", aliveTime=" + aliveTime
				+ ", jsonMessage='" + jsonMessage + "'}";
	}
}
