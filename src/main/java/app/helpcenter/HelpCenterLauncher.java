/*
 * Starts the help center screen, hosted by DDCHelpCenterActivity. It lists articles from four
 * fixed category ids, with categories collapsed and the contact-us button hidden in both the list
 * and the article views. The caller's Bundle travels with the intent under the "requestInfo" key.
 */
package app.helpcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cydavan.modules.ContextHolder;
import com.cydavan.modules.helpcenter.DDCHelpCenterActivity;

import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.ViewArticleActivity;

/**
 * Launches the Zendesk Help Center screen.
 *
 */

public final class HelpCenterLauncher extends ContextHolder {

    public static boolean initialized;

	public static void launchHelpCenter(Context context, Bundle requestInfo) {
		Intent helpCenterIntent = HelpCenterActivity.builder()
                .withCategoriesCollapsed(true)
                .withShowConversationsMenuButton(true)
                .withContactUsButtonVisible(false)
				.withArticlesForCategoryIds(
                        200288480L,
						200099580L,
						200101834L,
						200099590L
				).intentWithClass(context, DDCHelpCenterActivity.class,
						ViewArticleActivity.builder()
								.withContactUsButtonVisible(false)
								.config());
        helpCenterIntent.putExtra("requestInfo", requestInfo);
		// NEW_TASK is needed because the given Context may not be an Activity, and Android
		// requires this flag to start an activity from such a context.
		helpCenterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(helpCenterIntent);
	}

    public HelpCenterLauncher(Context context) {
        super(context);
    }
}
