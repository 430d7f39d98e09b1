/*
 * Receives the ad-action broadcasts registered by AdMessageDispatcher and forwards each intent to
 * dispatch.
 */
package ads.ironsource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AdMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AdMessageDispatcher.dispatch(intent);
        } catch (Exception e) {
            String error_msg = "receiver::receiveAdMessage fail " + e.toString();

            Intent intent2 = new Intent();
            // Code 0 sets these receiver-side failures apart from the -1 that the handler uses
            // when no code extra exists.
            intent2.putExtra("error_code", 0);
            intent2.putExtra("error_message", error_msg);

            // 메시지 처리 중 예외가 나면 "rewardedVideoAdInitFailed" 에러 형식으로 WebView에 알린다
            AdMessageDispatcher.handleRewardedVideoInitFailed(intent2);
        }
    }
}
