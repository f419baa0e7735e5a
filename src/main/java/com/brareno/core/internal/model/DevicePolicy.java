/*
 * Mutable holder for three YN device flags: two EULA flags and a used flag. None has a default or
 * constructor value, so all three start null and readers must handle null.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

public class DevicePolicy {
	YN pmangEulaYn;
	YN used;
	YN gameEulaYn;

	public YN getPmangEulaYn() {
		return pmangEulaYn;
	}

	public void setPmangEulaYn(YN pmangEulaYn) {
		this.pmangEulaYn = pmangEulaYn;
	}

	public YN getUsed() {
		return used;
	}

	public void setUsed(YN used) {
		this.used = used;
	}

	public YN getGameEulaYn() {
		return gameEulaYn;
	}

	public void setGameEulaYn(YN gameEulaYn) {
		this.gameEulaYn = gameEulaYn;
	}

	public String toString() {
		return "DevicePolicy [pmangEulaYn=" + pmangEulaYn + ", used=" + used + ", gameEulaYn=" + gameEulaYn + "]";
	}

}
