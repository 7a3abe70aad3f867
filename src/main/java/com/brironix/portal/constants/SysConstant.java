/*
 * Shared constants: Redis key prefixes and lifetimes for tokens, HTTP header names, and fixed ids
 * of platform users and accounts.
 */
package com.brironix.portal.constants;

public class SysConstant {


    /**
     * User and admin tokens are kept apart by their key prefix.
     */
    public static final String TOKEN_PREFIX_USER = "token:user:";
    public static final String TOKEN_PREFIX_ADMIN = "token:admin:";

    /**
     * No unit is attached here: admin tokens get 1 and user tokens 7 of whatever unit callers
     * apply.
     */
    public static final Long TOKEN_EXPIRATION_ADMIN = 1L;
    public static final Long TOKEN_EXPIRATION_USER = 7L;

    //token
    public static final String APP_TOKEN = "app-token";
    //版本号
    public static final String APP_VERSION = "app-version";
    //用户设备id
    public static final String USER_EQUIPMENT = "app-equipment";

    /**
     * The Feign interceptor forwards these three headers from each inbound request to outgoing
     * calls.
     */
    public static final String KLB_RPC_ID = "klb-rpc-id";
    public static final String KLB_USER_ID = "klb-user-id";
    public static final String KLB_USER_ADMIN = "klb-user-admin";



    //ec_platform平台用户
    public static final Long EC_PLATFORM_USER_ID = 100L;
    //平台德分账户
    public static final Long EC_PLATFORM_CREDIT_ACCOUNT = 99L;
    //平台商家货款账户
    public static final Long EC_PLATFORM_SHOP_MONEY_ACCOUNT = 98L;
    //平台商家积分账户
    public static final Long EC_PLATFORM_SHOP_POINTS_ACCOUNT = 97L;
    //平台购物积分账户
    public static final Long EC_PLATFORM_BROKERAGE_ACCOUNT = 96L;
    //平台折扣抵金支付账户
    public static final Long EC_PLATFORM_BREAK_ACCOUNT = 95L;



    //boss注册用户
    public static final Long BOSS_ADMIN_ID = 10L;

    //匿名客户
    public static final String EC_PLATFORM_ANYONE = "ANYONE";




}
