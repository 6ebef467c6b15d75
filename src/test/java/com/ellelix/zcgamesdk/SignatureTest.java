/*
 * Sends the same random-username request twice. The first is signed with the game's key and gets a
 * username back. The second goes out after ZCProxy.mGameKey is replaced, so the signature no
 * longer matches and the server refuses it with its sign-error message.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.PluginCallExtKt;
import com.ellelix.zcgamesdk.model.RandomUsernameBean;

import org.junit.Test;

import kotlin.Unit;

/** Every request is signed by PluginApi's interceptor; the stand-in checks SIGN the same way. */
public class SignatureTest extends SdkTestCase {

    @Test
    public void signedRequestIsAcceptedAndWrongSignRefused() {
        RandomUsernameBean[] answer = new RandomUsernameBean[1];
        // The one-element arrays carry results out of the callbacks; the second argument receives
        // error messages, and the last receives the parsed answer.
        PluginCallExtKt.asyncCall(PluginApi.service().getRandomUsername(), msg -> Unit.INSTANCE,
                () -> Unit.INSTANCE, bean -> { answer[0] = bean; return Unit.INSTANCE; });
        waitUntil("random username", () -> answer[0] != null);
        assertNotNull(answer[0].getUsername());

        // Requests after this point are signed with a different key.
        ZCProxy.mGameKey = "wrong-key";
        String[] error = new String[1];
        PluginCallExtKt.asyncCall(PluginApi.service().getRandomUsername(),
                msg -> { error[0] = msg; return Unit.INSTANCE; }, () -> Unit.INSTANCE, bean -> Unit.INSTANCE);
        waitUntil("refusal", () -> error[0] != null);
        assertEquals("签名错误", error[0]);
    }
}
