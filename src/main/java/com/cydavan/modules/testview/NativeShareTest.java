/*
 * Holds one test that builds a single-entry map under the key "message" and passes it to
 * NativeShareManager.sendNativeShareMessage; SimpleTestPanel calls runTest from its button.
 */
package com.cydavan.modules.testview;

import android.content.Context;
import android.widget.LinearLayout;

import com.cydavan.modules.Invite.NativeShareManager;

import java.util.HashMap;
import java.util.Map;

class NativeShareTest extends LinearLayout {

    public NativeShareTest(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void runTest() {
        Map<String, Object> message = new HashMap<>();
        message.put("message", "DDC TEST https://play.google.com/store/apps/details?id=com.cydavan&hl=en_US");
        NativeShareManager.getInstance().sendNativeShareMessage(message);
    }
}
