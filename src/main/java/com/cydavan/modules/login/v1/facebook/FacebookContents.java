package com.cydavan.modules.login.v1.facebook;

import com.cydavan.MainApplication;
import com.cydavan.modules.datamodules.Arguments;
import com.cydavan.modules.datamodules.Callback;
import com.cydavan.modules.datamodules.ReadableArray;
import com.cydavan.modules.datamodules.ReadableMap;
import com.cydavan.modules.datamodules.WritableArray;
import com.cydavan.modules.datamodules.WritableMap;
import com.cydavan.modules.login.v1.LoginControllerV1;
import com.cydavan.modules.utils.StringUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

/*! \brief Facebook 게임 요청에 필요한 컨텐츠 관리 클래스
 * @n 사용 방법은 아래와 같이 간단하게 action 에 해당하는 메소드를 실행하면 된다.
 * \code{.java}
 * FacebookContents.getInstance().gift(params); // 한사람 혹은 여러사람에게 선물 형식의 게임 요청
 * FacebookContents.getInstance().giftTo(params); // 지정된 사람들에게 선물 형식의 게임 요청
 * FacebookContents.getInstance().invite(params); // 친구 초대 요청
 * \endcode */
public class FacebookContents {
    
	private static final String FACEBOOK_RESULT_STATUS		= "status";
    private static final String FACEBOOK_RESULT_REQUEST_ID	= "requestId";
    private static final String FACEBOOK_RESULT_RECIPIENTS	= "recipients";
    
    // user event string
    private static final String GIFT	= "gift";
    private static final String INVITE	= "invite";
    
    private static final String TAG 	= "FacebookContents";
    private final String TITLE			= "title";
    private final String MESSAGE		= "message";
    private final String FRIENDS		= "friends";

    private static FacebookContents instance	= null;

    /*! \brief 페이스북 game request 결과를 리턴할 콜백. */
    private Callback resultCallback 			= null;

    /*! \brief 멤버 변수 초기화 */
    private FacebookContents(){
    	
    }

    /*! \brief 싱글톤 인스턴스 반환 */
    public static FacebookContents getInstance(){
        // Created on first call and reused afterwards, so resultCallback is shared by gift, giftTo
        // and invite.
        if(instance == null)
            instance = new FacebookContents();
        return instance;
    }
    	/*! \brief 페이스북 게임 요청 결과를 리턴할 콜백 매핑
    	 *  \param resultCallback 페이스북 game request 결과를 리턴할 콜백
    	 */
    public void setFacebookResultCallback(Callback resultCallback){
    	this.resultCallback = resultCallback;
    }
    
    /*! \brief 페이스북 토큰의 만료 여부 체크
     *  \return True 활성화 토큰. False 비활성화 토큰
     */
    private boolean isActiveToken() {
    	AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token counts as active only if it exists, includes user_friends and has not expired.
        // Failing any of these sends the request through login instead of showing a dialog.
        return accessToken != null && accessToken.getPermissions().contains("user_friends") && !accessToken.isExpired();
    }
    
    /*! \brief 한명에서 여러명에게 보내는 선물(게임 요청)
     *  \details 요청할 매개 변수를 전달하여 한명 혹은 여러명 에게 선물(게임 요청)을
     *  보낼 수 있다.
     */
    public void gift(final ReadableMap params) {
    	if(isActiveToken()) {
	    	GameRequestDialog gameRequestDialog = getRequestDialog(GIFT);
	    	GameRequestContent.Builder builder = new GameRequestContent.Builder();
	    	if(params.getString(MESSAGE) != null) {
	    		builder.setMessage(params.getString(MESSAGE));
	    	}
	    	if(params.getString(TITLE) != null) {
	    		builder.setTitle(params.getString(TITLE));
	    	}
	    	
	    	ReadableArray array = params.getArray(FRIENDS);
	    	ArrayList list;
	    	if(array == null ||
	    			array.size() == 0) {
	    		list = new ArrayList<String>();
	    	} else {
	    		list = params.getArray(FRIENDS).toArrayList();
	    	}
	    	
	    	int sizeOfRecipient = list.size();
	    	// One friend becomes a fixed recipient. Two or more are only offered as suggestions.
	    	// With none, the user picks among people who already use the app.
	    	if(sizeOfRecipient == 1) {
	    		builder.setRecipients(list);
	    	} else if(sizeOfRecipient > 1) {
    			builder.setSuggestions(list);
    		}else {
    			builder.setFilters(GameRequestContent.Filters.APP_USERS);
    		}
	    	
	    	gameRequestDialog.show(builder.build());
    	}else {
	            // The login callback re-enters gift with the same params, which checks the token
	            // again before showing the dialog.
	            LoginControllerV1.getInstance().setFacebookLoginCallback(callback -> gift(params));
                LoginControllerV1.getInstance().facebookLoginByFBSDK();
    	}
    }

