/*
 * String keys shared by intent extras between the ad service and IronSourceManager, and reused as
 * map keys in events sent to the web view. Changing a value breaks matching on both sides.
 */
package com.cydavan.modules.ironsource;

public class IronSourceConstants {
    public static final String AD_ACTION_TYPE = "type";
    public static final String PLACEMENT_NAME = "placementName";
    public static final String SERVER_PARAMS = "serverParams";
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String REWARD_NAME = "rewardName";
    public static final String REWARD_AMOUNT = "rewardAmount";
    public static final String HAS_REWARDED_VIDEO = "hasRewardedVideo";
    public static final String REWARD_AD_UNIT_ID = "rewardAdUnitId";
    public static final String REWARDED_VIDEO_AD_CLOSED = "rewardVideoAdClosed";
}
