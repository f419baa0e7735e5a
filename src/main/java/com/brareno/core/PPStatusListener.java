/*
 * Receives logout and profile-change notices with a reason, and SNS connection changes.
 */
package com.brareno.core;

import com.brareno.core.model.SnsService;

public interface PPStatusListener {
    void onLogout(String reason);
    void onProfileChange(String reason);
    void onSnsConnectStatusChanged(SnsService snsType, boolean connected);
}
