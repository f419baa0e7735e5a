/*
 * Mutable holder for one saved alarm: an id, an interval, an alive time and a JSON message string.
 * Each can be changed after construction, and toString prints all four.
 */
package com.brareno.core.internal.model;

public class AlarmSavedData {
	/**
	 * The only constructor assigns all four fields, so these initial values are always replaced. A
	 * null jsonMessage passed in stays null.
	 */
	private int alarmId = 0;
	private long interval = 0;
	private long aliveTime = 0;
	private String jsonMessage = ""; // alarm data

	public AlarmSavedData(int alarmId, long interval, long aliveTime, String jsonMessage) {
		super();
		this.alarmId = alarmId;
		this.interval = interval;
		this.aliveTime = aliveTime;
		this.jsonMessage = jsonMessage;
	}

	public int getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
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
		return "AlarmSavedData [alarmId=" + alarmId + ", interval=" + interval + ", aliveTime=" + aliveTime + ", jsonMessage=" + jsonMessage + "]";
	}
}
