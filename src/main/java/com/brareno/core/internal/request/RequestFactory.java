/*
 * Declares a fixed catalogue of server API endpoints as static BasicJsonUrlRequest descriptors,
 * one per server call, each holding a scheme, an HTTP method, a path template, an auth type and
 * the reflected response Type. Nothing here sends a request; the class only builds descriptors
 * during static initialization. Every descriptor goes through one of the two package-private
 * factory methods at the bottom, which take a Gson TypeToken of JsonResult<T> and pass on its full
 * parameterized Type. That way response decoding still knows the wrapped payload type even though
 * Java erases generics. Every descriptor uses RequestScheme.HTTPS, and they are grouped by area:
 * login and account, push, pricing, app policy, region lists, Google Play and OneStore purchases,
 * banners, profile, contacts and inspection.
 */
package com.brareno.core.internal.request;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AreaItem;
import com.brareno.core.internal.model.ContactFriend;
import com.brareno.core.internal.model.ContactPagingList;
import com.brareno.core.internal.model.DeviceUsed;
import com.brareno.core.internal.model.LoginResult;
import com.brareno.core.internal.model.MyArea;
import com.brareno.core.internal.model.PayLimitResult;
import com.brareno.core.internal.model.PolicyStatus;
import com.brareno.core.internal.model.ProfileAll;
import com.brareno.core.internal.model.RegisterTokenResult;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.model.AuthInfo;
import com.brareno.core.model.District;
import com.brareno.core.model.Inspection;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPRequest2;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.IAPRequest;
import com.brareno.core.model.purchase.IAPResult;

import java.util.HashMap;
import java.util.List;

/**
 * This class separates generic type's for each request.
 *
 * @solution Serialization not working when we use wildcard or T generic type without TypeToken design due to Java Generic type system.
 */
@SuppressWarnings("unchecked")
public class RequestFactory {

    /**
     * Shared Boolean response token, reused by the firebase logout, Google Play logout, SNS
     * logout, unregister and revoke descriptors. Other Boolean descriptors build their own
     * anonymous token, and that yields an equal Type, so either style decodes the same way. This
     * field must stay declared above every field that passes it. Java rejects a plain-name use of
     * a static field inside a static initializer that appears earlier in the text. A qualified use
     * from earlier in the text would compile but would read null, and getType() in the factory
     * method would then throw during class initialization.
     */
    static TypeToken<JsonResult<Boolean>> booleanToken = new TypeToken<JsonResult<Boolean>>() {
    };

