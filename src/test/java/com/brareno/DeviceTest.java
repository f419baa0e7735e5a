package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device questions through PPFacade: runtime permissions answered to Unity, and the advertising id. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends HostTestBase {

    /** answers the permission request of PPFacade's fragment as the system's permission screen would */
    private void answerPermissionRequest(String[] permissions, int... results) throws Exception {
        Fragment fragment = host.player.getFragmentManager().getFragments().get(0);
        Field who = Fragment.class.getDeclaredField("mWho");
        who.setAccessible(true);
        Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class, int.class, Intent.class, String.class);
        dispatch.setAccessible(true);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        dispatch.invoke(host.player, "@android:requestPermissions:" + who.get(fragment), 100, Activity.RESULT_OK, answer, "test");
        host.settle();
    }

    @Test
    public void permissionGrantedAnswersUnity() throws Exception {
        assertEquals(false, host.call("hasPermission " + Manifest.permission.CAMERA));
        host.call("grantPermissions k1 " + Manifest.permission.CAMERA);
        shadowOf(host.player.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermissionRequest(new String[] {Manifest.permission.CAMERA}, PackageManager.PERMISSION_GRANTED);
        assertNotNull(host.messages.toString(), answer("k1", "onGrantPermissions"));
        assertTrue("the request's fragment is removed", host.player.getFragmentManager().getFragments().isEmpty());
        assertEquals(true, host.call("hasPermission " + Manifest.permission.CAMERA));
    }

    @Test
    public void permissionDeniedAnswersUnityWithFail() throws Exception {
        host.call("grantPermissions k2 " + Manifest.permission.RECORD_AUDIO + ":" + Manifest.permission.CAMERA);
        shadowOf(host.player.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        answerPermissionRequest(new String[] {Manifest.permission.RECORD_AUDIO}, PackageManager.PERMISSION_DENIED);
        String fail = answer("k2", "onGrantPermissionsFail");
        assertNotNull(host.messages.toString(), fail);
        assertTrue(fail, fail.contains("\"response_code\":900"));
        assertEquals(false, host.call("hasPermission " + Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void onePermissionDeniedOfTwoAnswersUnityWithFail() throws Exception {
        host.call("grantPermissions k3 " + Manifest.permission.CAMERA + ":" + Manifest.permission.RECORD_AUDIO);
        answerPermissionRequest(new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertNull(host.messages.toString(), answer("k3", "onGrantPermissions"));
        assertNotNull(host.messages.toString(), answer("k3", "onGrantPermissionsFail"));
    }

    @Test
    public void advertisingIdIsTheSameOnEachAsk() throws Exception {
        Object id = host.call("getAdvertisingID");
        assertTrue("an id: " + id, id instanceof String && !((String) id).isEmpty());
        assertEquals(id, host.call("getAdvertisingID"));
    }
}
