import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alterio.autoupdate.AutoUpdate;
import com.alterio.common.inface.SDKManager;
import com.alterio.sdk.AlteRioSDK;
import com.alterio.stub.SdkServer;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The example: plays the Unity game's part under Robolectric. The game's launcher runs the
 * resource updater (its bundled zip is example/assets/ddlgame/all.zip), then the game calls the
 * SDK's init and login. Everything the game receives is printed by the Unity stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        SdkServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // the device's free space

        System.out.println("== update");
        AutoUpdate.start(game);
        long end = System.currentTimeMillis() + 20000;
        while (UnityPlayer.messages.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        System.out.println("== init");
        SDKManager.init();
        System.out.println("pay channels from " + AlteRioSDK.channelUrl);

        System.out.println("== login");
        SDKManager.login();
        shadowOf(Looper.getMainLooper()).idle();
        Intent screen = shadowOf(game).getNextStartedActivity();
        System.out.println("screen opened: " + screen.getComponent().getClassName() + " showing " + screen.getStringExtra("uri"));
    }
}
