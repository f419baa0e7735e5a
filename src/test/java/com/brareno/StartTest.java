package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.brareno.core.internal.ReferrerReceiver;
import com.brareno.ui.PPImpl;
import com.brareno.ui.dialog.PPInspectionDialog;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: start, the maintenance check and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends HostTestBase {

    @After
    public void maintenanceOff() {
        System.clearProperty("platform.maintenance");
    }

    @Test
    public void maintenanceSwitchAnswersInspection() throws Exception {
        assertTrue(answer("main", "onInspection").contains("\"inspection\":\"N\""));
        System.setProperty("platform.maintenance", "true");
        host.call("setProperties '{\"inspection_alert\":false}'");
        String inspection = answer("main", "onInspection");
        assertTrue(inspection, inspection.contains("\"inspection\":\"Y\"") && inspection.contains("\"title\":\"Maintenance\""));
    }

    @Test
    public void maintenanceAlertAnswersWhenItsDialogIsConfirmed() throws Exception {
        System.setProperty("platform.maintenance", "true");
        host.messages.clear();
        host.call("setProperties '{\"inspection_alert\":true}'");
        assertTrue(host.screens.get(0) instanceof PPInspectionDialog);
        assertNull(answer("main", "onInspection"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(host.messages.toString(), answer("main", "onInspection").contains("\"inspection\":\"Y\""));
        assertTrue(host.screens.get(0).isFinishing());
    }

    @Test
    public void installReferrerIsSavedOnceThePlayStoreAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // no Play Store under Robolectric: the client reports SERVICE_UNAVAILABLE, nothing is saved and the next start tries again
        assertEquals("app_is_not_used", app.getSharedPreferences(PPImpl.REFPREFKEY, 0).getString(PPImpl.ISUSEDKEY, "app_is_not_used"));
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        final Bundle details = new Bundle();
        details.putString("install_referrer", "utm_source=ad");
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                return details;
            }
        });
        host.call("setProperties '{}'");
        assertEquals("app_is_used", app.getSharedPreferences(PPImpl.REFPREFKEY, 0).getString(PPImpl.ISUSEDKEY, null));
    }

    @Test
    public void referrerBroadcastIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", "utm_source=ad"));
        host.settle();
        assertEquals("utm_source=ad", app.getSharedPreferences(ReferrerReceiver.PREFKEY, 0).getString(ReferrerReceiver.REFERRER, null));
        assertNotNull(app.getSharedPreferences(ReferrerReceiver.PREFKEY_INVITATION, 0).getString(ReferrerReceiver.TIMESTAMP, null));
    }
}