    /*! \brief 한명에서 지정된 여러명에게 보내는 선물(게임 요청).
     *  \details 요청할 매개 변수를 전달하여 지정된 여러명 에게 선물(게임 요청)을
     *  보낼 수 있다. */
    public void giftTo(final ReadableMap params){
    	if(isActiveToken()) {
	    	GameRequestDialog gameRequestDialog = getRequestDialog(GIFT);
	    	GameRequestContent.Builder builder = new GameRequestContent.Builder();
	    	if(params.getString(MESSAGE) != null) {
	    		builder.setMessage(params.getString(MESSAGE));
	    	}
	    	if(params.getString(TITLE) != null) {
	    		builder.setTitle(params.getString(TITLE));
	    	}
	    	
	    	ReadableArray array = params.getArray(FRIENDS);
	    	ArrayList list;
	    	if(array == null ||
	    			array.size() == 0) {
	    		list = new ArrayList<String>();
	    	} else {
	    		list = params.getArray(FRIENDS).toArrayList();
	    	}

	    	int sizeOfRecipient = list.size();
	    	// Unlike gift, a missing or empty friends list shows no dialog and reports nothing
	    	// back.
	    	if(sizeOfRecipient > 0) {
	    		builder.setRecipients(list);
		    	gameRequestDialog.show(builder.build());
	    	}
    	}else {
            // Same retry as gift: after login, giftTo runs again with the same params.
            LoginControllerV1.getInstance().setFacebookLoginCallback(callback -> giftTo(params));
            LoginControllerV1.getInstance().facebookLoginByFBSDK();
    	}
    }
    
    /*! \brief 친구(유저) 초대.
     *  \details 요청할 매개 변수를 전달하여 친구를 초대 할 수 있다. */
    public void invite(final ReadableMap params){
    	if(isActiveToken()) {
	    	GameRequestDialog gameRequestDialog = getRequestDialog(INVITE);
	    	GameRequestContent.Builder builder = new GameRequestContent.Builder();
	    	if(params.getString(MESSAGE) != null) {
	    		builder.setMessage(params.getString(MESSAGE));
	    	}
	    	
	    	if(params.getString(TITLE) != null) {
	    		builder.setTitle(params.getString(TITLE));
	    	}
	    	
	    	// Unlike message and title, data is set without a null check.
	    	builder.setData(params.getString("data"));
	    	// Invites are offered only to people who do not use the app yet.
	    	builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
	    	gameRequestDialog.show(builder.build());
    	}else {
	            LoginControllerV1.getInstance().setFacebookLoginCallback(callback -> invite(params));
                LoginControllerV1.getInstance().facebookLoginByFBSDK();
    	}
    }

    /*! \brief 타입에 해당하는 대화 상자를 만드는 메소드
     *  \details 인자에 해당하는 타입별로 게임 요청을 보내기 위한 다이얼로그를 생성하고
     *  결과 콜백을 등록한다.
     *  \param type 게임 요청 타입 문자열. (GIFT/INVITE)
     *  \return 타입별로 생성된 게임 요청 다이얼로그를 리턴한다.
     */
    private GameRequestDialog getRequestDialog(final String type) {
    	// A new dialog and callback registration is made per request. Only success reaches
    	// callBackFacebookResult; cancel and error leave resultCallback set for the next success.
    	GameRequestDialog gameRequestDialog = new GameRequestDialog(MainApplication.getActivity());
    	gameRequestDialog.registerCallback(MainApplication.getCallbackManager(),
    			new FacebookCallback<GameRequestDialog.Result>() {
					public void onCancel() {
						;
					}

					public void onError(FacebookException error) {
						;
					}

					public void onSuccess(GameRequestDialog.Result result) {
						callBackFacebookResult(type, result);
					}
    	});
    	return gameRequestDialog;
    }

    /*! \brief 특정 타입에 대한 게임 요청 결과와 함께 콜백 호출.
     *  \details (1)페이스북 게임 요청 결과 콜백 설정 여부 확인.\n
     *  (2)콜백이 설정되어 있으면 타입별 게임 요청 성공 결과 리턴.\n
     *  (3)GIFT 타입이면 요청 id 와 수신자 목록을 결과에 추가한다.\n
     * \param type 게임 요청 타입 문자열. (GIFT/INVITE)
     * \param result 페이스북 선물하기, 친구 초대하기 등의 게임 요청 결과값 객체.
     */
    private void callBackFacebookResult(final String type, final GameRequestDialog.Result result) {
        // With no callback set, the success result is dropped.
        if (resultCallback == null){
            return;
        }
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString(FACEBOOK_RESULT_STATUS, type);
        // Only GIFT results carry requestId and recipients. INVITE results hold the status key
        // alone.
        if(StringUtils.equals(type, GIFT)) {
        	writableMap.putString(FACEBOOK_RESULT_REQUEST_ID, result.getRequestId());
        	WritableArray array = Arguments.createArray();
        	for(int i = 0; i < result.getRequestRecipients().size(); i++) {
        		array.pushString(result.getRequestRecipients().get(i));
        	}
        	writableMap.putArray(FACEBOOK_RESULT_RECIPIENTS, array);
        }
        resultCallback.invoke(writableMap);
        // One-shot: the callback is cleared after the first delivered result, so it must be set
        // again before each request.
        resultCallback = null;
    }
}