    /**
     * guest or game user id로 로그인
     */
    public final static BasicJsonUrlRequest<LoginResult> LOGIN_BY_GUEST_SHARE =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/global/login",
                    new TypeToken<JsonResult<LoginResult>>() {}, ApiAuthType.APP_AUTH);

    /**
     * Same method, result type and APP_AUTH as LOGIN_BY_GUEST_SHARE above, differing only in the
     * path, which ends in login_dmq instead of login. The caller chooses the variant by picking
     * the field, and nothing in this class switches between them.
     */
    public final static BasicJsonUrlRequest<LoginResult> LOGIN_BY_GUEST_SHARE_TQ =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/global/login_dmq",
                    new TypeToken<JsonResult<LoginResult>>() {}, ApiAuthType.APP_AUTH);
    /**
     * guest or game user id로 로그인
     */
    public final static BasicJsonUrlRequest<LoginResult> LOGIN_BY_GAME_PLAY_ID =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/global/login",
                    new TypeToken<JsonResult<LoginResult>>() {}, ApiAuthType.APP_AUTH);

    /**
     * Mirrors LOGIN_BY_GAME_PLAY_ID with the login_dmq path. LOGIN_BY_GAME_PLAY_ID itself has the
     * same path, method, result type and auth type as LOGIN_BY_GUEST_SHARE, so the two
     * non-suffixed login fields produce equivalent descriptors, and likewise the two _TQ fields.
     */
    public final static BasicJsonUrlRequest<LoginResult> LOGIN_BY_GAME_PLAY_ID_TQ =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/global/login_dmq",
                    new TypeToken<JsonResult<LoginResult>>() {}, ApiAuthType.APP_AUTH);

    /**
     * SNS(외부연동)로그인 로그인
     */
    public final static BasicJsonUrlRequest<LoginResult> LOGIN_BY_PROVIDER_SNS =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/sns/login",
                    new TypeToken<JsonResult<LoginResult>>() {}, ApiAuthType.APP_AUTH);

    /**
     * firebase로그인 로그인
     */
    public final static BasicJsonUrlRequest<LoginResult> LOGIN_BY_FIREBASE_AUTH =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/firebase/login",
                    new TypeToken<JsonResult<LoginResult>>() {}, ApiAuthType.APP_AUTH);

    /**
     * firebase 자동 로그인
     */
    public static BasicJsonUrlRequest<LoginResult> AUTO_LOGIN_WITH_FIREBASE_AUTH =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/firebase/autologin",
                    new TypeToken<JsonResult<LoginResult>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * firebase 로그아웃
     */
    public static BasicJsonUrlRequest<Boolean> LOGOUT_WITH_FIREBASE_AUTH =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/firebase/logout",
                    booleanToken, ApiAuthType.TOKEN_AUTH);

    /**
     * firebase 연동해제
     */
    public static BasicJsonUrlRequest<JsonObject> UNLINK_WITH_FIREBASE_AUTH =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/firebase/unlink",
                    new TypeToken<JsonResult<JsonObject>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * Firebase AUTH 전환
     */
    public final static BasicJsonUrlRequest<JsonObject> SWAP_MEMBER_FIREBASE_AUTH =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/firebase/swap",
                    new TypeToken<JsonResult<JsonObject>>() {}, ApiAuthType.APP_AUTH);

    /**
     * GUEST -> SNS 전환
     */
    public final static BasicJsonUrlRequest<LoginResult> SWAP_MEMBER_GUEST_SNS =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/sns/login/choice",
                    new TypeToken<JsonResult<LoginResult>>() {}, ApiAuthType.APP_AUTH);


    /**
     * 게임회원 탈퇴
     */
    public final static BasicJsonUrlRequest<JsonObject> LEAVE_MEMBER =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/members/leave/member",
                    new TypeToken<JsonResult<JsonObject>>() {}, ApiAuthType.TOKEN_AUTH);


    /**
     * 기존 회원 ID 확인
     */
    public static final BasicJsonUrlRequest<String> CHECK_OLD_MEMBERID =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/global/authorize_pmang_dmq",
                    new TypeToken<JsonResult<String>>() {}, ApiAuthType.APP_AUTH);

    // group별 push 알림 처리
    public final static BasicJsonUrlRequest<String> SET_PUSH_GROUP =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/pushgroup/{app_id}/{member_id}",
                    new TypeToken<JsonResult<String>>() {}, ApiAuthType.APP_AUTH);
    /**
     * Shares its path template with SET_PUSH_GROUP and differs in method, GET instead of POST, and
     * in result type. The set call decodes its payload as a String, while this one keeps the
     * payload as an untyped Gson JsonObject tree that the caller must read by key. Neither
     * {app_id} nor {member_id} is filled in here; the factory passes the template through
     * unchanged.
     */
    public final static BasicJsonUrlRequest<JsonObject> GET_PUSH_GROUP =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/pushgroup/{app_id}/{member_id}",
                    new TypeToken<JsonResult<JsonObject>>() {}, ApiAuthType.APP_AUTH);

    /**
     * Write half of a pair sharing /product/price/localization with GET_PRICE_CACHE. This POST
     * decodes its payload as a String under APP_AUTH, so it needs app credentials but no member
     * token.
     */
    public final static BasicJsonUrlRequest<String> SET_PRICE_CACHE =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/product/price/localization",
                    new TypeToken<JsonResult<String>>() {}, ApiAuthType.APP_AUTH);

    /**
     * Read half of the price cache pair, using GET on the same path as SET_PRICE_CACHE. The
     * payload stays a raw JsonObject, so its field names are not checked against any model class
     * at decode time.
     */
    public final static BasicJsonUrlRequest<JsonObject> GET_PRICE_CACHE =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/product/price/localization",
                    new TypeToken<JsonResult<JsonObject>>() {}, ApiAuthType.APP_AUTH);
    /**
     * POST to /message/received with APP_AUTH, so it can be sent without a member token. The
     * payload is decoded as a String.
     */
    public final static BasicJsonUrlRequest<String> SEND_PUSH_OPEN_COUNT =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/message/received",
                    new TypeToken<JsonResult<String>>() {}, ApiAuthType.APP_AUTH);

    /**
     * 서버에서 앱에 대한 정책을 받아옵니다.
     */
    public static final BasicJsonUrlRequest<App> APP_INFO =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/apps/{app_id}",
                    new TypeToken<JsonResult<App>>() {}, ApiAuthType.TOKEN_AUTH);
    /**
     * 지역(시/도) 리스트를 받아옵니다.
     */
    public static final BasicJsonUrlRequest<List<District>> MISC_LIST_COUNTY =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/miscs/areas",
                    new TypeToken<JsonResult<List<District>>>() {}, ApiAuthType.NO_AUTH);
    /**
     * 하위 지역 리스트를 받아옵니다.
     */
    public static final BasicJsonUrlRequest<List<District>> MISC_LIST_DISTRICT =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/miscs/areas/{district_srl}",
                    new TypeToken<JsonResult<List<District>>>() {}, ApiAuthType.NO_AUTH);

    /**
     * 구글 로그아웃
     */
    public static BasicJsonUrlRequest<Boolean> LOGOUT_WITH_GOOGLEPLAY =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/global/logout",
                    booleanToken, ApiAuthType.TOKEN_AUTH);


    /**
     * 구글로그인 SNS 탈퇴
     */
    public static BasicJsonUrlRequest<Boolean> UNREGISTER_BY_SNS =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v2/sns/1/unregister",
                    booleanToken, ApiAuthType.TOKEN_AUTH);

    /**
     * 구글로그인 SNS 연동해제
     */
    public static BasicJsonUrlRequest<Boolean> REVOKE_BY_SNS =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v2/sns/1/revoke",
                    booleanToken, ApiAuthType.TOKEN_AUTH);


    /**
     * 콘플릭트체크용 API.
     */
    public static final BasicJsonUrlRequest<JsonObject> CONFLICT_WITH_CHECK =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/sns/search/conflict",
                    new TypeToken<JsonResult<JsonObject>>() {}, ApiAuthType.APP_AUTH);

    /**
     * 콘플릭트체크용 API.
     */
    public static final BasicJsonUrlRequest<JsonObject> CONFLICT_WITH_CHECK_FIREBASE =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v3/firebase/search/conflict",
                    new TypeToken<JsonResult<JsonObject>>() {}, ApiAuthType.APP_AUTH);


    /**
     * 외부 SNS 로그아웃
     */
    public static BasicJsonUrlRequest<Boolean> LOGOUT_WITH_SNS =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/accounts/v2/sns/2/logout",
                    booleanToken, ApiAuthType.TOKEN_AUTH);


    /**
     * MarketV4 Start
     */
    public final static BasicJsonUrlRequest<GoogleIAPRequest> GOOG_IAP_GENERATE_PAYLOAD_V4 =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/global/pay/payload/market",
                    new TypeToken<JsonResult<GoogleIAPRequest>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * Payment 5.0 Google IAP
     */
    public final static BasicJsonUrlRequest<GoogleIAPRequest2> GOOG_IAP_GENERATE_PAYLOAD_V5 =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/payment/payload/market",
                    new TypeToken<JsonResult<GoogleIAPRequest2>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * Google Play verification for the V4 flow under /global/pay. The token spells out
     * List<GoogleIAPResult>, so Gson builds GoogleIAPResult objects for each array element. With
     * only a raw List type, each element would come back as Gson's generic map and a cast to
     * GoogleIAPResult would fail at the point of use.
     */
    public final static BasicJsonUrlRequest<List<GoogleIAPResult>> GOOG_IAP_VERIFY_PURCHASE_V4 =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/global/pay/verify/market",
                    new TypeToken<JsonResult<List<GoogleIAPResult>>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * V5 verification under /payment, with the same result type as V4. The V5 payload call returns
     * GoogleIAPRequest2 instead of GoogleIAPRequest, but verification in both versions decodes
     * into List<GoogleIAPResult>, so result handling can be shared while payload handling cannot.
     */
    public final static BasicJsonUrlRequest<List<GoogleIAPResult>> GOOG_IAP_VERIFY_PURCHASE_V5 =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/payment/verify/market",
                    new TypeToken<JsonResult<List<GoogleIAPResult>>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * Counterpart of PAY_EFFECTUATE that lives under /payment instead of /pay. Both decode a
     * String payload with TOKEN_AUTH, so the two differ only in path.
     */
    public final static BasicJsonUrlRequest<String> PAY_EFFECTUATE2 =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/payment/effectuate",
                    new TypeToken<JsonResult<String>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * Finish call for the /payment market flow. It builds its own Boolean token rather than
     * reusing booleanToken, which gives an identical Type. It is distinct from FINISH_PURCHASE,
     * which targets the V3 /market path.
     */
    public final static BasicJsonUrlRequest<Boolean> FINISH_PURCHASE2 =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/payment/finish/market",
                    new TypeToken<JsonResult<Boolean>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * POST under /billing/common with a Boolean result and TOKEN_AUTH, so a signed-in member token
     * is needed.
     */
    public final static BasicJsonUrlRequest<Boolean> FORCE_FINISH =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/billing/common/forceReceipt",
                    new TypeToken<JsonResult<Boolean>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * Decodes into a list whose elements stay Gson JsonObject trees rather than a model class.
     * Callers must read subscription fields by key, and no type mismatch in those fields is caught
     * during decoding.
     */
    public final static BasicJsonUrlRequest<List<JsonObject>> CHECK_SUBSCRIPTION =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/billing/subscription/checkstatus",
                    new TypeToken<JsonResult<List<JsonObject>>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * MarketV3 Start
     */
    public final static BasicJsonUrlRequest<GoogleIAPRequest> GOOG_IAP_GENERATE_PAYLOAD_V3 =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/market/v3/sid/{storeId}/payload",
                    new TypeToken<JsonResult<GoogleIAPRequest>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * V3 verification. Unlike GOOG_IAP_GENERATE_PAYLOAD_V3, whose path carries a {storeId}
     * placeholder, this path is fixed. It decodes into the same List<GoogleIAPResult> as V4 and
     * V5.
     */
    public final static BasicJsonUrlRequest<List<GoogleIAPResult>> GOOG_IAP_VERIFY_PURCHASE_V3 =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/market/v3/verify",
                    new TypeToken<JsonResult<List<GoogleIAPResult>>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * Finish step for the V3 /market flow, returning Boolean under TOKEN_AUTH; FINISH_PURCHASE2 is
     * the /payment counterpart.
     */
    public final static BasicJsonUrlRequest<Boolean> FINISH_PURCHASE =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/market/v3/finish",
                    new TypeToken<JsonResult<Boolean>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * 배너 routine 요청
     */
    public static final BasicJsonUrlRequest<JsonObject> BANNER_VOID =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/routine/{appId}",
                    new TypeToken<JsonResult<JsonObject>>() {}, ApiAuthType.NO_AUTH);

    /**
     * 배너 루틴 정보 호출
     */
    public static final BasicJsonUrlRequest<JsonObject> BANNER_ROUTINE =
            newBasicURLRequestExt(RequestScheme.HTTPS, HttpMethod.GET, "/banner/routine",
                    new TypeToken<JsonResult<JsonObject>>() {}, ApiAuthType.NO_AUTH, true);

    /**
     * 배너 상세 정보 호출
     */
    public static final BasicJsonUrlRequest<JsonObject> BANNER_DETAIL =
            newBasicURLRequestExt(RequestScheme.HTTPS, HttpMethod.GET, "/banner/detail",
                    new TypeToken<JsonResult<JsonObject>>() {}, ApiAuthType.NO_AUTH, true);


    /**
     * Google fcm iid 등록
     */
    public static final BasicJsonUrlRequest<RegisterTokenResult> FCM_REGISTER =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/gcm/{app_id}/register/2",
                    new TypeToken<JsonResult<RegisterTokenResult>>() {}, ApiAuthType.TOKEN_AUTH);


    /**
     * 연락처 전화 연락처 동기화
     */
    public static final BasicJsonUrlRequest<Long> CONTACTS_IMPORT =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/contact/import",
                    new TypeToken<JsonResult<Long>>() {}, ApiAuthType.TOKEN_AUTH);


    /**
     * POST despite the GET-style name. The path template carries a {version} placeholder and the
     * call uses APP_AUTH. The payload is decoded into DeviceUsed.
     */
    public static final BasicJsonUrlRequest<DeviceUsed> GET_DEVICE_USED =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/device/used/{version}",
                    new TypeToken<JsonResult<DeviceUsed>>() {}, ApiAuthType.APP_AUTH);


    /**
     * GET with a {version} placeholder, requiring TOKEN_AUTH. The companion SET_POLICY_ADVERTISE
     * uses an {appId} placeholder instead, so the two templates expect different substitution
     * keys.
     */
    public static final BasicJsonUrlRequest<PolicyStatus> GET_POLICY_STATUS =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/eula/{version}/status",
                    new TypeToken<JsonResult<PolicyStatus>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * POST to the eula agree path keyed by {appId} (camel case, unlike the {app_id} used by the
     * push and app info paths). The result decodes as Boolean and TOKEN_AUTH is required.
     */
    public static final BasicJsonUrlRequest<Boolean> SET_POLICY_ADVERTISE =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/eula/{appId}/agree",
                    new TypeToken<JsonResult<Boolean>>() {}, ApiAuthType.TOKEN_AUTH);


    /**
     * crack tools 업데이트 정보 호출
     */
    public static final BasicJsonUrlRequest<List<String>> CRACK_TOOLS =
            newBasicURLRequestExt(RequestScheme.HTTPS, HttpMethod.GET, "/resource/rooting_app.json",
                    new TypeToken<JsonResult<List<String>>>() {}, ApiAuthType.NO_AUTH, true);

    /**
     * 결제한도 정보 호출
     */
    public static final BasicJsonUrlRequest<PayLimitResult> GET_PAY_LIMIT =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/pay/paylimit",
                    new TypeToken<JsonResult<PayLimitResult>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * CI 결제한도 정보 호출
     */
    public static final BasicJsonUrlRequest<PayLimitResult> GET_CI_PAY_LIMIT =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/pay/ci_paylimit",
                    new TypeToken<JsonResult<PayLimitResult>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * <pre>
     * 결제 성공내역을 서버에 전달
     * </pre>
     */
    public static final BasicJsonUrlRequest<String> PAY_EFFECTUATE =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/pay/effectuate",
                    new TypeToken<JsonResult<String>>() {}, ApiAuthType.TOKEN_AUTH);


    /**
     * <pre>
     * 설치 참조 URL 정보를 서버에 전달하기 위한 API 요청
     * </pre>
     */
    public static final BasicJsonUrlRequest<String> SAVE_REFERRER =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/referrer/save",
                    new TypeToken<JsonResult<String>>() {}, ApiAuthType.APP_AUTH);

    
    /**
     * <pre>
     * 회원 인증 정보 받기위한 API 요청
     * </pre>
     */
    public static final BasicJsonUrlRequest<AuthInfo> GET_AUTH_INFO =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/pmang/authids",
                    new TypeToken<JsonResult<AuthInfo>>() {}, ApiAuthType.TOKEN_AUTH);

    /** ===========================================================================================
     * ## MemberProfileResource
     * ===========================================================================================
     */
    /**
     * 사용자의 푸시 수신 설정
     */
    public static final BasicJsonUrlRequest<String> PUSH_ALLOW =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/gcm/{app_id}/setAllow",
                    new TypeToken<JsonResult<String>>() {}, ApiAuthType.TOKEN_AUTH);
    
    /**
     * 회원 프로필 정보(별명, 성별, DefaultImg) 가져오기
     */
    public static final BasicJsonUrlRequest<ProfileAll> GET_PROFILE_ALL =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/selectAll",
                    new TypeToken<JsonResult<ProfileAll>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * 회원 별명 정보 가져오기
     */
    public static final BasicJsonUrlRequest<HashMap<String, String>> GET_PROFILE_NICKNAME =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/nickname/select",
                    new TypeToken<JsonResult<HashMap<String, String>>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * 회원 별명 정보 설정
     */
    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_NICKNAME =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/members/profile/nickname/update",
                    new TypeToken<JsonResult<Boolean>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * 회원 성별 정보 가져오기
     */
    public static final BasicJsonUrlRequest<HashMap<String, String>> GET_PROFILE_GENDER =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/gender/select",
                    new TypeToken<JsonResult<HashMap<String, String>>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * 회원 성별 정보 설정
     */
    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_GENDER =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/members/profile/gender/update",
                    new TypeToken<JsonResult<Boolean>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * 회원 지역 정보 가져오기
     */
    public static final BasicJsonUrlRequest<MyArea> GET_PROFILE_AREA =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/geo/select",
                    new TypeToken<JsonResult<MyArea>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * 회원 지역 정보 설정
     */
    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_AREA =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/members/profile/geo/update",
                    new TypeToken<JsonResult<Boolean>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * 회원 지역 리스트 정보 가져오기
     */
    public static final BasicJsonUrlRequest<List<AreaItem>> LIST_PROFILE_AREA =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/geo/list",
                    new TypeToken<JsonResult<List<AreaItem>>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * 프로필 이미지 url 리스트 가져오기
     */
    public static final BasicJsonUrlRequest<List<String>> GET_PROFILE_IMAGES =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/members/profile/imgs",
                    new TypeToken<JsonResult<List<String>>>() {}, ApiAuthType.APP_AUTH);
    
    /**
     * 회원 대표 이미지 정보 설정
     */
    public static final BasicJsonUrlRequest<Boolean> SET_PROFILE_IMAGE =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/members/profile/img/url",
                    new TypeToken<JsonResult<Boolean>>() {}, ApiAuthType.TOKEN_AUTH);
    
    
    /** ===========================================================================================
     * ## ContactsResource
     * ===========================================================================================
     */
    /**
     * 친구 리스트 정보 가져오기
     */
    public static final BasicJsonUrlRequest<ContactPagingList<ContactFriend>> LIST_FRIEND_ALL =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/contact/friends/listAll",
                    new TypeToken<JsonResult<ContactPagingList<ContactFriend>>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * 친구 리스트 차단 설정
     */
    public static final BasicJsonUrlRequest<Boolean> SET_BLOCK =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.GET, "/contact/friends/{member_id}/setBlock",
                    new TypeToken<JsonResult<Boolean>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * 핸드폰 친구리스트 등록
     */
    public static final BasicJsonUrlRequest<String> REGISTER_PHONE_CONTACT =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/contact/phone/register/udid",
                    new TypeToken<JsonResult<String>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * 친구 리스트 복원
     */
    public static final BasicJsonUrlRequest<String> RESTORE_FRIENDS_CONTACT =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/contact/friends/restore",
                    new TypeToken<JsonResult<String>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * 타입별 친구 삭제
     */
    public static final BasicJsonUrlRequest<String> DELETE_FRIENDS_BY_TYPE =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/friends/delete",
                    new TypeToken<JsonResult<String>>() {}, ApiAuthType.TOKEN_AUTH);

    
    /**
     * 사용자의 ANALTICS 정보 설정
     */
    public static final BasicJsonUrlRequest<Boolean> SET_MEMBER_ANALYTICS =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/members/analytics",
                    new TypeToken<JsonResult<Boolean>>() {}, ApiAuthType.TOKEN_AUTH);
    
    /** ===========================================================================================
     * 점검 정보 호출
     * ===========================================================================================
     */
    public static final BasicJsonUrlRequest<Inspection> CHECK_INSPECTION =
            newBasicURLRequestExt(RequestScheme.HTTPS, HttpMethod.GET, "/inspection/status.json",
                    new TypeToken<JsonResult<Inspection>>() {}, ApiAuthType.NO_AUTH, true);

    
    /** ===========================================================================================
     * OneStore
     * ===========================================================================================
     */
    /**
     * one store 결제 검증
     */
    public final static BasicJsonUrlRequest<List<IAPResult>> ONESTORE_VERIFY =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/onestore/verify",
                    new TypeToken<JsonResult<List<IAPResult>>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * OneStore payload request under /global/pay, decoding into IAPRequest rather than
     * GoogleIAPRequest. It pairs with ONESTORE_VERIFY_AFTER_PAYMENT, which shares the /global/pay
     * prefix.
     */
    public final static BasicJsonUrlRequest<IAPRequest> ONESTORE_PAYLOAD =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/global/pay/payload/onestore",
                    new TypeToken<JsonResult<IAPRequest>>() {}, ApiAuthType.TOKEN_AUTH);

    /**
     * Verification under /global/pay/verify with an upper-case ONESTORE segment, separate from
     * ONESTORE_VERIFY at /onestore/verify. Both decode into List<IAPResult>, so the element type
     * is kept for each list item.
     */
    public final static BasicJsonUrlRequest<List<IAPResult>> ONESTORE_VERIFY_AFTER_PAYMENT =
            newBasicURLRequest(RequestScheme.HTTPS, HttpMethod.POST, "/global/pay/verify/ONESTORE",
                    new TypeToken<JsonResult<List<IAPResult>>>() {}, ApiAuthType.TOKEN_AUTH);


    /**
     * Builds a descriptor without the static flag. T is inferred from the TypeToken<JsonResult<T>>
     * parameter, so the field's declared type and the token must agree. For example, assigning the
     * result to BasicJsonUrlRequest<Boolean> while passing a JsonResult<String> token does not
     * compile. Each call site passes an anonymous subclass written with {} because Gson's
     * TypeToken constructor is protected and reads the type argument from the subclass's generic
     * superclass.
     */
    static <T> BasicJsonUrlRequest<T> newBasicURLRequest(RequestScheme scheme,
                                                         HttpMethod method, String path, TypeToken<JsonResult<T>> typeToken,
                                                         ApiAuthType authType) {
        // Only the Type is forwarded, not the token. For GOOG_IAP_VERIFY_PURCHASE_V4, getType()
        // yields the parameterized type JsonResult<List<GoogleIAPResult>>, with the JsonResult
        // wrapper included, so the decoder receives the envelope type and T sits inside it.
        return new BasicJsonUrlRequest<T>(scheme, method, path, typeToken.getType(), authType);
    }

    /**
     * Same as newBasicURLRequest, with an extra isStatic flag passed through unchanged. Four
     * fields use it: BANNER_ROUTINE, BANNER_DETAIL, CRACK_TOOLS and CHECK_INSPECTION. Each of them
     * passes true, uses GET and uses NO_AUTH, and two of their paths end in .json.
     */
    static <T> BasicJsonUrlRequest<T> newBasicURLRequestExt(RequestScheme scheme,
                                                         HttpMethod method, String path, TypeToken<JsonResult<T>> typeToken,
                                                         ApiAuthType authType, boolean isStatic) {
        // Uses the six-argument constructor so the isStatic flag reaches the descriptor. The Type
        // is unwrapped from the token the same way as in newBasicURLRequest.
        return new BasicJsonUrlRequest<T>(scheme, method, path, typeToken.getType(), authType, isStatic);
    }

}
