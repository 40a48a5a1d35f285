package com.renvador.lib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity as the device would and does the engine's part, printing each
 * native callback it receives. Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() {
        Host.start();
        NativeCalls.echo = true;
        for (String name : new String[] {"SDKName", "SDKVersion", "AppID", "HasPaySystem", "HasUserCenter", "IsUseMidOrder"}) {
            System.out.println("GetSDKInfo(" + name + ") = " + SdkManager.GetSDKInfo(name));
        }
        SdkManager.Invoke(1, "Init", "{}", 1L);
        Host.idle();
        NativeCalls.echo = false;
    }
}
